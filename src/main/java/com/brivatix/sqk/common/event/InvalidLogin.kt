package com.brivatix.sqk.common.event

/**
 * Posted when the server reports that the session is no longer valid; every registered activity
 * then opens the login screen.
 */
class InvalidLogin
