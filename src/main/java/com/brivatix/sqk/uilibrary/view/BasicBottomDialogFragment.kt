package com.brivatix.sqk.uilibrary.view

import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentManager

/**
 * 底部弹框
 *
 * A full-width dialog at the bottom of the screen; subclasses give the layout through onLayout and
 * open it with show().
 */
abstract class BasicBottomDialogFragment(manager: FragmentManager?) : BasicCenterDialogFragment(manager) {

    /**
     * With the decor padding set to zero in the base onStart, the dialog spans the full screen
     * width.
     */
    override val windowWidth = WindowManager.LayoutParams.MATCH_PARENT
    override val windowGravity = Gravity.BOTTOM
}
