/*
 * An ImageView whose height can follow its width: the optional iv_scale attribute is read once at
 * construction, and onMeasure then forces an exact height of width times scale.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import com.brivatix.sqk.uilibrary.R

/**
 * 可以手动设置ImageView高度比例的ImageView。例如，实际宽度是800px，想设置图片高度占比宽度40%，可以手动设置为0.4。
 */
class ResizableImageView : ImageView {
    private var scale: Float? = null

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initAttribute(context, attrs)
    }

    constructor(context: Context) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The size of the width spec is used whatever its mode, and toInt truncates: a 333 px
        // width with scale 0.4 gives a 133 px height.
        if (scale != null) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                    (MeasureSpec.getSize(widthMeasureSpec) * scale!!).toInt(), MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }

        invalidate()
    }

    private fun initAttribute(context: Context?, attrs: AttributeSet?) {
        if (context != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ResizableImageView)
            if (a != null) {
                val scale = a.getFloat(R.styleable.ResizableImageView_iv_scale, 0f)
                // A zero, negative or absent value leaves scale null, so measuring stays with
                // ImageView.
                if (scale > 0) {
                    this.scale = scale
                    invalidate()
                }
                a.recycle()
            }
        }
    }
}
