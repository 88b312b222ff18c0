// Stand-in for the KSY screen streamer (com.ksyun.media.diversity): live streaming of the screen.
// It keeps every setting as set and reports to the listeners what a device reports on success
// (stream opened); no screen is captured and nothing is encoded or sent.
package com.ksyun.media.diversity.screenstreamer.kit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.streamer.kit.StreamerConstants;
import com.ksyun.media.streamer.logstats.StatsLogReport;

public class KSYScreenStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;

    private String mUrl;
    private float mTargetFps;
    private int mVideoCodecId;
    private int mEncodeMethod;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    private int mInitVideoKBitrate;
    private int mMaxVideoKBitrate;
    private int mMinVideoKBitrate;
    private int mAudioKBitrate;
    private int mTargetResolution;
    private boolean mIsLandscape;
    private boolean mEnableAutoRestart;
    private int mAutoRestartInterval;
    private String mWaterMarkLogoPath;
    private float[] mWaterMarkLogoRect;
    private boolean mWaterMarkTimeShown;

    private boolean mCapturing;
    private boolean mStreaming;

    public KSYScreenStreamer(Context context) {
    }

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

    public int getTargetResolution() {
        return mTargetResolution;
    }

    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setIsLandspace(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
        mEnableAutoRestart = enable;
        mAutoRestartInterval = interval;
    }

    public boolean getEnableAutoRestart() {
        return mEnableAutoRestart;
    }

    public OnInfoListener getOnInfoListener() {
        return mOnInfoListener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public OnErrorListener getOnErrorListener() {
        return mOnErrorListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    public void startCapture() {
        mCapturing = true;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * Opens the stream to the url. With a url set it reports KSY_STREAMER_OPEN_STREAM_SUCCESS;
     * without one the connection cannot be made and KSY_STREAMER_ERROR_CONNECT_FAILED is reported.
     */
    public boolean startStream() {
        if (mStreaming) {
            return false;
        }
        if (TextUtils.isEmpty(mUrl)) {
            postError(StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED, 0, 0);
            return false;
        }
        mStreaming = true;
        postInfo(StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS, 0, 0);
        postLog(new StringBuilder()
                .append("url=").append(mUrl)
                .append(" resolution=").append(mTargetResolution)
                .append(" landscape=").append(mIsLandscape)
                .append(" fps=").append(mTargetFps)
                .append(" videoKBitrate=").append(mInitVideoKBitrate)
                .append('/').append(mMaxVideoKBitrate)
                .append('/').append(mMinVideoKBitrate)
                .append(" audioKBitrate=").append(mAudioKBitrate)
                .append(" capturing=").append(mCapturing));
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
        mCapturing = false;
        mMainHandler.removeCallbacksAndMessages(null);
        mOnInfoListener = null;
        mOnErrorListener = null;
        mOnLogEventListener = null;
    }

    private void postInfo(final int what, final int msg1, final int msg2) {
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

    private void postLog(final StringBuilder stats) {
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
