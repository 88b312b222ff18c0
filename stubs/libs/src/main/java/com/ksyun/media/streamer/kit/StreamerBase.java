// Stand-in for the KSY live streamer SDK (com.ksyun.media): what the camera streamer (KSYStreamer) and the
// screen streamer (KSYScreenStreamer) have in common. It keeps the encoder and watermark settings as set,
// holds whether the stream is open and posts the events to the listeners on the main thread.
package com.ksyun.media.streamer.kit;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.streamer.logstats.StatsLogReport;

public abstract class StreamerBase {

    // Each streamer's OnInfoListener and OnErrorListener extend these.
    public interface InfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface ErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    protected InfoListener mOnInfoListener;
    protected ErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;

    protected float mTargetFps;
    private int mVideoCodecId;
    private int mEncodeMethod;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    protected int mInitVideoKBitrate;
    protected int mMaxVideoKBitrate;
    protected int mMinVideoKBitrate;
    protected int mAudioKBitrate;
    protected int mTargetResolution;
    private boolean mEnableAutoRestart;
    private int mAutoRestartInterval;
    private String mWaterMarkLogoPath;
    private float[] mWaterMarkLogoRect;
    private boolean mWaterMarkTimeShown;

    private boolean mStreaming;

    public void setTargetFps(float fps) {
        mTargetFps = fps;
    }

    public int getVideoCodecId() {
        return mVideoCodecId;
    }

    public void setVideoCodecId(int codecId) {
        mVideoCodecId = codecId;
    }

    public int getEncodeMethod() {
        return mEncodeMethod;
    }

    public void setEncodeMethod(int encodeMethod) {
        mEncodeMethod = encodeMethod;
    }

    public int getVideoEncodeScene() {
        return mVideoEncodeScene;
    }

    public void setVideoEncodeScene(int scene) {
        mVideoEncodeScene = scene;
    }

    public int getVideoEncodeProfile() {
        return mVideoEncodeProfile;
    }

    public void setVideoEncodeProfile(int profile) {
        mVideoEncodeProfile = profile;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        mInitVideoKBitrate = initKBitrate;
        mMaxVideoKBitrate = maxKBitrate;
        mMinVideoKBitrate = minKBitrate;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
        mEnableAutoRestart = enable;
        mAutoRestartInterval = interval;
    }

    public boolean getEnableAutoRestart() {
        return mEnableAutoRestart;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    /**
     * Opens the stream to the url. With a url set it reports KSY_STREAMER_OPEN_STREAM_SUCCESS;
     * without one the connection cannot be made and KSY_STREAMER_ERROR_CONNECT_FAILED is reported.
     * Each streamer's startStream calls this and, when it returns true, posts its log event.
     */
    protected boolean openStream(String url) {
        if (mStreaming) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            postError(StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
            return false;
        }
        mStreaming = true;
        postInfo(StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
        return true;
    }

    public boolean stopStream() {
        if (!mStreaming) {
            return false;
        }
        mStreaming = false;
        return true;
    }

    public boolean isRecording() {
        return mStreaming;
    }

    public void showWaterMarkLogo(String path, float x, float y, float w, float h, float alpha) {
        mWaterMarkLogoPath = path;
        mWaterMarkLogoRect = new float[]{x, y, w, h, alpha};
    }

    public void hideWaterMarkLogo() {
        mWaterMarkLogoPath = null;
        mWaterMarkLogoRect = null;
    }

    public void hideWaterMarkTime() {
        mWaterMarkTimeShown = false;
    }

    public void release() {
        mStreaming = false;
        mMainHandler.removeCallbacksAndMessages(null);
        mOnInfoListener = null;
        mOnErrorListener = null;
        mOnLogEventListener = null;
    }

    protected void postInfo(final int what, final int msg1, final int msg2) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnInfoListener != null) {
                    mOnInfoListener.onInfo(what, msg1, msg2);
                }
            }
        });
    }

    private void postError(final int what, final int msg1, final int msg2) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(what, msg1, msg2);
                }
            }
        });
    }

    protected void postLog(final StringBuilder stats) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnLogEventListener != null) {
                    mOnLogEventListener.onLogEvent(stats);
                }
            }
        });
    }
}
