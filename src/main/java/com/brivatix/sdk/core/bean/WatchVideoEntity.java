package com.brivatix.sdk.core.bean;

/**
 * Reply of the video service's watchlive and watchvod requests.
 */
public class WatchVideoEntity {
}
