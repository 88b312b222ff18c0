package com.brivatix.sqk.common.event

/**
 * Posted after a live is deleted; vid names the live that is gone.
 */
class DeleteLiveEvent(val vid: String?)
