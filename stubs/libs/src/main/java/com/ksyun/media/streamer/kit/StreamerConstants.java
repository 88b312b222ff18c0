// Stand-in for the KSY live streamer SDK (com.ksyun.media): the info and error codes its listeners receive.
package com.ksyun.media.streamer.kit;

public final class StreamerConstants {
    public static final int KSY_STREAMER_OPEN_STREAM_SUCCESS = 0;
    public static final int KSY_STREAMER_OPEN_FILE_SUCCESS = 1;
    public static final int KSY_STREAMER_CAMERA_INIT_DONE = 1000;
    public static final int KSY_STREAMER_FRAME_SEND_SLOW = 3001;
    public static final int KSY_STREAMER_EST_BW_RAISE = 3002;
    public static final int KSY_STREAMER_EST_BW_DROP = 3003;

    public static final int KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN = -1003;
    public static final int KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED = -1004;
    public static final int KSY_STREAMER_ERROR_CONNECT_FAILED = -1006;
    public static final int KSY_STREAMER_ERROR_CONNECT_BREAKED = -1007;
    public static final int KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED = -1008;
    public static final int KSY_STREAMER_ERROR_DNS_PARSE_FAILED = -1009;
    public static final int KSY_STREAMER_ERROR_PUBLISH_FAILED = -1010;
    public static final int KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN = -1011;

    public static final int KSY_STREAMER_CAMERA_ERROR_UNKNOWN = -2001;
    public static final int KSY_STREAMER_CAMERA_ERROR_START_FAILED = -2002;
    public static final int KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED = -2003;
    public static final int KSY_STREAMER_ERROR_AV_ASYNC = -2004;
    public static final int KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN = -2005;
    public static final int KSY_STREAMER_CAMERA_ERROR_SERVER_DIED = -2006;
    public static final int KSY_STREAMER_CAMERA_ERROR_EVICTED = -2007;

    private StreamerConstants() {
    }
}
