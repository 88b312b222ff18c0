/*
 * Bottom sheet dialog that offers three actions (create live, create meeting, join meeting) plus a
 * cancel button. Each action button passes the dialog itself to the matching OnItemClickListener
 * callback and then dismisses it, while cancel only dismisses. When the listener is null, as after
 * the framework recreates the dialog, every button just closes it.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import com.brivatix.sqk.uilibrary.R

class AddLiveDialog(
        manager: FragmentManager?,
        private val onItemClickListener: OnItemClickListener?
) : BasicBottomDialogFragment(manager) {

    /**
     * The framework recreates the dialog with this after a rotation or a process restore; it has
     * no listener then.
     */
    constructor() : this(null, null)

    override fun onLayout() = R.layout.dialog_add_live

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener is called before dismiss(), so the callback gets the dialog while it is
        // still shown; the safe call skips a button whose id is absent from the inflated layout.
        view.findViewById<AppCompatButton>(R.id.btn_create_live)?.setOnClickListener {
            onItemClickListener?.onCreateLive(this)
            dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_create_meeting)?.setOnClickListener {
            onItemClickListener?.onCreateMeeting(this)
            dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_join_meeting)?.setOnClickListener {
            onItemClickListener?.onJoinMeeting(this)
            dismiss()
        }
        view.findViewById<AppCompatButton>(R.id.btn_cancel)?.setOnClickListener {
            dismiss()
        }
    }


    interface OnItemClickListener {
        fun onCreateLive(dialog: BasicBottomDialogFragment)
        fun onCreateMeeting(dialog: BasicBottomDialogFragment)
        fun onJoinMeeting(dialog: BasicBottomDialogFragment)
    }
}
