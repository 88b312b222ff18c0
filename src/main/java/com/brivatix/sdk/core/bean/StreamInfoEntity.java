package com.brivatix.sdk.core.bean;

/**
 * Reply of the video scheduler's genstream request.
 */
public class StreamInfoEntity {
}
