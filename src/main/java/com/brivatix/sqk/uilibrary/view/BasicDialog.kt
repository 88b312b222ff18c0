/*
 * Centered two-button dialog, configured through a fluent Builder and shown with the BasicDialog
 * style. The constructor copies the title and button labels from the builder into dialog_basic
 * once, so label changes made after create() do not reach the dialog. The click handlers, however,
 * read the builder's listener fields at click time. Each button calls its listener with the dialog
 * and the side that was pressed, then dismisses the dialog.
 */
package com.brivatix.sqk.uilibrary.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.brivatix.sqk.uilibrary.R

class BasicDialog(private val builder: Builder) : Dialog(builder.context, R.style.BasicDialog) {

    init {
        // initView sets the content before it looks up its views. Touching outside does not cancel
        // the dialog, and setCanceledOnTouchOutside leaves back-key cancelling as it is.
        initView(context)
        setAttributes()
        setCanceledOnTouchOutside(false)
    }

    private fun initView(context: Context) {
        setContentView(View.inflate(context, R.layout.dialog_basic, null))
        findViewById<TextView>(R.id.tv_title).text = builder.title
        findViewById<Button>(R.id.btn_left).text = builder.leftButtonText
        findViewById<Button>(R.id.btn_right).text = builder.rightButtonText

        findViewById<Button>(R.id.btn_left).setOnClickListener {
            builder.mLeftButtonClickListener?.invoke(this, ClickButton.LEFT_BUTTON)
            dismiss()
        }
        findViewById<Button>(R.id.btn_right).setOnClickListener {
            builder.mRightButtonClickListener?.invoke(this, ClickButton.RIGHT_BUTTON)
            dismiss()
        }
    }

    private fun setAttributes() {
        window?.run {
            val params = attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.CENTER
            attributes = params
        }
    }

    /**
     * Replaces the builder's title with text (null clears it) and shows the dialog again; a dialog
     * that is already showing is dismissed first.
     */
    fun show(text: String?) {
        if (isShowing) dismiss()
        findViewById<TextView>(R.id.tv_title).text = text
        super.show()
    }

    enum class ClickButton {
        LEFT_BUTTON, RIGHT_BUTTON
    }

    open class Builder constructor(val context: Context) {

        var title: String? = null
        var leftButtonText: String = "取消"
        var rightButtonText: String = "确定"
        var mLeftButtonClickListener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit)? = null
        var mRightButtonClickListener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit)? = null

        /**
         * Every setter returns the same builder through also, so calls chain into create(). The
         * one-argument setLeftButton and setRightButton overloads reset the label to its default
         * text.
         */
        fun setTitle(title: String?) = this.also {
            this.title = title
        }

        fun setLeftButton(
                text: String,
                listener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit)
        ) = this.also {
            leftButtonText = text
            mLeftButtonClickListener = listener
        }

        fun setLeftButton(listener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit))
                = setLeftButton("取消", listener)

        fun setRightButton(
                text: String,
                listener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit)
        ) = this.also {
            rightButtonText = text
            mRightButtonClickListener = listener
        }

        fun setRightButton(listener: ((dialog: BasicDialog, whichButton: ClickButton) -> Unit))
                = setRightButton("确定", listener)

        fun create() = BasicDialog(this)
    }
}
