/*
 * Combines a text field with a tappable tip label used to request a verification code. A tap on
 * the label hands this view and the label to the listener set through
 * setOnGetCaptchaClickListener. Calling startCountDown then disables the label and counts down
 * once per second from COUNT_DOWN_TIME, restoring the enabled label when the count completes or
 * errors. Every countdown subscription goes into one CompositeDisposable, which is cleared on
 * detach so no tick keeps updating a detached view.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import com.brivatix.sqk.uilibrary.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import java.util.concurrent.TimeUnit

class CaptchaEditText(
    context: Context?,
    attrs: AttributeSet?
) : RelativeLayout(context, attrs) {

    private var mEditText: EditText? = null
    private var mTextView: TextView? = null
    private val compositeDisposable = CompositeDisposable()

    init {
        LayoutInflater.from(context).inflate(R.layout.view_captcha_edittext, this, true).run {
            mEditText = findViewById(R.id.edit_text)
            mTextView = findViewById(R.id.tv_tip)
            mTextView?.setOnClickListener {
                mOnGetCaptchaClickListener?.invoke(this@CaptchaEditText, mTextView!!)
            }
        }
    }

    override fun onDetachedFromWindow() {
        // clear rather than dispose leaves the container usable, so a countdown can be started
        // again after the view is re-attached.
        compositeDisposable.clear()
        super.onDetachedFromWindow()
    }

    @Synchronized
    fun getText(): String? {
        return mEditText?.text?.toString()?.trim()
    }

    @Synchronized
    fun setText(text: String?) {
        mEditText?.setText(text)
        // Moves the cursor to the end of the new text; a null text skips this step.
        text?.length?.let { mEditText?.setSelection(it) }
    }

    private fun initView() {
        compositeDisposable.clear()
        mTextView?.isEnabled = true
        mTextView?.text = "获取验证码"
        mTextView?.setTextColor(Color.parseColor("#F54B64"))
    }

    private var mOnGetCaptchaClickListener: ((CaptchaEditText, TextView) -> Unit)? = null

    fun setOnGetCaptchaClickListener(listener: (CaptchaEditText, TextView) -> Unit) {
        mOnGetCaptchaClickListener = listener
    }

    fun startCountDown() {
        // Clearing first stops any countdown already running, so a repeated call restarts from the
        // full time instead of leaving two timers writing to the label.
        compositeDisposable.clear()
        mTextView?.isEnabled = false
        mTextView?.text = "${COUNT_DOWN_TIME}秒"
        mTextView?.setTextColor(Color.parseColor("#9B9B9B"))
        // interval emits 0, 1, 2 and so on after each second. take(COUNT_DOWN_TIME) bounds the
        // run at 0 seconds left, and ticks switch to the main thread before the text is updated.
        Observable.interval(1L, TimeUnit.SECONDS).take(COUNT_DOWN_TIME)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = {
                it.printStackTrace()
                initView()
            }, onComplete = {
                initView()
            }, onNext = {
                mTextView?.text = "${COUNT_DOWN_TIME - it - 1}秒"
            })
            .addTo(compositeDisposable)
    }

    companion object {
        private const val COUNT_DOWN_TIME = 120L
    }
}
