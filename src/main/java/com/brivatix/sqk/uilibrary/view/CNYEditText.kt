/*
 * EditText for entering a CNY amount that reports the value in fen to one optional listener on
 * every text change, and that can also return the amount in yuan as a Double through getPrice. The
 * view registers itself as its own TextWatcher only while attached to a window. On detach it drops
 * both the watcher and the listener, so a listener must be added again after the view is
 * re-attached.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

class CNYEditText(
    context: Context?,
    attrs: AttributeSet?
) : EditText(context, attrs), TextWatcher {

    private var mOnCNYChangeListener: OnCNYChangeListener? = null

    interface OnCNYChangeListener {
        /**
         * @param fen unit of fen or 分.
         */
        fun onCNYChangeListener(fen: Long)
    }

    init {
        maxLines = 1
        // Decimal number input plus MoneyValueFilter restrict what can be typed before parsing
        // happens.
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        filters = arrayOf<InputFilter>(MoneyValueFilter())
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Paired with the removal in onDetachedFromWindow, so each attach adds this watcher once
        // and each detach removes it.
        addTextChangedListener(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeOnCNYChangeListener()
        removeTextChangedListener(this)
    }

    fun addOnCNYChangeListener(listener: OnCNYChangeListener) {
        mOnCNYChangeListener = listener
    }

    fun removeOnCNYChangeListener() {
        mOnCNYChangeListener = null
    }

    override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
        // Stays 0 when parsing fails, so empty text, a lone "." or any other unparsable input is
        // reported to the listener as 0 fen rather than skipped.
        var fen = 0L
        try {
            // Decimal arithmetic keeps 19.99 at 1999 fen; toLong truncates any fraction of a fen
            // rather than rounding.
            fen = text.toString().trim().toBigDecimal().movePointRight(2).toLong()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mOnCNYChangeListener?.onCNYChangeListener(fen = fen)
    }

    override fun afterTextChanged(editable: Editable?) {

    }

    /**
     * Parses the text as yuan, not fen, so "19.99" returns 19.99; unparsable text yields 0.0.
     */
    fun getPrice(): Double {
        return try {
            text.toString().trim().toDouble()
        } catch (e: Exception) {
            0.0
        }
    }
}
