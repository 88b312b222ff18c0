// Stand-in for the KSY live streamer SDK (com.ksyun.media): the camera the streamer captures from.
// It keeps the camera state (facing, preview, torch, zoom) as a device would; no frames are produced.
package com.ksyun.media.streamer.capture;

public class CameraCapture {
    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;

    // Zoom range of the stand-in camera.
    private static final float MAX_ZOOM_RATIO = 4.0f;

    private int mFacing = FACING_BACK;
    private boolean mPreviewing;
    private boolean mTorchOn;
    private float mZoomRatio = 1.0f;

    public void setCameraFacing(int facing) {
        mFacing = facing;
    }

    public void start() {
        mPreviewing = true;
    }

    public void stop() {
        mPreviewing = false;
        mTorchOn = false;
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public void switchCamera() {
        mFacing = mFacing == FACING_FRONT ? FACING_BACK : FACING_FRONT;
        // A new camera opens with its torch off and no zoom.
        mTorchOn = false;
        mZoomRatio = 1.0f;
    }

    // Only the back camera has a flash.
    public boolean isTorchSupported() {
        return mFacing == FACING_BACK;
    }

    public boolean toggleTorch(boolean open) {
        if (!isTorchSupported()) {
            return false;
        }
        mTorchOn = open;
        return true;
    }

    public float getZoomRatio() {
        return mZoomRatio;
    }

    public void setZoomRatio(float ratio) {
        mZoomRatio = Math.max(1.0f, Math.min(MAX_ZOOM_RATIO, ratio));
    }
}
