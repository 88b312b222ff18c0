/*
 * Shows short-lived focus and zoom hints through the ICameraHintView callbacks. startFocus shows a
 * white frame that has no timeout. setFocused recolours that frame and schedules mHideFocus, and
 * updateZoomRatio sets the text and schedules mHideZoom. The two runnables clear their field and
 * invalidate, and onDraw paints whichever of mFocusRect and mZoomText is non-null. Each scheduling
 * call first removes its pending runnable, so a hint disappears HIDE_DELAY milliseconds after its
 * last update.
 */
package com.brivatix.sqk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ksyun.media.streamer.capture.camera.ICameraHintView;

import java.util.Locale;

/**
 * 摄像头预览上的对焦、缩放提示
 * <p>
 * Draws a frame around the area being focused (white while focusing, green when focus succeeded,
 * red when it failed) and the current zoom ratio; each hint goes away a moment after its last
 * change.
 */
public class CameraHintView extends View implements ICameraHintView {
    /**
     * 提示显示时长
     */
    private static final long HIDE_DELAY = 1000;

    private final Paint mFocusPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mZoomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null while no focus frame is shown.
     */
    private Rect mFocusRect;
    /**
     * Null while no zoom ratio is shown.
     */
    private String mZoomText;

    private final Runnable mHideFocus = new Runnable() {
        @Override
        public void run() {
            mFocusRect = null;
            invalidate();
        }
    };

    private final Runnable mHideZoom = new Runnable() {
        @Override
        public void run() {
            mZoomText = null;
            invalidate();
        }
    };

    /**
     * The stroke width and text size are converted to pixels here; at a density of 2.0 the 1.5dp
     * stroke is 3px wide.
     */
    public CameraHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFocusPaint.setStyle(Paint.Style.STROKE);
        mFocusPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f,
                getResources().getDisplayMetrics()));
        mZoomPaint.setColor(Color.WHITE);
        mZoomPaint.setTextAlign(Paint.Align.CENTER);
        mZoomPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mZoomPaint.setShadowLayer(2, 0, 0, Color.BLACK);
    }

    @Override
    public void startFocus(Rect rect) {
        // Drops a hide still pending from an earlier result, so the new frame is not cleared
        // mid-focus; nothing is posted here, so the frame stays until setFocused or hideAll.
        removeCallbacks(mHideFocus);
        mFocusRect = new Rect(rect);
        mFocusPaint.setColor(Color.WHITE);
        invalidate();
    }

    @Override
    public void setFocused(boolean success) {
        // A result that arrives when no frame is shown, for example after the hide has run,
        // changes nothing and does not bring the frame back.
        if (mFocusRect == null) {
            return;
        }
        mFocusPaint.setColor(success ? Color.GREEN : Color.RED);
        invalidate();
        removeCallbacks(mHideFocus);
        postDelayed(mHideFocus, HIDE_DELAY);
    }

    @Override
    public void updateZoomRatio(float ratio) {
        // Locale.US keeps the decimal point whatever the device language, so 2.0 becomes "x2.0"
        // rather than "x2,0".
        mZoomText = String.format(Locale.US, "x%.1f", ratio);
        invalidate();
        removeCallbacks(mHideZoom);
        postDelayed(mHideZoom, HIDE_DELAY);
    }

    /**
     * 隐藏所有提示
     */
    public void hideAll() {
        removeCallbacks(mHideFocus);
        removeCallbacks(mHideZoom);
        mFocusRect = null;
        mZoomText = null;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mHideFocus);
        removeCallbacks(mHideZoom);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mFocusRect != null) {
            canvas.drawRect(mFocusRect, mFocusPaint);
        }
        // The y value is the text baseline, an eighth of the height: 100px down in a view 800px
        // tall.
        if (mZoomText != null) {
            // Near the top, horizontally centred.
            canvas.drawText(mZoomText, getWidth() / 2f, getHeight() / 8f, mZoomPaint);
        }
    }
}
