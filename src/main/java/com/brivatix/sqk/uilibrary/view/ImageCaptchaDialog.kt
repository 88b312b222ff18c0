/*
 * This centered dialog asks for a four-character image captcha. It requests a captcha image as
 * soon as its view exists and again on each tap on the image, and it keeps the session id from the
 * latest successful response. The confirm button checks the typed code. On failure it vibrates and
 * shakes the input; on success it passes the code and session id to the listener and dismisses.
 * Request subscriptions are collected in a CompositeDisposable that is cleared when the view is
 * destroyed.
 */
package com.brivatix.sqk.uilibrary.view

import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.ImageCodeInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.uilibrary.R
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * manager goes to BasicCenterDialogFragment. The listener may be null; confirm then only
 * dismisses.
 */
@Deprecated("")
class ImageCaptchaDialog(
    manager: FragmentManager?,
    private val onConfirmImageCaptchaClickListener: ((dialog: ImageCaptchaDialog, code: String, sessionId: String?) -> Unit)?
) : BasicCenterDialogFragment(manager) {

    /** The framework recreates the dialog with this after a rotation; it has no listener then. */
    constructor() : this(null, null)

    /**
     * This is null until a successful response carries data, and it is passed as is to the
     * listener.
     */
    private var mSessionId: String? = null
    /**
     * clear() disposes the held subscriptions but leaves the container usable for requests made by
     * a later view.
     */
    private val mDisposables = CompositeDisposable()

    override fun onLayout(): Int {
        return R.layout.dialog_image_captcha
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshImageCaptcha()
        requireView().findViewById<AppCompatImageView>(R.id.iv_image_captcha).setOnClickListener {
            refreshImageCaptcha()
        }

        requireView().findViewById<AppCompatButton>(R.id.btn_confirm)?.setOnClickListener {
            val code = imageCaptchaCode
            // Rejects anything that is not exactly four characters after trimming; for example, "
            // 12a " trims to three characters and is refused.
            if (code.isNullOrEmpty() || code.length != 4) {
                // Feedback is skipped when there is no context. In either case the listener is not
                // called and the dialog stays open.
                context?.applicationContext?.let { applicationContext ->
                    VibrateUtils.getInstance(applicationContext).vibrate(100)
                    AnimationHelper.getInstance(applicationContext)
                        .shakeView(requireView().findViewById<AppCompatEditText>(R.id.et_captcha))
                }
                return@setOnClickListener
            }
            // The session id may still be null if no captcha response has arrived yet. The dialog
            // is dismissed after the listener returns.
            onConfirmImageCaptchaClickListener?.invoke(this@ImageCaptchaDialog, code, mSessionId)
            dismiss()
        }
    }

    private fun refreshImageCaptcha() {
        // The !! throws if no context is attached. The current time in milliseconds goes with each
        // request.
        WebRetrofitManager.getImageCaptcha(
            context?.applicationContext!!,
            System.currentTimeMillis()
        ).subscribe(object : MyObserver<BaseResponse<ImageCodeInfo>>() {
            override fun onSubscribe(d: Disposable) {
                super.onSubscribe(d)
                mDisposables.add(d)
            }

            // Both memory and disk caching are turned off for this load. mSessionId is set after
            // the load has started.
            override fun onSuccess(t: BaseResponse<ImageCodeInfo>) {
                Glide.with(
                    requireView().findViewById<AppCompatImageView>(R.id.iv_image_captcha)
                ).load(t).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(
                    requireView().findViewById<AppCompatImageView>(R.id.iv_image_captcha)
                )
                mSessionId = t.data?.sessionid
            }

            // A failed request only shows a toast; the previous image and mSessionId stay as they
            // were.
            override fun onFail(e: Throwable) {
                FastToast.show(context, "请求验证码异常，请稍后重试。")
            }
        })
    }

    /** A captcha still on its way is dropped with the view it was meant for. */
    override fun onDestroyView() {
        mDisposables.clear()
        super.onDestroyView()
    }

    /**
     * Returns null if the field is missing, and throws through requireView() when no view exists.
     */
    private val imageCaptchaCode: String?
        get() = requireView().findViewById<AppCompatEditText>(R.id.et_captcha)?.let {
            it.text?.toString()?.trim()
        }

    interface OnItemClickListener {
        fun onItemClick(dialog: ImageCaptchaDialog, position: Int)
    }

    /**
     * Each create() call returns a new dialog that shares the manager and the listener set so far.
     */
    class Builder(private val manager: FragmentManager) {
        private var mOnConfirmImageCaptchaClickListener: ((dialog: ImageCaptchaDialog, code: String, sessionId: String?) -> Unit)? =
            null

        fun setOnConfirmImageCaptchaClickListener(listener: ((dialog: ImageCaptchaDialog, code: String, sessionId: String?) -> Unit)?): Builder {
            mOnConfirmImageCaptchaClickListener = listener
            return this
        }

        fun create(): ImageCaptchaDialog {
            return ImageCaptchaDialog(manager, mOnConfirmImageCaptchaClickListener)
        }
    }

}
