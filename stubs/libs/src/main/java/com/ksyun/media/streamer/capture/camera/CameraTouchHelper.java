// Stand-in for the KSY live streamer SDK (com.ksyun.media): touch handling on the camera preview.
// A tap focuses at the touched point, a two-finger pinch zooms; the hint view is told of both.
package com.ksyun.media.streamer.capture.camera;

import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.ksyun.media.streamer.capture.CameraCapture;

public class CameraTouchHelper implements View.OnTouchListener {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private CameraCapture mCameraCapture;
    private ICameraHintView mHintView;

    private float mStartSpan;
    private float mStartZoom;
    private boolean mZooming;

    public void setCameraCapture(CameraCapture cameraCapture) {
        mCameraCapture = cameraCapture;
    }

    public void setCameraHintView(ICameraHintView hintView) {
        mHintView = hintView;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (mCameraCapture == null || !mCameraCapture.isPreviewing()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mZooming = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    mZooming = true;
                    mStartSpan = span(event);
                    mStartZoom = mCameraCapture.getZoomRatio();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mZooming && event.getPointerCount() >= 2 && mStartSpan > 0) {
                    mCameraCapture.setZoomRatio(mStartZoom * span(event) / mStartSpan);
                    if (mHintView != null) {
                        mHintView.updateZoomRatio(mCameraCapture.getZoomRatio());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mZooming) {
                    focusAt(view, event.getX(), event.getY());
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void focusAt(View view, float x, float y) {
        if (mHintView == null) {
            return;
        }
        // The focus area is a square of an eighth of the shorter side, around the touch point.
        int half = Math.min(view.getWidth(), view.getHeight()) / 16;
        Rect rect = new Rect((int) x - half, (int) y - half, (int) x + half, (int) y + half);
        mHintView.startFocus(rect);
        final ICameraHintView hintView = mHintView;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                hintView.setFocused(true);
            }
        });
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }
}
