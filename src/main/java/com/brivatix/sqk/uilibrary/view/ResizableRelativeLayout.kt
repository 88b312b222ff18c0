/*
 * A RelativeLayout whose height can be tied to its width: a positive rl_scale attribute read at
 * construction makes onMeasure pass RelativeLayout an exact height of width times scale, and the
 * children are laid out within it.
 */
package com.brivatix.sqk.uilibrary.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import com.brivatix.sqk.uilibrary.R

/**
 * 可以手动设置RelativeLayout高度比例的RelativeLayout。例如，实际宽度是800px，想设置图片高度占比宽度40%，可以手动设置为0.4。
 */
class ResizableRelativeLayout : RelativeLayout {
    private var scale: Float? = null
    constructor(context: Context, attrs: AttributeSet?): super(context, attrs) {
        initAttribute(context, attrs)
    }
    constructor(context: Context) : this(context, null)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (scale != null) {
            // With a 1080 px width spec and scale 0.5, the height spec becomes exactly 540 px,
            // whatever height the parent offered.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((MeasureSpec.getSize(widthMeasureSpec) * scale!!).toInt(),
                    MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
        invalidate()
    }

    private fun initAttribute(context: Context?, attrs: AttributeSet?) {
        if (context != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.ResizableRelativeLayout)
            if (a != null) {
                val scale = a.getFloat(R.styleable.ResizableRelativeLayout_rl_scale, 0f)
                // Only a positive value is kept, so the default 0 means no fixed ratio.
                if (scale > 0) {
                    this.scale = scale
                    invalidate()
                }
                a.recycle()
            }
        }
    }
}
