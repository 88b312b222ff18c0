/*
 * Defines the shared string and integer codes that log records use to name a module, an action, a
 * stop or interrupt reason, and a playback state. Every member is static, so callers read them
 * through the class without an instance, and only DEBUG can change at runtime. Several string
 * values recur under different names, so a logged value alone does not show which group it came
 * from.
 */
package com.brivatix.sdk.core.stats.logcollector.utils;

public class LogConstants {

    /**
     * Not final, so any code can switch it at runtime and every reader of the class then sees the
     * new value; it starts out false.
     */
    public static boolean DEBUG = false;

    // live module coding
    public static final String LOG_MODULE_SDK = "sdk";

    /**
     * Codes for the live push, live watch and on-demand modules; a code ending in "sched" marks
     * the scheduling side of the same module, as with "livepush" and "livepushsched".
     */
    public static final String LOG_MODULE_LIVE_PUSH = "livepush";
    public static final String LOG_MODULE_LIVE_PUSH_SCHED = "livepushsched";
    public static final String LOG_MODULE_LIVE_WATCH = "livewatch";
    public static final String LOG_MODULE_LIVE_WATCH_SCHED = "livewatchsched";
    public static final String LOG_MODULE_VOD_SCHED = "vodsched";
    public static final String LOG_MODULE_VOD_WATCH = "vodwatch";

    public static final String LOG_MODULE_MSG_EVENT = "msgevent";    // 消息统计
    public static final String LOG_MODULE_MSG_SCHED = "msgsched";    // 消息调度
    public static final String LOG_MODULE_MSG_LOGGIN = "msgloggin";    // 消息登录

    // livepush
    public static final String LOG_ACTION_LIVE_REGISTER = "liveregister";
    /**
     * Each action value here is the constant name after LOG_ACTION_, lowercased with its
     * underscores dropped.
     */
    public static final String LOG_ACTION_PUSH_LOCATE = "pushlocate";
    public static final String LOG_ACTION_LIVE_START = "livestart";
    public static final String LOG_ACTION_BIND_VIDEO = "bindvideo";
    public static final String LOG_ACTION_HEART_BEAT = "heartbeat";
    public static final String LOG_ACTION_INTERRUPT = "interrupt";
    public static final String LOG_ACTION_PUBLISH = "publish";
    public static final String LOG_ACTION_RECONNECT = "reconnect";
    public static final String LOG_ACTION_LIVE_STOP = "livestop";
    public static final String LOG_ACTION_LIVE_SHOW = "liveshow";
    // 错误上报code含义
    public static final String LOG_LIVE_STOP_REASON_NORMAL = "normal";            // 正常关闭
    /**
     * Most reason values are the name after LOG_LIVE_STOP_REASON_, lowercased without underscores;
     * RECONNECT_FAIL is the exception, with the value "reconfail".
     */
    public static final String LOG_LIVE_STOP_REASON_PHONE_CALL = "phonecall";    // 外部电话引起
    public static final String LOG_LIVE_STOP_REASON_NETWORK = "network";        // 网络错误
    public static final String LOG_LIVE_STOP_REASON_CAMERA_ERROR = "cameraerror";// 摄像头错误
    public static final String LOG_LIVE_STOP_REASON_AUDIORECORD_ERROR = "audiorecorderror";// 录音错误
    public static final String LOG_LIVE_STOP_REASON_ENCODER_ERROR = "encodererror";// 视频编码错误
    public static final String LOG_LIVE_STOP_REASON_SERVER_STOP = "serverstop";    // 服务器主动停止
    public static final String LOG_LIVE_STOP_REASON_SEND_FAIL = "sendfail";        // 数据发送失败
    public static final String LOG_LIVE_STOP_REASON_RECONNECT_FAIL = "reconfail";    // 重连失败
    public static final String LOG_LIVE_STOP_REASON_SOCKET_IO = "socketio";        // socket读写错误
    public static final String LOG_LIVE_STOP_REASON_UNKNOWN = "unknown";        // 未知错误
    public static final String LOG_LIVE_STOP_REASON_AUDIO_ENCODE = "audioencode";// 音频编码导致失败
    public static final String LOG_LIVE_STOP_REASON_VIDEO_ENCODE = "videoencode";// 视频编码导致失败

    //livewatch
    public static final String LOG_ACTION_OPEN_INPUT = "openinput";
    /**
     * These values equal the playback state strings below; for example, LOG_ACTION_PREPARED and
     * PREPARED are both "prepared", so either constant logs the same text.
     */
    public static final String LOG_ACTION_FIND_STREAM_INFO = "findstreaminfo";
    public static final String LOG_ACTION_PREPARED = "prepared";
    public static final String LOG_ACTION_BUFFERING_START = "bufferingstart";
    public static final String LOG_ACTION_BUFFERING_END = "bufferingend";

    //vodwatch
    public static final String LOG_ACTION_VOD_SHOW = "vodshow";
    /**
     * Its value is "drag", not "voddrag", so it matches DRAG in the playback group.
     */
    public static final String LOG_ACTION_VOD_DRAG = "drag";

    //liveshow
    public static final String LOG_ACTION_MSG_ERROR = "msgerror";

    //scheduler log action
    public static final String LOG_ACTION_INIT_SDK = "initsdk";
    public static final String LOG_ACTION_REDIRECT = "redirect";

    /**
     * The values close, stat, error and start are identical to CLOSE, STATISTICS, ERROR and START
     * below.
     */
    public static final String LOG_ACTION_WATCH_LIVE = "watchlive";
    public static final String LOG_ACTION_WATCH_CLOSE = "close";
    public static final String LOG_ACTION_WATCH_STAT = "stat";
    public static final String LOG_ACTION_WATCH_ERROR = "error";
    public static final String LOG_ACTION_WATCH_VOD = "watchvod";
    public static final String LOG_ACTION_WATCH_START = "start";

    //直播停止的原因
    public static final String LOG_LIVE_INTERRUPT_CALL = "call";
    /**
     * These codes are separate from the stop reasons above: a phone call is "call" here but
     * "phonecall" as a stop reason.
     */
    public static final String LOG_LIVE_INTERRUPT_BKG = "bkg";
    public static final String LOG_LIVE_INTERRUPT_SHARE = "share";

    //playback状态
    public static final String OPEN_INPUT = "openinput";
    public static final String FIND_STREAM_INFO = "findstreaminfo";
    public static final String PREPARED = "prepared";
    public static final String BUFFERING_START = "bufferingstart";
    public static final String BUFFERING_END = "bufferingend";
    public static final String CLOSE = "close";
    public static final String ERROR = "error";
    public static final String DRAG = "drag";
    public static final String STATISTICS = "stat";
    public static final String START = "start";

    /**
     * Numbered 0 to 9 with no gaps, each with a same-named string above, but in a different order:
     * START is 0 here yet its string is listed last. Two states sharing a number could not be told
     * apart, so a new state needs the next free value, 10.
     */
    public static final int PLAYBACK_START = 0;
    public static final int PLAYBACK_OPEN_INPUT = 1;
    public static final int PLAYBACK_FIND_STREAM_INFO = 2;
    public static final int PLAYBACK_PREPARED = 3;
    public static final int PLAYBACK_BUFFERING_START = 4;
    public static final int PLAYBACK_BUFFERING_END = 5;
    public static final int PLAYBACK_STATISTICS = 6;
    public static final int PLAYBACK_CLOSE = 7;
    public static final int PLAYBACK_ERROR = 8;
    public static final int PLAYBACK_DRAG = 9;

}
