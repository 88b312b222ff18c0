/*
 * Lets a logged-in user change their password. change reads the three trimmed fields and validates
 * them in order, stopping at the first problem with a toast, a shake of the offending field and a
 * 100 ms vibration. When all checks pass it builds request params and submits them through
 * WebRetrofitManager. The observer is given the base activity's mLoading and closes the screen
 * only on a SUCCESS status. Because onCheckLogin returns true, the base class finishes this
 * activity and opens login when no session id is stored.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.AppCompatEditText
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.ChangePasswordParamsBuilder
import com.brivatix.sqk.uilibrary.util.AnimationHelper

class ChangePasswordActivity: BaseActivity() {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ChangePasswordActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // setNavigationBarColor does nothing below API 21, so older devices keep the base class's
        // white navigation bar.
        setNavigationBarColor(Color.parseColor("#191D26"))
        findViewById<ImageButton>(R.id.ib_close).setOnClickListener {
            finish()
        }
    }

    /**
     * Checks run in a fixed order so only the first problem is reported; e.g. current "a", new
     * empty, confirm "b" reports the missing new password, not the mismatch.
     */
    fun change(view: View) {
        val currentPassword = getCurrentPassword()
        if (currentPassword.isEmpty()) {
            FastToast.show(applicationContext, "请输入原密码")
            AnimationHelper.getInstance(applicationContext).shakeView(findViewById(R.id.et_current_password))
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return
        }
        val newPassword = getNewPassword()
        if (newPassword.isEmpty()) {
            FastToast.show(applicationContext, "请输入新密码")
            AnimationHelper.getInstance(applicationContext).shakeView(findViewById(R.id.et_new_password))
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return
        }
        val confirmNewPassword = getConfirmNewPassword()
        if (confirmNewPassword.isEmpty()) {
            FastToast.show(applicationContext, "请确认新密码")
            AnimationHelper.getInstance(applicationContext).shakeView(findViewById(R.id.et_confirm_new_password))
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return
        }
        // Comparison happens after trimming, so "abc " and "abc" count as equal and "abc" is what
        // gets sent.
        if (newPassword != confirmNewPassword) {
            FastToast.show(applicationContext, "两次密码输入不一致")
            AnimationHelper.getInstance(applicationContext).shakeView(findViewById(R.id.et_confirm_new_password))
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return
        }
        // The confirmation is sent as well, though it has already been verified equal to
        // newPassword.
        val params = ChangePasswordParamsBuilder(applicationContext)
            .putOldPassword(currentPassword)
            .putNewPassword(newPassword)
            .putConfirmPassword(confirmNewPassword)
            .build()

        // The base activity's Loading instance is handed to MyObserver along with the success and
        // failure callbacks below.
        WebRetrofitManager.changePassword(applicationContext, params).subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
            override fun onSuccess(t: BaseResponse<Any>) {
                // A delivered response can still carry a non-SUCCESS status; then the server's
                // errorStr is shown and the screen stays open for another try.
                when (t.status) {
                    ResponseStatus.SUCCESS -> {
                        FastToast.show(applicationContext, "密码修改成功")
                        finish()
                    }
                    else -> FastToast.show(applicationContext, t.errorStr)
                }
            }

            // Failures reported by MyObserver print the stack trace and show a generic failure
            // toast, leaving the entered fields as they are.
            override fun onFail(e: Throwable) {
                e.printStackTrace()
                FastToast.show(applicationContext, "修改异常")
            }

        })
    }

    /**
     * Each getter trims the field text, so whitespace-only input becomes empty and fails the
     * emptiness checks in change.
     */
    private fun getCurrentPassword(): String {
        return findViewById<AppCompatEditText>(R.id.et_current_password).text.toString().trim()
    }

    private fun getNewPassword(): String {
        return findViewById<AppCompatEditText>(R.id.et_new_password).text.toString().trim()
    }

    private fun getConfirmNewPassword(): String {
        return findViewById<AppCompatEditText>(R.id.et_confirm_new_password).text.toString().trim()
    }

    override fun onCheckLogin(): Boolean {
        return true
    }
}
