// Stand-in for MPAndroidChart 3.1 (com.github.mikephil.charting): the pie chart.
// Each entry is a slice sized by its share of the total, with an optional hole, centre text and values.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IPieDataSet;

public class PieChart extends Chart<PieData> {
    private boolean mUsePercentValues;
    private int mHoleColor = Color.WHITE;
    private CharSequence mCenterText = "";
    private boolean mDrawHole = true;
    private int mTransparentCircleColor = Color.WHITE;
    private int mTransparentCircleAlpha = 100;
    private float mHoleRadius = 50f;
    private float mTransparentCircleRadius = 55f;
    private boolean mDrawCenterText = true;
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawEntryLabels = true;
    private float mTotal;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PieChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setHoleColor(int color) {
        mHoleColor = color;
    }

    public void setCenterText(CharSequence text) {
        mCenterText = text != null ? text : "";
    }

    public boolean isDrawHoleEnabled() {
        return mDrawHole;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setTransparentCircleColor(int color) {
        mTransparentCircleColor = color;
    }

    public void setTransparentCircleAlpha(int alpha) {
        mTransparentCircleAlpha = alpha;
    }

    /** Radius of the hole in percent of the pie radius. */
    public float getHoleRadius() {
        return mHoleRadius;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public float getTransparentCircleRadius() {
        return mTransparentCircleRadius;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setDrawCenterText(boolean enabled) {
        mDrawCenterText = enabled;
    }

    public float getRotationAngle() {
        return mRotationAngle;
    }

    /**
     * Negative angles stay negative here (-90 gives -90); MPAndroidChart adds 360 first, so -90
     * becomes 270.
     */
    public void setRotationAngle(float angle) {
        mRotationAngle = angle % 360f;
    }

    public boolean isRotationEnabled() {
        return mRotationEnabled;
    }

    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawEntryLabels(boolean enabled) {
        mDrawEntryLabels = enabled;
    }

    @Override
    protected void calcMinMax() {
        mTotal = 0f;
        IPieDataSet set = mData.getDataSet();
        for (int i = 0; i < set.getEntryCount(); i++) {
            mTotal += Math.abs(set.getEntryForIndex(i).getY());
        }
    }

    @Override
    protected void drawData(Canvas canvas, RectF content) {
        calcMinMax();
        if (mTotal <= 0f) {
            return;
        }
        IPieDataSet set = mData.getDataSet();
        boolean outside = set.getYValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE;
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = Math.min(content.width(), content.height()) / 2f;
        if (outside) {
            // Leave room for the value lines and their texts.
            radius /= 1f + set.getValueLinePart1Length() + set.getValueLinePart2Length();
        }
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);

        mPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / mTotal * 360f;
            mPaint.setColor(set.getColor(i));
            canvas.drawArc(oval, angle, sweep, true, mPaint);
            angle += sweep;
        }

        if (mDrawHole) {
            mPaint.setColor(mTransparentCircleColor);
            mPaint.setAlpha(mTransparentCircleAlpha);
            canvas.drawCircle(cx, cy, radius * mTransparentCircleRadius / 100f, mPaint);
            mPaint.setColor(mHoleColor);
            canvas.drawCircle(cx, cy, radius * mHoleRadius / 100f, mPaint);
            // This stub draws the centre text only when the hole is enabled; MPAndroidChart draws
            // it without the hole too.
            if (mDrawCenterText && !TextUtils.isEmpty(mCenterText)) {
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                mTextPaint.setTextSize(dp(12f));
                mTextPaint.setColor(Color.BLACK);
                canvas.drawText(mCenterText.toString(), cx, cy + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }

        drawSliceTexts(canvas, set, cx, cy, radius, outside);
    }

    private void drawSliceTexts(Canvas canvas, IPieDataSet set, float cx, float cy, float radius, boolean outside) {
        ValueFormatter formatter = set.getValueFormatter();
        mTextPaint.setTextSize(dp(set.getValueTextSize()));
        mTextPaint.setColor(set.getValueTextColor());
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(dp(1f));
        mPaint.setColor(set.getValueLineColor());
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            PieEntry entry = set.getEntryForIndex(i);
            float sweep = Math.abs(entry.getY()) / mTotal * 360f;
            double middle = Math.toRadians(angle + sweep / 2f);
            angle += sweep;

            StringBuilder text = new StringBuilder();
            // This stub puts the entry label and value on one line, with the value text size and
            // colour; MPAndroidChart draws the label on its own line with its own paint, white by
            // default.
            if (mDrawEntryLabels && entry.getLabel() != null) {
                text.append(entry.getLabel()).append(' ');
            }
            if (set.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(entry.getY()) / mTotal * 100f : entry.getY();
                text.append(formatter != null ? formatter.getFormattedValue(value) : ValueFormatter.formatDefault(value));
            }
            if (text.length() == 0) {
                continue;
            }
            float cos = (float) Math.cos(middle);
            float sin = (float) Math.sin(middle);
            if (outside) {
                float start = radius * set.getValueLinePart1OffsetPercentage() / 100f;
                float bend = radius * (1f + set.getValueLinePart1Length());
                float bendX = cx + bend * cos;
                float bendY = cy + bend * sin;
                float endX = bendX + Math.signum(cos == 0f ? 1f : cos) * radius * set.getValueLinePart2Length();
                canvas.drawLine(cx + start * cos, cy + start * sin, bendX, bendY, mPaint);
                canvas.drawLine(bendX, bendY, endX, bendY, mPaint);
                mTextPaint.setTextAlign(cos >= 0f ? Paint.Align.LEFT : Paint.Align.RIGHT);
                canvas.drawText(text.toString(), endX, bendY + mTextPaint.getTextSize() / 3f, mTextPaint);
            } else {
                float inner = mDrawHole ? radius * mHoleRadius / 100f : 0f;
                float at = (inner + radius) / 2f;
                mTextPaint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text.toString(), cx + at * cos, cy + at * sin + mTextPaint.getTextSize() / 3f, mTextPaint);
            }
        }
    }
}
