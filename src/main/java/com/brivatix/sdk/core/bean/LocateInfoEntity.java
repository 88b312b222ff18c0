package com.brivatix.sdk.core.bean;

/**
 * Reply of the video scheduler's locate requests (push, live and vod show, redirects).
 */
public class LocateInfoEntity {
}
