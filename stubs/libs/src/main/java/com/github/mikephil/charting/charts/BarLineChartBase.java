// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): base of the charts with x and y axes.
// The visible x range follows zoom and moveViewToX and can be dragged; a tap selects the nearest value.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis();
    /**
     * The right axis gets its range computed but is never drawn, while the library draws an
     * enabled right axis, which it is by default.
     */
    protected final YAxis mAxisRight = new YAxis();

    private boolean mDrawGridBackground;
    private boolean mDragEnabled = true;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    /**
     * Pinch and the scale flags are stored but nothing reads them; this stub has no two-finger
     * zoom, unlike the library, where enabled scaling zooms by gesture.
     */
    private boolean mPinchZoom;
    private float mScaleX = 1f;
    private float mScaleY = 1f;
    private float mViewLeftX = Float.NaN;

    // The area and ranges of the last drawing, used to place values and to map touches.
    private final RectF mContent = new RectF();
    private float mVisibleLeft;
    private float mVisibleXRange = 1f;
    private float mVisibleYRange = 1f;
    private float mLastTouchX;
    private float mDownX;
    private boolean mDragging;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public boolean isDragEnabled() {
        return mDragEnabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
        mScaleYEnabled = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    /** Multiplies the current zoom; the chart never shows more than all of its data. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // The x and y pixel point is ignored and the left edge stays where it was, while the
        // library zooms around that point.
        mScaleX = Math.max(1f, mScaleX * scaleX);
        mScaleY = Math.max(1f, mScaleY * scaleY);
        invalidate();
    }

    /** Moves the left edge of the view to the x value, as far as the data allows. */
    public void moveViewToX(float xValue) {
        mViewLeftX = xValue;
        invalidate();
    }

    @Override
    protected void calcMinMax() {
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(), mData.getYMax());
        mAxisRight.calculate(mData.getYMin(), mData.getYMax());
    }

    /** Draws the values of the data sets; pixelX and pixelY place them. */
    protected abstract void drawValues(Canvas canvas);

    protected float pixelX(float x) {
        return mContent.left + (x - mVisibleLeft) / mVisibleXRange * mContent.width();
    }

    /**
     * Every data set is placed by the left axis range, while the library maps a data set that
     * depends on the right axis with that axis.
     */
    protected float pixelY(float y) {
        float fraction = (y - mAxisLeft.getAxisMinimum()) / mVisibleYRange;
        return mAxisLeft.isInverted()
                ? mContent.top + fraction * mContent.height()
                : mContent.bottom - fraction * mContent.height();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        calcMinMax();
        mTextPaint.setTextAlign(Paint.Align.LEFT);

        // Room for the axis labels.
        RectF content = new RectF(area);
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        float xLabelHeight = mTextPaint.getTextSize() * 1.5f;
        if (mXAxis.isEnabled()) {
            if (mXAxis.getPosition() == XAxis.XAxisPosition.TOP) {
                content.top += xLabelHeight;
            } else {
                content.bottom -= xLabelHeight;
            }
        }
        if (mAxisLeft.isEnabled()) {
            mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
            float width = Math.max(mTextPaint.measureText(mAxisLeft.getFormattedLabel(mAxisLeft.getAxisMinimum())),
                    mTextPaint.measureText(mAxisLeft.getFormattedLabel(mAxisLeft.getAxisMaximum())));
            content.left += width + dp(4f);
        }
        mContent.set(content);

        float xMin = mXAxis.getAxisMinimum();
        float xMax = mXAxis.getAxisMaximum();
        mVisibleXRange = (xMax - xMin) / mScaleX;
        float left = Float.isNaN(mViewLeftX) ? xMin : mViewLeftX;
        mVisibleLeft = Math.max(xMin, Math.min(left, xMax - mVisibleXRange));
        mVisibleYRange = (mAxisLeft.getAxisMaximum() - mAxisLeft.getAxisMinimum()) / mScaleY;

        if (mDrawGridBackground) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(mContent, mPaint);
        }
        drawLeftAxis(canvas);
        drawXAxis(canvas, xLabelHeight);

        int count = canvas.save();
        canvas.clipRect(mContent);
        drawValues(canvas);
        canvas.restoreToCount(count);

        // Only markers are drawn for highlights; the library's line chart also draws highlight
        // lines through the selected value by default.
        drawMarkers(canvas);
    }

    private void drawLeftAxis(Canvas canvas) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        mTextPaint.setTextSize(dp(mAxisLeft.getTextSize()));
        mTextPaint.setColor(mAxisLeft.getTextColor());
        mTextPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        int labels = mAxisLeft.getLabelCount();
        float min = mAxisLeft.getAxisMinimum();
        float step = mVisibleYRange / (labels - 1);
        for (int i = 0; i < labels; i++) {
            float value = min + step * i;
            float y = pixelY(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(mContent.left, y, mContent.right, y, mPaint);
            }
            float textY = Math.max(mTextPaint.getTextSize(), y + mTextPaint.getTextSize() / 3f);
            canvas.drawText(mAxisLeft.getFormattedLabel(value), mContent.left - dp(4f), textY, mTextPaint);
        }
        if (mAxisLeft.isDrawAxisLineEnabled()) {
            mPaint.setColor(mAxisLeft.getGridColor());
            canvas.drawLine(mContent.left, mContent.top, mContent.left, mContent.bottom, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, float labelHeight) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        boolean top = mXAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = top ? mContent.top : mContent.bottom;
        float textY = top ? mContent.top - labelHeight / 3f : mContent.bottom + labelHeight * 0.8f;
        mTextPaint.setTextSize(dp(mXAxis.getTextSize()));
        mTextPaint.setColor(mXAxis.getTextColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(mXAxis.getGridColor());
        if (mXAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(mContent.left, axisY, mContent.right, axisY, mPaint);
        }
        int labels = mXAxis.getLabelCount();
        float step = mVisibleXRange / (labels - 1);
        if (mXAxis.isGranularityEnabled() && !mXAxis.isForceLabelsEnabled()) {
            float granularity = mXAxis.getGranularity();
            step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
        }
        for (int i = 0; i < labels; i++) {
            // Labels start at the visible left edge, not at the first multiple of the step as in
            // the library.
            float value = mVisibleLeft + step * i;
            if (value > mVisibleLeft + mVisibleXRange + step / 1000f) {
                break;
            }
            float x = pixelX(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, mContent.top, x, mContent.bottom, mPaint);
            }
            String label = mXAxis.getFormattedLabel(value);
            float half = mTextPaint.measureText(label) / 2f;
            if (mXAxis.isAvoidFirstLastClippingEnabled()) {
                x = Math.max(mContent.left + half, Math.min(x, mContent.right - half));
            }
            mTextPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, x, textY, mTextPaint);
        }
    }

    private void drawMarkers(Canvas canvas) {
        if (mMarker == null || mIndicesToHighlight == null) {
            return;
        }
        for (Highlight highlight : mIndicesToHighlight) {
            Entry entry = findEntry(highlight);
            if (entry == null) {
                continue;
            }
            float x = pixelX(entry.getX());
            float y = pixelY(entry.getY());
            if (x < mContent.left || x > mContent.right || y < mContent.top || y > mContent.bottom) {
                continue;
            }
            mMarker.refreshContent(entry, highlight);
            mMarker.draw(canvas, x, y);
        }
    }

    private Entry findEntry(Highlight highlight) {
        if (mData == null || highlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return null;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(highlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) {
                return e;
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mLastTouchX = mDownX;
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - mDownX) > dp(8f)) {
                    mDragging = true;
                }
                if (mDragging && mDragEnabled && mContent.width() > 0) {
                    float dx = event.getX() - mLastTouchX;
                    // Dragging moves only along x and stops when the finger does; the library also
                    // drags along y and flings with deceleration by default.
                    mViewLeftX = mVisibleLeft - dx / mContent.width() * mVisibleXRange;
                    invalidate();
                }
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                if (!mDragging) {
                    if (mHighLightPerTapEnabled) {
                        highlightNearest(event.getX(), event.getY());
                    }
                    performClick();
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    // Selects the value closest to the touch; touching the selected value again clears it.
    private void highlightNearest(float touchX, float touchY) {
        Highlight nearest = null;
        float best = Float.MAX_VALUE;
        for (int s = 0; s < mData.getDataSetCount(); s++) {
            IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
            if (!set.isHighlightEnabled()) {
                continue;
            }
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float dx = pixelX(e.getX()) - touchX;
                float dy = pixelY(e.getY()) - touchY;
                float distance = dx * dx + dy * dy;
                if (distance < best) {
                    best = distance;
                    nearest = new Highlight(e.getX(), e.getY(), s);
                }
            }
        }
        if (nearest != null && mIndicesToHighlight != null && mIndicesToHighlight.length == 1
                && mIndicesToHighlight[0].getX() == nearest.getX()
                && mIndicesToHighlight[0].getDataSetIndex() == nearest.getDataSetIndex()) {
            nearest = null;
        }
        highlightValues(nearest == null ? null : new Highlight[]{nearest});
    }
}
