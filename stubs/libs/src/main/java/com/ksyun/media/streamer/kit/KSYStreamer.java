// Stand-in for the KSY live streamer SDK (com.ksyun.media): the camera live streamer.
// It keeps every setting as set and reports to the listeners what a device reports on success
// (camera ready, stream opened); no audio or video is captured, encoded or sent.
package com.ksyun.media.streamer.kit;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.ksyun.media.streamer.capture.CameraCapture;
import com.ksyun.media.streamer.filter.imgtex.ImgTexFilterMgt;
import com.ksyun.media.streamer.util.gles.GLRender;

public class KSYStreamer extends StreamerBase {

    public interface OnInfoListener extends StreamerBase.InfoListener {
    }

    public interface OnErrorListener extends StreamerBase.ErrorListener {
    }

    // Short side in pixels of each resolution id (360P, 480P, 540P, 720P, 1080P); the long side is 16:9.
    private static final int[] RESOLUTION_SHORT_SIDES = {360, 480, 540, 720, 1080};

    private final GLRender mGLRender = new GLRender();
    private final ImgTexFilterMgt mImgTexFilterMgt = new ImgTexFilterMgt();
    private final CameraCapture mCameraCapture = new CameraCapture();

    private String mUrl;
    private float mPreviewFps;
    private int mPreviewResolution;
    private int mRotateDegrees;
    private boolean mFrontCameraMirror;
    private boolean mMuteAudio;
    private boolean mEnableAudioPreview;
    private boolean mEnableAudioMix;
    private boolean mEnableRepeatLastFrame;
    private GLSurfaceView mDisplayPreview;
    private int mOffscreenWidth;
    private int mOffscreenHeight;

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

    public int getAudioKBitrate() {
        return mAudioKBitrate;
    }

    public void setPreviewResolution(int resolution) {
        mPreviewResolution = resolution;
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

    public boolean startStream() {
        if (!openStream(mUrl)) {
            return false;
        }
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

    public void onResume() {
        mPaused = false;
    }

    public void onPause() {
        mPaused = true;
    }

    @Override
    public void release() {
        mCameraCapture.stop();
        mDisplayPreview = null;
        super.release();
    }
}
