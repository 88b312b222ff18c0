/*
 * Shows a bottom dialog that edits one account field. The Builder collects the starting text,
 * hint, maximum length, input type and confirm listener, and create passes them to the
 * constructor. onViewCreated applies these to et_account_information and registers the dialog as
 * its text watcher. After every edit, tv_max_length shows how many characters are left. Confirming
 * hands the trimmed text to the listener and then dismisses the dialog.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.brivatix.sqk.uilibrary.R

class EditAccountInformationDialog(
    manager: FragmentManager?,
    private val editInputType: EditInputType?,
    private val content: String?,
    private val hint: String?,
    private val maxLength: Int,
    private val confirmClickListener: OnConfirmClickListener?
) : BasicBottomDialogFragment(manager), TextWatcher {

    /**
     * The framework recreates the dialog with this after a rotation or a process restore; it has
     * no content nor listener then.
     */
    constructor() : this(null, null, null, null, 0, null)

    override fun onLayout(): Int {
        return R.layout.dialog_edit_account_information
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate, before the dialog window that uses it is built.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.EditAccountInformationDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label starts at the full maximum and keeps that value when there is no starting
        // content.
        view.findViewById<TextView>(R.id.tv_max_length)?.text = maxLength.toString()
        view.findViewById<AppCompatEditText>(R.id.et_account_information)?.hint = hint
        view.findViewById<AppCompatEditText>(R.id.et_account_information)
            ?.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        // Applied only when an EditInputType was given; otherwise the layout's input type stays.
        editInputType?.type?.let {
            view.findViewById<AppCompatEditText>(R.id.et_account_information)?.inputType = it
        }
        // The watcher is attached before the content is set, so setting the starting text already
        // runs refreshMaxLength. With maxLength 11 and content "Tom", the label reads 8.
        view.findViewById<AppCompatEditText>(R.id.et_account_information)?.addTextChangedListener(this)
        content?.apply {
            view.findViewById<AppCompatEditText>(R.id.et_account_information)?.setText(this)
            view.findViewById<AppCompatEditText>(R.id.et_account_information)?.setSelection(this.length)
        }
        view.findViewById<AppCompatButton>(R.id.btn_confirm)?.setOnClickListener {
            // The listener receives the trimmed text, or null if the view is gone. The dialog is
            // dismissed even when no listener was set.
            confirmClickListener?.onConfirmClickListener(getContent())
            dismiss()
        }

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable?) {
        refreshMaxLength()
    }

    /**
     * Each constant's type is assigned directly as the field's inputType in onViewCreated.
     */
    enum class EditInputType(val type: Int) {
        NICKNAME(1),
        PHONE_NUMBER(2);
    }

    private fun getContent(): String? = view?.findViewById<AppCompatEditText>(R.id.et_account_information)?.text?.toString()?.trim()

    private fun refreshMaxLength() {
        val length = view?.findViewById<AppCompatEditText>(R.id.et_account_information)?.text?.toString()?.length ?: 0
        // Counts the untrimmed text, so edge spaces lower the count even though getContent drops
        // them. With maxLength 11, the text "ab " shows 8.
        view?.findViewById<TextView>(R.id.tv_max_length)?.text = (maxLength - length).toString()
    }

    override fun onDestroyView() {
        // Detaches the dialog from the field it has watched since onViewCreated.
        view?.findViewById<AppCompatEditText>(R.id.et_account_information)?.removeTextChangedListener(this)
        super.onDestroyView()
    }

    interface OnConfirmClickListener {
        fun onConfirmClickListener(content: String?)
    }

    class Builder(private val manager: FragmentManager) {
        private var mEditInputType: EditInputType? = null
        private var mContent: String? = null
        private var mHint: String? = null
        /**
         * The cap is 11 characters unless setContentMaxLength is called.
         */
        private var mMaxLength: Int = 11
        private var mOnConfirmClickListener: OnConfirmClickListener? = null

        fun setCurrentContent(content: String?): Builder {
            mContent = content
            return this
        }

        fun setHintText(hint: String?): Builder {
            mHint = hint
            return this
        }

        fun setContentMaxLength(length: Int): Builder {
            mMaxLength = length
            return this
        }

        fun setInputType(editInputType: EditInputType): Builder {
            mEditInputType = editInputType
            return this
        }

        fun setOnConfirmClickListener(listener: OnConfirmClickListener): Builder {
            mOnConfirmClickListener = listener
            return this
        }

        /**
         * Each call builds a new dialog from the current settings, so the builder can be reused.
         */
        fun create(): EditAccountInformationDialog {
            return EditAccountInformationDialog(
                manager, mEditInputType, mContent,
                mHint, mMaxLength, mOnConfirmClickListener
            )
        }
    }
}
