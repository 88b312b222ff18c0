package com.brivatix.sqk.view;

import android.content.Context;
import android.widget.TextView;

import com.brivatix.sqk.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

/**
 * 观看人数曲线的标记
 * <p>
 * Shows the watcher count of the selected point, centred above it. The layout must hold a
 * TextView tvContent.
 */
public class MyMarkerView extends MarkerView {
    private final TextView mTvContent;

    public MyMarkerView(Context context, int layoutResource) {
        super(context, layoutResource);
        mTvContent = findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // The Y value is cut to an int before formatting, so 12.9 shows as 12.
        mTvContent.setText(getContext().getString(R.string.watch_count_format, String.valueOf((int) e.getY())));
        // The base class measures again, so the new text gets its size before drawing.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Moves the marker left by half its width and up by its full height, so its bottom centre
        // sits on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
