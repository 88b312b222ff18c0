package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.brivatix.sqk.uilibrary.R

/**
 * 居中弹框
 *
 * A dialog in the middle of the screen; subclasses give the layout through onLayout and
 * open it with show().
 */
abstract class BasicCenterDialogFragment(private val manager: FragmentManager?) : DialogFragment() {

    @LayoutRes
    abstract fun onLayout(): Int

    /** The window's width and place on the screen. */
    protected open val windowWidth = WindowManager.LayoutParams.WRAP_CONTENT
    protected open val windowGravity = Gravity.CENTER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A transparent window, so the layout draws its own background. Subclasses may replace
        // this style after calling super.onCreate.
        setStyle(STYLE_NO_TITLE, R.style.BasicDialog)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(onLayout(), container, false)
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has started, so its size and gravity are set
        // here, not in onCreate.
        dialog?.window?.let {
            // Removes the theme's padding around the content, which would otherwise keep a
            // MATCH_PARENT width from reaching the screen edges.
            it.decorView.setPadding(0, 0, 0, 0)
            val lp = it.attributes
            lp.width = windowWidth
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.gravity = windowGravity
            it.attributes = lp
        }
    }

    /**
     * Shows the dialog with the FragmentManager it was created with. A dialog already added is not
     * added a second time, nor one the framework recreated, which has no manager.
     */
    fun show() {
        if (isAdded || manager == null) return
        // The simple class name is the tag, so each subclass has its own tag.
        show(manager, javaClass.simpleName)
    }
}
