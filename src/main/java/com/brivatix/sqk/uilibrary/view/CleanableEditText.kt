/*
 * Wraps an inflated EditText and close ImageButton so that the button clears the field and is
 * shown only while the field has text. On attach, the view registers itself as the inner field's
 * text watcher and focus listener. Each text change is forwarded to one optional
 * OnTextChangedListener and recomputes the button's visibility. initEditText, getText and setText
 * read and write the inner field, and they skip any step whose view was not found.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton

import com.brivatix.sqk.uilibrary.R

/**
 * 带清除按钮的输入框
 *
 * @property mEditText 输入对象
 * @property mImageButton 删除按钮
 */
open class CleanableEditText(context: Context, attrs: AttributeSet) : XEditText(context, attrs), TextWatcher, View.OnFocusChangeListener {

    /**
     * Both views come from view_cleanable_edittext, inflated with this view as parent. Either one
     * stays null if its id is missing from that layout, and every use checks for that.
     */
    private var mEditText: EditText?
    private var mImageButton: ImageButton?
    private var mOnTextChangedListener: OnTextChangedListener? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.view_cleanable_edittext, this, true)
        mEditText = view.findViewById(R.id.edit_text)
        mImageButton = view.findViewById(R.id.ib_close)
        if (mImageButton != null) {
            // Clearing the field fires onTextChanged with empty text, which hides this button
            // again.
            mImageButton!!.setOnClickListener { mEditText?.setText(null) }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (mEditText != null) {
            // The watcher is added on every attach and removed in onDetachedFromWindow, so a view
            // that is detached and reattached still holds one registration.
            mEditText!!.addTextChangedListener(this)
        }
        if (mEditText != null) {
            mEditText!!.setSingleLine()
        }
        if (mEditText != null) {
            mEditText!!.onFocusChangeListener = this
        }
    }

    override fun onDetachedFromWindow() {
        if (mEditText != null) {
            mEditText!!.removeTextChangedListener(this)
        }
        super.onDetachedFromWindow()
    }

    override fun afterTextChanged(s: Editable?) {}
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    /**
     * Runs for both user edits and setText. The listener gets the untrimmed text, and the button
     * shows for any non-empty text, even text that is only spaces.
     */
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (mOnTextChangedListener != null) {
            mOnTextChangedListener!!.onTextChanged(this, s.toString())
        }
        if (mImageButton != null) mImageButton!!.visibility = if (s.isEmpty()) GONE else VISIBLE
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (mImageButton != null) {
            // Uses the trimmed getText, so a field holding only spaces hides the button here even
            // though onTextChanged would show it. For example, focus arriving on "  " gives GONE.
            mImageButton!!.visibility = if (!hasFocus || getText().isEmpty()) GONE else VISIBLE
        }
    }

    override fun initEditText(
        text: String?,
        hintText: String?,
        textColor: Int?,
        hintTextColor: Int?,
        textSize: Float?,
        inputType: Int?,
        maxLength: Int?,
        isSearch: Boolean?
    ) {
        if (!TextUtils.isEmpty(text)) {
            if (mEditText != null) mEditText!!.setText(text)
        }
        if (!TextUtils.isEmpty(hintText)) {
            if (mEditText != null) mEditText!!.hint = hintText
        }
        if (textColor != null) {
            if (mEditText != null) {
                mEditText!!.setTextColor(textColor)
            }
        }
        if (hintTextColor != null) {
            if (mEditText != null) {
                mEditText!!.setHintTextColor(hintTextColor)
            }
        }
        // -1 means "leave as is" for the size and for maxLength below. A maxLength of 20 replaces
        // every existing input filter with a single 20-character LengthFilter.
        if (textSize != null && textSize != -1f) {
            if (mEditText != null) mEditText!!.textSize = textSize
        }
        if (inputType != null) {
            if (mEditText != null) mEditText!!.inputType = inputType
        }
        if (maxLength != null && -1 != maxLength) {
            if (mEditText != null) mEditText!!.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }
        if (isSearch == true) {
            if (mEditText != null) mEditText!!.imeOptions = EditorInfo.IME_ACTION_SEARCH
        }
    }

    @Synchronized
    fun getText(): String {
        // Trims whitespace at both ends, so "  ab " returns "ab". Returns an empty string when the
        // inner field is missing.
        return mEditText?.text?.toString()?.trim() ?: ""
    }

    @Synchronized
    fun setText(value: String) {
        mEditText?.setText(value)
        // Puts the cursor after the new text, for example at index 5 for "hello". This runs after
        // setText has already notified the change listener.
        mEditText?.setSelection(value.length)
    }

    fun addOnTextChangedListener(listener: OnTextChangedListener) {
        // Only one listener is kept, so a second call replaces the first.
        mOnTextChangedListener = listener
    }

    fun removeOnTextChangedListener() {
        mOnTextChangedListener = null
    }

    /**
     * 输入框变化监听
     *
     */
    interface OnTextChangedListener {
        fun onTextChanged(view: CleanableEditText?, text: String?)
    }

}
