package com.brivatix.sqk.common.event

/**
 * Posted after a live's details are saved. cover may be a local file path or a server URL.
 */
class UpdateLiveEvent(val vid: String?, val title: String?, val cover: String?, val startTime: String?)
