/*
 * A centered, wrap-content loading dialog that satisfies ILoading by routing its show and dismiss
 * callbacks to the dialog's own show and dismiss. Showing starts the avi indicator's fade-in only
 * when it is not yet visible, and show(text) also fills the caption. Dismissing fades the
 * indicator out and clears the caption before closing, so a later plain show() carries no stale
 * text.
 */
package com.brivatix.sqk.uilibrary.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.brivatix.sqk.network.interfaces.ILoading
import com.brivatix.sqk.uilibrary.R
import kotlinx.android.synthetic.main.dialog_loading.*

class Loading(context: Context) : Dialog(context, R.style.Loading), ILoading {
    init {
        setContentView(R.layout.dialog_loading)
        window?.let {
            // The attributes are written back to the window so that the size and gravity changes
            // take effect.
            val lp = it.attributes
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
            lp.gravity = Gravity.CENTER
            it.attributes = lp
        }
    }

    override fun onLoadingShow() {
        show()
    }

    override fun onLoadingDismiss() {
        dismiss()
    }

    override fun show() {
        super.show()
        if (avi?.visibility != View.VISIBLE) {
            avi.smoothToShow()
        }
    }

    fun show(text: String) {
        super.show()
        if (avi?.visibility != View.VISIBLE) {
            avi.smoothToShow()
        }
        tv_text?.text = text
    }


    override fun dismiss() {
        avi.smoothToHide()
        tv_text?.text = null
        super.dismiss()
    }
}
