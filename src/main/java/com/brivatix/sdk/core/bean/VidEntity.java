package com.brivatix.sdk.core.bean;

/**
 * Reply of the video service's getvid request.
 */
public class VidEntity {
}
