package com.brivatix.sqk.uilibrary.util

import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

object ViewHelper {

    /**
     * Puts the drawable at the start of the text, at its intrinsic size; the other compound
     * drawables stay as they are. A null view is ignored.
     */
    fun drawableStart(view: TextView?, @DrawableRes drawableRes: Int) {
        view ?: return
        // Index order is start, top, end, bottom; only index 0 is replaced.
        val drawables = view.compoundDrawablesRelative
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(
            ContextCompat.getDrawable(view.context, drawableRes),
            drawables[1],
            drawables[2],
            drawables[3]
        )
    }
}
