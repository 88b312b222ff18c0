// Stand-in for the KSY screen streamer (com.ksyun.media.diversity): live streaming of the screen.
// It keeps every setting as set and reports to the listeners what a device reports on success
// (stream opened); no screen is captured and nothing is encoded or sent.
package com.ksyun.media.diversity.screenstreamer.kit;

import android.content.Context;

import com.ksyun.media.streamer.kit.StreamerBase;

public class KSYScreenStreamer extends StreamerBase {

    public interface OnInfoListener extends StreamerBase.InfoListener {
    }

    public interface OnErrorListener extends StreamerBase.ErrorListener {
    }

    private String mUrl;
    private boolean mIsLandscape;

    private boolean mCapturing;

    /**
     * The context is ignored in this stub, unlike the real streamer, which uses it.
     */
    public KSYScreenStreamer(Context context) {
    }

    public int getTargetResolution() {
        return mTargetResolution;
    }

    public void setIsLandspace(boolean isLandscape) {
        mIsLandscape = isLandscape;
    }

    // Only setOnInfoListener and setOnErrorListener below set these, so they hold this streamer's own types.
    public OnInfoListener getOnInfoListener() {
        return (OnInfoListener) mOnInfoListener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public OnErrorListener getOnErrorListener() {
        return (OnErrorListener) mOnErrorListener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void startCapture() {
        mCapturing = true;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean startStream() {
        if (!openStream(mUrl)) {
            return false;
        }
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

    @Override
    public void release() {
        mCapturing = false;
        super.release();
    }
}
