/*
 * A TextView that counts down once per second from a set maximum by a set step, showing the value
 * over an animated background and hiding itself at the end. startCountDown seeds the current value
 * and posts mCountDownRunnable, which reposts itself while the value is above zero. A listener
 * hears each shown value and the finish.
 */
package com.brivatix.sqk.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.brivatix.sqk.R;

public class CountDownTextView extends AppCompatTextView {
    // 最大值
    private int mMaxValue = 0;

    // 倒计时步进
    private int mStep = 1;

    // 当前值
    private int mCurrentValue = 0;

    // 监听器
    private OnCountdownListener mOnCountdownListener;
    public void setOnCountdownListener(OnCountdownListener l){
        mOnCountdownListener = l;
    }

    public CountDownTextView(Context context) {
        this(context, null);
    }

    public CountDownTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置倒计时参数
     * @param maxValue 最大值
     * @param step 步进
     */
    public void setCountDownValue(int maxValue, int step) {
        if (maxValue<0) {
            throw new RuntimeException("maxValue must be > =0");
        }

        mMaxValue = maxValue;
        mStep = step;
    }

    /**
     * 设置倒计时参数，默认步进为1
     * @param maxValue 最大值
     */
    public void setCountDownValue(int maxValue) {
        setCountDownValue(maxValue, 1);
    }

    public void startCountDown() {
        mCurrentValue = mMaxValue;
        setVisibility(VISIBLE);
        setText("" + mCurrentValue);

        AnimationDrawable animation = (AnimationDrawable) getResources().getDrawable(R.drawable.count_down_bg);
        setBackground(animation);
        animation.start();
        // Dropping a pending tick first keeps a restart from running two chains at once.
        removeCallbacks(mCountDownRunnable);
        postDelayed(mCountDownRunnable, 1000);
    }

    private Runnable mCountDownRunnable = new Runnable() {
        @Override
        public void run() {
            // With max 3 and step 1 the ticks show 3, 2 and 1 at one, two and three seconds, and
            // the finish comes at four seconds. With step 2 the values go 3, 1, -1, so any value
            // at or below zero ends it.
            if (mCurrentValue > 0) {
                // 继续倒计时
                setText("" + mCurrentValue);

                if (mOnCountdownListener != null) {
                    mOnCountdownListener.onCurrentValue(mCurrentValue);
                }

                mCurrentValue -= mStep;
                postDelayed(mCountDownRunnable, 1000);
            } else {
                // 倒计时到0
                if (mOnCountdownListener != null) {
                    mOnCountdownListener.onFinishCountDown();
                }
                setVisibility(GONE);
            }
        }
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops pending ticks once detached, so onFinishCountDown is not called and the view keeps
        // its current visibility.
        removeCallbacks(mCountDownRunnable);
    }

    public interface OnCountdownListener {
        // 当前值
        void onCurrentValue(int value);
        // 倒计时到0
        void onFinishCountDown();
    }
}
