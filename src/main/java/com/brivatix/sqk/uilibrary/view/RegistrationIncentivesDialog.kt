/*
 * A centered dialog showing an amount and one login button. Builder collects the amount and the
 * button listener, and create() passes them with the FragmentManager to the constructor. Once the
 * view exists, the amount goes into tv_amount, and a button tap hands the dialog to the listener
 * and then dismisses it.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.FragmentManager
import com.brivatix.sqk.uilibrary.R

class RegistrationIncentivesDialog(manager: FragmentManager?,
                                   private val amount: String?,
                                   private val onLoginClickListener: ((RegistrationIncentivesDialog) -> Unit)?
) : BasicCenterDialogFragment(manager) {

    /**
     * The framework recreates the dialog with this after a rotation or a process restore; it has
     * no amount nor listener then.
     */
    constructor() : this(null, null, null)

    override fun onLayout(): Int {
       return R.layout.dialog_registration_incentives
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A null amount leaves the text view empty.
        requireView().findViewById<TextView>(R.id.tv_amount)?.text = amount
        requireView().findViewById<AppCompatButton>(R.id.btn_to_login)?.apply {
            // The listener runs before dismiss(), so it still receives a showing dialog; with no
            // listener, the tap only dismisses.
            setOnClickListener {
                onLoginClickListener?.invoke(this@RegistrationIncentivesDialog)
                dismiss()
            }
        }
    }

    class Builder(private val manager: FragmentManager) {
        private var mAmount: String? = null
        private var mOnLoginClickListener: ((RegistrationIncentivesDialog) -> Unit)? = null

        fun setAmount(amount: String?): Builder {
            mAmount = amount
            return this
        }

        fun setOnLoginClickListener(listener: ((RegistrationIncentivesDialog) -> Unit)?): Builder {
            mOnLoginClickListener = listener
            return this
        }

        fun create(): RegistrationIncentivesDialog {
            return RegistrationIncentivesDialog(manager, mAmount, mOnLoginClickListener)
        }

    }
}
