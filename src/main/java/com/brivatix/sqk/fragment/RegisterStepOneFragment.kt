/*
 * First step of a registration flow: it takes a phone number and a four-character SMS code, gets
 * the SMS sent through a chain of server calls, and checks the code before handing off to the host
 * activity. The captcha button runs getSmsCaptcha, which checks the number, fetches an image
 * captcha, and uses its code and session to request the SMS. The session returned is kept in
 * mImageCodeSession and also passed to RegisterActivity. The next button checks input locally,
 * then sends number, code and that stored session to checkSmsCaptcha; on success the activity gets
 * the data and moves to step two.
 */
package com.brivatix.sqk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.R
import com.brivatix.sqk.activity.RegisterActivity
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.SMSCodeInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.LoginParamsBuilder
import com.brivatix.sqk.network.builder.RegisterParamsBuilder
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.brivatix.sqk.uilibrary.view.CaptchaEditText
import com.brivatix.sqk.uilibrary.view.CleanableEditText

class RegisterStepOneFragment : BaseFragment() {
    /**
     * Session id from the latest image-captcha or SMS response; it stays null until getSmsCaptcha
     * reaches its last flatMap, and next() sends it as it stands, null included.
     */
    private var mImageCodeSession: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_step_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Listeners are set here because requireView() only returns a view once onCreateView has
        // produced one.
        requireView().findViewById<AppCompatButton>(R.id.btn_next).setOnClickListener {
            next()
        }
        requireView().findViewById<CaptchaEditText>(R.id.cet_code).setOnGetCaptchaClickListener { _, _ ->
            getSmsCaptcha()
        }
    }

    /**
     * Returns the host only when it is a RegisterActivity; any other host, or none, gives null, so
     * every getRegisterActivity()?. call below is then skipped.
     */
    internal fun getRegisterActivity(): RegisterActivity? {
        return when (activity) {
            is RegisterActivity -> activity as RegisterActivity
            else -> null
        }
    }

    private fun getPhoneNumber(): String? {
        // Trimming turns input such as "   " into an empty string, so whitespace alone fails the
        // isNullOrEmpty checks.
        return requireView().findViewById<CleanableEditText>(R.id.cet_phone_number)?.getText()?.trim()?.toString()
    }

    private fun getSmsCode(): String? {
        return requireView().findViewById<CaptchaEditText>(R.id.cet_code)?.getText()?.trim()?.toString()
    }

    private fun next() {
        val phoneNumber = getPhoneNumber()
        // An empty number vibrates for 100 ms and shakes the field, and no request is sent.
        if (phoneNumber.isNullOrEmpty()) {
            VibrateUtils.getInstance(MyApplication.getApplication()).vibrate(100)
            AnimationHelper.getInstance(MyApplication.getApplication()).shakeView(requireView().findViewById<CleanableEditText>(R.id.cet_phone_number))
            return
        }
        val smsCode = getSmsCode()
        // Only exactly four characters pass; "123" or "12345" both show a toast, vibrate and shake
        // the code field.
        if (smsCode.isNullOrEmpty() || smsCode.length != 4) {
            context!!.apply {
                FastToast.show(applicationContext, "请输入四位短信验证码")
                VibrateUtils.getInstance(applicationContext).vibrate(100)
                AnimationHelper.getInstance(applicationContext).shakeView(requireView().findViewById<CaptchaEditText>(R.id.cet_code))
            }
            return
        }
        context!!.apply {
            // The stored image-captcha session is sent along with the number and code; mLoading is
            // handed to MyObserver for this request.
            WebRetrofitManager.checkSmsCaptcha(
                    applicationContext,
                    RegisterParamsBuilder()
                            .putRegisterPhoneNumber(phoneNumber)
                            .putSmsCode(smsCode)
                            .putSession(mImageCodeSession)
                            .build()
            ).subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                override fun onSuccess(t: BaseResponse<Any>) {
                    when (t.status) {
                        ResponseStatus.SUCCESS -> {
                            // The number and code are passed to the activity first, and only then
                            // is it asked to show step two.
                            getRegisterActivity()?.onSmsCode(phoneNumber, smsCode)
                            getRegisterActivity()?.toStepTwo()
                        }
                        else -> FastToast.show(MyApplication.getApplication(), t.errorStr)
                    }
                }

                // On a request error the stack trace is printed and a fixed toast is shown; the
                // entered values and stored session stay as they were.
                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                    FastToast.show(MyApplication.getApplication(), "校验短信验证码异常，请稍后重试")
                }
            })
        }
    }

    // Checks the phone number, fetches an image captcha and uses it to request the SMS code.
    private fun getSmsCaptcha() {
        val phoneNumber = getPhoneNumber()
        if (phoneNumber.isNullOrEmpty()) {
            VibrateUtils.getInstance(MyApplication.getApplication()).vibrate(100)
            AnimationHelper.getInstance(MyApplication.getApplication()).shakeView(requireView().findViewById<CleanableEditText>(R.id.cet_phone_number))
            return
        }
        // Three requests run in sequence. After each of the first two, a filter shows the server's
        // errorStr for any non-SUCCESS status and drops that response, so no later request is made
        // and onSuccess is not reached.
        WebRetrofitManager.checkPhoneNumber(
                MyApplication.getApplication(),
                LoginParamsBuilder()
                        .putPhoneNumber(phoneNumber)
                        .build()
        )
                .filter {
                    if (it.status != ResponseStatus.SUCCESS) {
                        it.errorStr?.let {
                            FastToast.show(MyApplication.getApplication(), it)
                        }
                    }
                    return@filter it.status == ResponseStatus.SUCCESS
                }
                .flatMap {
                    // The current time in milliseconds is sent with the image-captcha request.
                    return@flatMap WebRetrofitManager.getImageCaptcha(
                            MyApplication.getApplication(),
                            System.currentTimeMillis()
                    )
                }
                .filter {
                    if (it.status != ResponseStatus.SUCCESS) {
                        it.errorStr?.let {
                            FastToast.show(MyApplication.getApplication(), it)
                        }
                    }
                    return@filter it.status == ResponseStatus.SUCCESS
                }
                .flatMap {
                    // The session is saved and sent to the activity before the SMS request, so it
                    // is kept even if that request fails.
                    mImageCodeSession = it.data?.sessionid
                    getRegisterActivity()?.onImageCaptchaSession(it.data?.sessionid)
                    return@flatMap WebRetrofitManager.getSmsCaptcha(
                            MyApplication.getApplication(),
                            RegisterParamsBuilder()
                                    .putPhoneNumber(phoneNumber)
                                    .putImageCode(it.data?.code?.toUpperCase())
                                    .putSession(it.data?.sessionid)
                                    .build()
                    )
                }
                .subscribe(object : MyObserver<BaseResponse<SMSCodeInfo>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<SMSCodeInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                // On success the session from the SMS response replaces the
                                // earlier one; if that response carries no sessionid, the field
                                // becomes null.
                                mImageCodeSession = t.data?.sessionid
                                getRegisterActivity()?.onImageCaptchaSession(t.data?.sessionid)
                                // view?. is used because the fragment's view may be gone when the
                                // response arrives; the countdown starts only on SUCCESS.
                                view?.findViewById<CaptchaEditText>(R.id.cet_code)?.startCountDown()
                                FastToast.show(MyApplication.getApplication(), "已发送一条消息到您手机上")
                            }
                            else -> FastToast.show(MyApplication.getApplication(), t.errorStr)
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        FastToast.show(MyApplication.getApplication(), "请求验证码异常，请稍后重试。")
                    }
                })
    }

    companion object {

        @JvmStatic
        fun newInstance(): RegisterStepOneFragment {
            return RegisterStepOneFragment()
        }
    }
}
