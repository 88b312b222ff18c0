package com.brivatix.sdk.core.bean;

/**
 * Push statistics of one heartbeat, read field by field when the heartbeat is reported.
 */
public class StreamerStatistics {
    /**
     * Plain public fields with no accessors. Callers set and read them directly, and nothing is
     * checked or converted here.
     */
    public int bitrate;
    public int fps;
    public int encodeQueueSize;
    public int audioBufferUse;
    public int videoBufferUse;
    public long totalVideoPackets;
    public long totalAudioPackets;
    public float speed;
    public int videoBufferLength;
    public long videopts;
    public long audiopts;
    public int videoBufferMax;
    public int audioBufferMax;
}
