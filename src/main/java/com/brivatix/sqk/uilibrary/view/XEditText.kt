package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.widget.RelativeLayout

/**
 * 自定义输入框基类
 *
 * Reads the usual EditText attributes from the layout tag (android:text, hint, textColor,
 * textColorHint, textSize, inputType, maxLength, imeOptions) and hands them to initEditText once
 * the view and its children are inflated, so subclasses can apply them to their inner field.
 */
abstract class XEditText(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    private val mText: String?
    private val mHintText: String?
    private val mTextColor: Int?
    private val mHintTextColor: Int?
    private val mTextSize: Float?
    private val mInputType: Int?
    private val mMaxLength: Int?
    private val mIsSearch: Boolean?

    init {
        // obtainStyledAttributes needs the attribute ids in ascending order.
        val attrIds = intArrayOf(
            android.R.attr.text,
            android.R.attr.hint,
            android.R.attr.textColor,
            android.R.attr.textColorHint,
            android.R.attr.textSize,
            android.R.attr.inputType,
            android.R.attr.maxLength,
            android.R.attr.imeOptions
        ).sortedArray()
        // Indexes of this array follow the sorted order, so values are looked up by attribute with
        // index, never by position.
        val typedArray = context.obtainStyledAttributes(attrs, attrIds)
        fun index(attr: Int) = attrIds.indexOf(attr)

        mText = typedArray.getString(index(android.R.attr.text))
        mHintText = typedArray.getString(index(android.R.attr.hint))
        mTextColor = if (typedArray.hasValue(index(android.R.attr.textColor))) {
            typedArray.getColor(index(android.R.attr.textColor), 0)
        } else null
        mHintTextColor = if (typedArray.hasValue(index(android.R.attr.textColorHint))) {
            typedArray.getColor(index(android.R.attr.textColorHint), 0)
        } else null
        // The size is passed on in sp, the unit of TextView.setTextSize(float); -1 means unset.
        mTextSize = if (typedArray.hasValue(index(android.R.attr.textSize))) {
            // getDimension gives pixels; dividing by scaledDensity gives sp back, e.g. 16sp at
            // scaledDensity 3 is 48 px, divided by 3 gives 16.
            typedArray.getDimension(index(android.R.attr.textSize), 0f) / resources.displayMetrics.scaledDensity
        } else -1f
        mInputType = if (typedArray.hasValue(index(android.R.attr.inputType))) {
            typedArray.getInt(index(android.R.attr.inputType), EditorInfo.TYPE_CLASS_TEXT)
        } else null
        // -1 when the tag sets no maxLength.
        mMaxLength = typedArray.getInt(index(android.R.attr.maxLength), -1)
        val imeOptions = typedArray.getInt(index(android.R.attr.imeOptions), EditorInfo.IME_NULL)
        // Only the action bits are compared, so actionSearch combined with flags such as
        // flagNoExtractUi still counts as search.
        mIsSearch = (imeOptions and EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH
        // Recycled only after the last read; values cannot be read from a recycled array.
        typedArray.recycle()
    }

    /**
     * Children exist only once inflation has finished, so the attributes are applied here and not
     * in init.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        initEditText(mText, mHintText, mTextColor, mHintTextColor, mTextSize, mInputType, mMaxLength, mIsSearch)
    }

    /**
     * Applies the attributes of the layout tag; null (or -1 for the numbers) means not set.
     */
    abstract fun initEditText(
        text: String?,
        hintText: String?,
        textColor: Int?,
        hintTextColor: Int?,
        textSize: Float?,
        inputType: Int?,
        maxLength: Int?,
        isSearch: Boolean?
    )
}
