/*
 * Builds one shared instance on first use, which loads R.anim.shake once and starts that same
 * Animation object on each view passed to shakeView.
 */
package com.brivatix.sqk.uilibrary.util

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.brivatix.sqk.uilibrary.R

class AnimationHelper private constructor(context: Context) {

    private val mAnimation: Animation = AnimationUtils.loadAnimation(context, R.anim.shake)

    fun shakeView(view: View?) {
        if (null == view) return
        view.startAnimation(mAnimation)
    }

    companion object {
        private var instance: AnimationHelper? = null

        @JvmStatic
        fun getInstance(context: Context) = if (instance == null) {
            synchronized(this) {
                instance ?: AnimationHelper(context).also {
                    instance = it
                }
            }
        } else {
            instance!!
        }
    }
}
