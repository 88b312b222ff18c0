// Stand-in for Android-PickerView 4.1 (com.bigkoo.pickerview): a bottom panel of number wheels over a dimmed
// background; "确定" hands the chosen time to the listener, "取消" or a tap outside closes it.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {

    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};

    private final OnTimeSelectListener mListener;
    private final ViewGroup mDecorView;
    private final Calendar mStart;
    private final Calendar mEnd;
    /** Selected value of each field; the month is 0-based as in Calendar. */
    private final int[] mValues = new int[FIELDS.length];
    private final NumberPicker[] mPickers = new NumberPicker[FIELDS.length];
    private final FrameLayout mRootView;
    private final TextView mTitle;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean[] type, ViewGroup decorView,
                          Calendar startDate, Calendar endDate) {
        mListener = listener;
        mDecorView = decorView != null ? decorView
                : (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mStart = startDate != null ? startDate : dateOf(1900, Calendar.JANUARY, 1, 0, 0, 0);
        mEnd = endDate != null ? endDate : dateOf(2100, Calendar.DECEMBER, 31, 23, 59, 59);

        Calendar now = Calendar.getInstance();
        if (now.before(mStart)) {
            now = (Calendar) mStart.clone();
        } else if (now.after(mEnd)) {
            now = (Calendar) mEnd.clone();
        }
        for (int i = 0; i < FIELDS.length; i++) {
            mValues[i] = now.get(FIELDS[i]);
        }

        mRootView = new FrameLayout(context);
        mRootView.setBackgroundColor(0x60000000);
        mRootView.setClickable(true);
        mRootView.setOnClickListener(v -> dismiss());

        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        panel.setClickable(true);
        mRootView.addView(panel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int padding = dp(context, 12);
        TextView cancel = barText(context, "取消", padding);
        cancel.setOnClickListener(v -> dismiss());
        mTitle = barText(context, "", padding);
        mTitle.setGravity(Gravity.CENTER);
        mTitle.setTextColor(Color.BLACK);
        TextView submit = barText(context, "确定", padding);
        submit.setOnClickListener(v -> submit());
        bar.addView(cancel);
        bar.addView(mTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        panel.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        for (int i = 0; i < FIELDS.length; i++) {
            if (i < type.length && type[i]) {
                final int field = i;
                NumberPicker picker = new NumberPicker(context);
                picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
                picker.setOnValueChangedListener((p, oldVal, newVal) -> {
                    mValues[field] = field == 1 ? newVal - 1 : newVal;
                    updateRanges();
                });
                mPickers[i] = picker;
                wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        panel.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        updateRanges();
    }

    public void setTitleText(String text) {
        mTitle.setText(text);
    }

    public void show() {
        if (mRootView.getParent() == null) {
            mDecorView.addView(mRootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }

    /**
     * Removes the panel at once, and show adds it at once. The library animates both and takes the
     * view out only after the exit animation ends, so its isShowing can still be true right after
     * dismiss.
     */
    public void dismiss() {
        if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
    }

    private void submit() {
        Calendar selected = dateOf(mValues[0], mValues[1], mValues[2], mValues[3], mValues[4], mValues[5]);
        dismiss();
        // The picker was not opened from a view, so there is no view to hand back.
        mListener.onTimeSelect(selected.getTime(), null);
    }

    /**
     * Keeps every field inside the range: a field is bounded by the start (or end) date only while
     * all larger fields equal the start's (or end's).
     */
    private void updateRanges() {
        boolean atStart = true;
        boolean atEnd = true;
        for (int i = 0; i < FIELDS.length; i++) {
            int min;
            int max;
            if (i == 0) {
                min = mStart.get(Calendar.YEAR);
                max = mEnd.get(Calendar.YEAR);
            } else if (i == 2) {
                min = 1;
                max = dateOf(mValues[0], mValues[1], 1, 0, 0, 0).getActualMaximum(Calendar.DAY_OF_MONTH);
            } else {
                min = 0;
                max = i == 1 ? 11 : i == 3 ? 23 : 59;
            }
            if (atStart) {
                min = Math.max(min, mStart.get(FIELDS[i]));
            }
            if (atEnd) {
                max = Math.min(max, mEnd.get(FIELDS[i]));
            }
            mValues[i] = Math.max(min, Math.min(max, mValues[i]));
            atStart = atStart && mValues[i] == mStart.get(FIELDS[i]);
            atEnd = atEnd && mValues[i] == mEnd.get(FIELDS[i]);

            NumberPicker picker = mPickers[i];
            if (picker != null) {
                int shift = i == 1 ? 1 : 0;
                if (min + shift > picker.getMaxValue()) {
                    picker.setMaxValue(max + shift);
                    picker.setMinValue(min + shift);
                } else {
                    picker.setMinValue(min + shift);
                    picker.setMaxValue(max + shift);
                }
                picker.setValue(mValues[i] + shift);
            }
        }
    }

    private static Calendar dateOf(int year, int month, int day, int hour, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return calendar;
    }

    private static TextView barText(Context context, String text, int padding) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setTextColor(0xFF057DFF);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    private static int dp(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
