/*
 * Collects a password and its confirmation, checks them and hands the password to the hosting
 * RegisterActivity. It also builds the clickable service-agreement line. onCreateView inflates the
 * layout. onViewCreated then builds the agreement text and wires the register button. register
 * reads both fields through getPassword and getConfirmPassword, and stops at the first failed
 * check with a 100 ms vibration and a shake of the field at fault. Views are looked up again on
 * every call through requireView, so these methods must only run while the fragment's view exists.
 */
package com.brivatix.sqk.fragment

import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.Fragment

import com.brivatix.sqk.R
import com.brivatix.sqk.activity.LocalWebViewActivity
import com.brivatix.sqk.activity.RegisterActivity
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.brivatix.sqk.uilibrary.view.CleanableEditText

/**
 * 注册第二步
 */

class RegisterStepTwoFragment : Fragment() {

    /**
     * Takes no arguments, so the fragment carries no arguments bundle and keeps no state between
     * instances.
     */
    companion object {
        @JvmStatic
        fun newInstance(): RegisterStepTwoFragment {
            return RegisterStepTwoFragment()
        }
    }

    /**
     * The safe cast gives null when the host is not a RegisterActivity or the fragment is
     * detached, and register then ends without calling onRegister.
     */
    private fun getRegisterActivity(): RegisterActivity? {
        return activity as? RegisterActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_register_step_two, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run here and not in onCreate, because it reaches the TextView through requireView.
        initUserService()
        requireView().findViewById<AppCompatButton>(R.id.btn_register)?.setOnClickListener {
            register()
        }
    }

    /**
     * 获取输入的密码
     */
    private fun getPassword(): String? {
        // Trims leading and trailing whitespace, so "  ab " becomes "ab" and a field of only
        // spaces becomes empty and fails the empty check in register.
        return requireView().findViewById<CleanableEditText>(R.id.cet_password)?.getText()?.trim()
            ?.toString()
    }

    /**
     * 获取输入的确认密码
     */
    private fun getConfirmPassword(): String? {
        // Trimmed the same way as getPassword, so the equality check in register compares trimmed
        // text on both sides.
        return requireView().findViewById<CleanableEditText>(R.id.cet_confirm_password)?.getText()?.trim()
            ?.toString()
    }

    /**
     * 注册
     */
    private fun register() {
        // Plain let rather than ?.let, so a null password still reaches the block and is caught by
        // isNullOrEmpty. The password is checked first, so when both fields are empty only the
        // password field shakes.
        getPassword().let {
            if (it.isNullOrEmpty()) {
                VibrateUtils.getInstance(requireContext().applicationContext).vibrate(100)
                AnimationHelper.getInstance(requireContext().applicationContext)
                    .shakeView(requireView().findViewById(R.id.cet_password))
                return
            }

            getConfirmPassword().let { confirmPassword ->
                if (confirmPassword.isNullOrEmpty()) {
                    VibrateUtils.getInstance(requireContext().applicationContext).vibrate(100)
                    AnimationHelper.getInstance(requireContext().applicationContext)
                        .shakeView(requireView().findViewById(R.id.cet_confirm_password))
                    return
                }

                // Compares the trimmed values, so "abc " and "abc" count as a match.
                if (it != confirmPassword) {
                    FastToast.show(requireContext().applicationContext, "两次密码输入不一致，请重新输入")
                    // Only the confirmation field is cleared; the password field keeps its text
                    // for the next try.
                    requireView().findViewById<CleanableEditText>(R.id.cet_confirm_password)
                        .setText("")
                    VibrateUtils.getInstance(requireContext().applicationContext).vibrate(100)
                    AnimationHelper.getInstance(requireContext().applicationContext)
                        .shakeView(requireView().findViewById(R.id.cet_confirm_password))
                    return
                }
            }

            // Reached only when both fields are non-empty and equal; the trimmed password is
            // passed on.
            getRegisterActivity()?.onRegister(it)
        }

    }

    /**
     * 用户服务
     */
    private fun initUserService() {
        // The prefix stays plain text, so only the second string can be clicked.
        val preStr = SpannableString("注册即代表阅读同意")
        val service = SpannableString("《服务协议》")
        // The span covers the whole second string, from 0 to its length, and EXCLUSIVE_EXCLUSIVE
        // keeps it from growing over text inserted at either edge.
        service.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                LocalWebViewActivity.startActivity(
                    activity as RegisterActivity,
                    LocalWebViewActivity.LocalWebViewType.USER_SERVICE_AGREEMENT
                )
            }

            // Overrides the default link look: no underline, and a fixed colour parsed from the
            // hex string.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
                ds.color = Color.parseColor("#3E9CEF")
            }
        }, 0, service.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        val spanStr = SpannableStringBuilder()
        spanStr.append(preStr)
        spanStr.append(service)
        requireView().findViewById<TextView>(R.id.tv_user_service).text = spanStr
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        requireView().findViewById<TextView>(R.id.tv_user_service).movementMethod =
            LinkMovementMethod.getInstance()
    }

}
