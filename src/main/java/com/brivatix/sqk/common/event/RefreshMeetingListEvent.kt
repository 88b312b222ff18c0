package com.brivatix.sqk.common.event

/**
 * Posted after a meeting is created, so the meeting list reloads.
 */
class RefreshMeetingListEvent
