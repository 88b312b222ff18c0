package com.brivatix.sqk.common.event

/**
 * Posted after a live is created, so the live list reloads from the first page.
 */
class RefreshLiveListEvent
