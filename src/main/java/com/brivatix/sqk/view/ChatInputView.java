/*
 * A chat input bar that sits above the soft keyboard, made of an inflated input row with a send
 * button and a placeholder view. The placeholder's height follows the keyboard height reported by
 * the AutoHeightLayout base class. Becoming visible focuses the text field; onKeyboardShow reveals
 * the row and placeholder and opens the keyboard, while onKeyboardHide hides both and tells the
 * listener. Sending, touches on the bar itself, the base class's soft-close callback and a
 * full-screen back key all end in onKeyboardHide.
 */
package com.brivatix.sqk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivatix.sqk.R;
import com.brivatix.sqk.common.FastToast;

import sj.keyboard.utils.EmoticonsKeyboardUtils;
import sj.keyboard.widget.AutoHeightLayout;

public class ChatInputView extends AutoHeightLayout implements View.OnClickListener {
    private static final String TAG = "ChatInputView";

    private boolean isKeyboradShow;

    private EditText mEtContent;

    private TextView mTvSend;

    private OnEventListener mOnEventListener;

    private LinearLayout mLlInput;

    private View mViewPlaceholder;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        intView();
    }

    private void intView() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_input_area,
                this
        );
        mEtContent = findViewById(R.id.et_content);
        mTvSend = findViewById(R.id.tv_send);
        mLlInput = findViewById(R.id.ll_input);
        mViewPlaceholder = findViewById(R.id.view_placeholder);

        mTvSend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_send) {
            sendContent();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (changedView == this && visibility == View.VISIBLE){
            mEtContent.requestFocus();
            isKeyboradShow = true;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The first touch after the view became visible only clears the flag and hides the row,
        // leaving the keyboard open. Later touches while the view is visible also close the
        // keyboard, and either way the event is consumed.
        if (isKeyboradShow) {
            isKeyboradShow = false;
            onKeyboardHide();
            return true;
        }

        if (getVisibility() == View.VISIBLE) {
            EmoticonsKeyboardUtils.closeSoftKeyboard(this);
            onKeyboardHide();
            return true;
        }
        return super.onTouchEvent(event);
    }

    public OnEventListener getOnEventListener() {
        return mOnEventListener;
    }

    public void setOnEventListener(OnEventListener onEventListener) {
        mOnEventListener = onEventListener;
    }

    private void sendContent() {
        final String content = mEtContent.getText().toString().trim();
        // 校验内容是否为空
        if (TextUtils.isEmpty(content)) {
            FastToast.show(
                    getContext(),
                    getContext().getString(R.string.prompt_content)
            );
            return;
        }

        // The field is cleared before the listener runs, so the listener gets the trimmed text
        // held in content rather than reading the field.
        mEtContent.setText("");
        if (mOnEventListener != null) {
            mOnEventListener.send(content);
        }

        onKeyboardHide();
        EmoticonsKeyboardUtils.closeSoftKeyboard(this);

        isKeyboradShow = false;
    }

    public void onKeyboardShow() {
        mLlInput.setVisibility(View.VISIBLE);
        mViewPlaceholder.setVisibility(View.VISIBLE);
        EmoticonsKeyboardUtils.openSoftKeyboard(mEtContent);
    }

    public void onKeyboardHide() {
        mViewPlaceholder.setVisibility(View.GONE);
        mLlInput.setVisibility(View.GONE);

        if (mOnEventListener != null) {
            mOnEventListener.onVisibleChange(false);
        }
    }

    /**
     * Listener for the host: send receives the trimmed, non-empty text, and onVisibleChange is
     * only called with false here, from onKeyboardHide.
     */
    public interface OnEventListener {
        void send(final String content);

        void onVisibleChange(boolean visibility);
    }

    @Override
    public void onSoftKeyboardHeightChanged(int height) {
        Log.d(TAG, "onSoftKeyboardHeightChanged: " + height);
        // The cast needs the placeholder to sit in a LinearLayout; its height tracks the keyboard
        // so that the input row above it is pushed up by that amount.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mViewPlaceholder.getLayoutParams();
        layoutParams.height = height;
        mViewPlaceholder.setLayoutParams(layoutParams);
    }

    /**
     * @param event KeyEvent
     * @return 是否被消费
     */
    public boolean dispatchKeyEventInFullScreen(KeyEvent event) {
        if (event == null) {
            return false;
        }

        // The back-key check casts the context to Activity, so the view must be hosted directly in
        // one; when the placeholder is not shown, back is not consumed.
        Log.d(TAG, "dispatchKeyEventInFullScreen");
        // 处理全屏下返回事件
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && EmoticonsKeyboardUtils.isFullScreen((Activity) getContext())
                && mViewPlaceholder.isShown()) {
            Log.d(TAG, "dispatchKeyEventInFullScreen: mViewPlaceholder.isShown()");
            onKeyboardHide();
            return true;
        }

        // 将按下事件转发给输入框
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Key presses are forwarded only when the field would show the keyboard on focus (API
            // 21 and up) or, on older versions, when it already has focus. False is still returned
            // so the caller keeps dispatching the event.
            if (Build.VERSION.SDK_INT >= 21 ? mEtContent.getShowSoftInputOnFocus() : mEtContent.isFocused()) {
                mEtContent.onKeyDown(event.getKeyCode(), event);
            }
        }
        return false;
    }

    @Override
    public void OnSoftClose() {
        super.OnSoftClose();
        onKeyboardHide();
    }
}
