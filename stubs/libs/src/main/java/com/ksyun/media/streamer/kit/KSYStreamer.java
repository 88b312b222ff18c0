// Stand-in for the KSY live streamer SDK (com.ksyun.media): the camera live streamer.
// It keeps every setting as set and reports to the listeners what a device reports on success
// (camera ready, stream opened); no audio or video is captured, encoded or sent.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.logstats.StatsLogReport;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer {

    public interface OnInfoListener {
        void onInfo(int what, int msg1, int msg2);
    }

    public interface OnErrorListener {
        void onError(int what, int msg1, int msg2);
    }

    // Short side in pixels of each resolution id (360P, 480P, 540P, 720P, 1080P); the long side is 16:9.
    private static final int[] RESOLUTION_SHORT_SIDES = {360, 480, 540, 720, 1080};

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private final CameraCapture mCameraCapture = new CameraCapture();

    private OnInfoListener mOnInfoListener;
    private OnErrorListener mOnErrorListener;
    private StatsLogReport.OnLogEventListener mOnLogEventListener;

    private String mUrl;
    private float mPreviewFps;
    private float mTargetFps;
    private int mVideoCodecId;
    private int mEncodeMethod;
    private int mVideoEncodeScene;
    private int mVideoEncodeProfile;
    private int mInitVideoKBitrate;
    private int mMaxVideoKBitrate;
    private int mMinVideoKBitrate;
    private int mAudioKBitrate;
    private int mPreviewResolution;
    private int mTargetResolution;
    private int mRotateDegrees;
    private boolean mEnableAutoRestart;
    private int mAutoRestartInterval;
    private boolean mFrontCameraMirror;
    private boolean mMuteAudio;
    private boolean mEnableAudioPreview;
    private boolean mEnableAudioMix;
    private boolean mEnableRepeatLastFrame;
    private GLSurfaceView mDisplayPreview;
    private int mOffscreenWidth;
    private int mOffscreenHeight;
    private String mWaterMarkLogoPath;
    private float[] mWaterMarkLogoRect;
    private boolean mWaterMarkTimeShown;

    private boolean mStreaming;
    private boolean mPaused;

    public KSYStreamer(Context context) {
    }

    public float getPreviewFps() {
        return mPreviewFps;
    }

    public void setPreviewFps(float fps) {
        mPreviewFps = fps;
    }

    public float getTargetFps() {
        return mTargetFps;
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

    public int getAudioKBitrate() {
        return mAudioKBitrate;
    }

    public void setAudioKBitrate(int kBitrate) {
        mAudioKBitrate = kBitrate;
    }

    public void setVideoKBitrate(int initKBitrate, int maxKBitrate, int minKBitrate) {
        mInitVideoKBitrate = initKBitrate;
        mMaxVideoKBitrate = maxKBitrate;
        mMinVideoKBitrate = minKBitrate;
    }

    public void setPreviewResolution(int resolution) {
        mPreviewResolution = resolution;
    }

    public void setTargetResolution(int resolution) {
        mTargetResolution = resolution;
    }

    public void setRotateDegrees(int degrees) {
        mRotateDegrees = degrees;
    }

    // At 0 degrees the picture is portrait, at 90 it is landscape.
    public int getPreviewWidth() {
        int shortSide = shortSide(mPreviewResolution);
        return mRotateDegrees % 180 == 0 ? shortSide : shortSide * 16 / 9;
    }

    public int getPreviewHeight() {
        int shortSide = shortSide(mPreviewResolution);
        return mRotateDegrees % 180 == 0 ? shortSide * 16 / 9 : shortSide;
    }

    private static int shortSide(int resolution) {
        int index = Math.max(0, Math.min(RESOLUTION_SHORT_SIDES.length - 1, resolution));
        return RESOLUTION_SHORT_SIDES[index];
    }

    public void setDisplayPreview(GLSurfaceView view) {
        mDisplayPreview = view;
    }

    public void setOffscreenPreview(int width, int height) {
        mOffscreenWidth = width;
        mOffscreenHeight = height;
    }

    public void setEnableAutoRestart(boolean enable, int interval) {
        mEnableAutoRestart = enable;
        mAutoRestartInterval = interval;
    }

    public boolean getEnableAutoRestart() {
        return mEnableAutoRestart;
    }

    public void setFrontCameraMirror(boolean mirror) {
        mFrontCameraMirror = mirror;
    }

    public void setMuteAudio(boolean mute) {
        mMuteAudio = mute;
    }

    public void setEnableAudioPreview(boolean enable) {
        mEnableAudioPreview = enable;
    }

    public void setEnableAudioMix(boolean enable) {
        mEnableAudioMix = enable;
    }

    public void setEnableRepeatLastFrame(boolean enable) {
        mEnableRepeatLastFrame = enable;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnLogEventListener(StatsLogReport.OnLogEventListener listener) {
        mOnLogEventListener = listener;
    }

    public ImgTexFilterMgt getImgTexFilterMgt() {
        return mImgTexFilterMgt;
    }

    public GLRender getGLRender() {
        return mGLRender;
    }

    public CameraCapture getCameraCapture() {
        return mCameraCapture;
    }

    public void setCameraFacing(int facing) {
        mCameraCapture.setCameraFacing(facing);
    }

    public boolean isTorchSupported() {
        return mCameraCapture.isTorchSupported();
    }

    public boolean toggleTorch(boolean open) {
        return mCameraCapture.toggleTorch(open);
    }

    public void switchCamera() {
        mCameraCapture.switchCamera();
    }

    // The camera opens at once; the preview view is given nothing to draw.
    public void startCameraPreview() {
        if (mCameraCapture.isPreviewing()) {
            return;
        }
        mCameraCapture.start();
        postInfo(StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE, 0, 0);
    }

    public void stopCameraPreview() {
        mCameraCapture.stop();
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
                .append(" fps=").append(mTargetFps)
                .append(" videoKBitrate=").append(mInitVideoKBitrate)
                .append('/').append(mMaxVideoKBitrate)
                .append('/').append(mMinVideoKBitrate)
                .append(" audioKBitrate=").append(mAudioKBitrate)
                .append(" muteAudio=").append(mMuteAudio));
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

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    public void release() {
        mStreaming = false;
        mCameraCapture.stop();
        mMainHandler.removeCallbacksAndMessages(null);
        mOnInfoListener = null;
        mOnErrorListener = null;
        mOnLogEventListener = null;
        mDisplayPreview = null;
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
