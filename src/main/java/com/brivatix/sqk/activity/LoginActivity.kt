/*
 * Signs a user in by phone number and password, then fetches the app config and opens MainActivity
 * only if that config grants meeting support. Opening the screen wipes LoginCache and DataCache,
 * and the phone number saved by the last successful login is prefilled. The login request, the
 * preference writes, the error filter and the config request run as one RxJava chain. The config
 * is therefore requested only after a SUCCESS login response. Every result the user sees is either
 * a toast or the jump to MainActivity.
 */
package com.brivatix.sqk.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.db.Preferences
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.ConfigInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.GetConfigParamsBuilder
import com.brivatix.sqk.network.builder.LoginParamsBuilder
import com.brivatix.sqk.network.cache.DataCache
import com.brivatix.sqk.network.cache.LoginCache

class LoginActivity : BaseActivity() {

    private var mPreferences: Preferences? = null

    /**
     * Returns false, where MainActivity's override returns true.
     */
    override fun onCheckLogin(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        mPreferences = Preferences.getInstance()

        // 清除数据
        LoginCache.getInstance(applicationContext).clear()
        DataCache.getInstance(applicationContext).clear()

        // Read from the "phone" key that login() writes after a successful login; an empty or
        // missing value leaves the field blank.
        val phone = mPreferences!!.getString("phone")
        if (!TextUtils.isEmpty(phone)) {
            findViewById<AppCompatEditText>(R.id.et_user_name).setText(phone)
        }
    }

    /**
     * The value is trimmed, so input made only of spaces becomes empty and login() rejects it with
     * the name toast.
     */
    private fun getUserName(): String? {
        return findViewById<AppCompatEditText>(R.id.et_user_name)?.text?.toString()?.trim()
    }

    private fun getPassword(): String? {
        return findViewById<AppCompatEditText>(R.id.et_password)?.text?.toString()?.trim()
    }

    fun login(view: View) {
        // Name is checked before password, and the first empty one returns before any request is
        // made.
        val username = getUserName()
        if (username.isNullOrEmpty()) {
            FastToast.show(applicationContext, getString(R.string.prompt_toast_name_error))
            return
        }
        val password = getPassword()
        if (password.isNullOrEmpty()) {
            FastToast.show(applicationContext, getString(R.string.prompt_toast_pwd_error))
            return
        }

        RetrofitManager.login(
            applicationContext,
            LoginParamsBuilder()
                .putPhoneNumber(username)
                .putPassword(password)
                .build()
        )
            .doOnNext { userInfo ->
                if (userInfo.status == ResponseStatus.SUCCESS) {
                    // These writes sit in doOnNext ahead of the filter but are guarded by the same
                    // SUCCESS check, so nothing is stored for a failed login; a missing field in
                    // data is written as null.
                    Preferences.getInstance().putSessionId(userInfo.data?.kk_s)
                    Preferences.getInstance().putString("KEY_UID", userInfo.data?.uid)
                    Preferences.getInstance().putString("KEY_USER_AVATAR", userInfo.data?.avatar)
                    Preferences.getInstance().putString("phone", userInfo.data?.phone)
                    // The password is not kept; null drops one that an earlier version stored.
                    Preferences.getInstance().putString("password", null)
                    Preferences.getInstance().putString("nickname", userInfo.data?.nickname)
                }
            }
            .filter { userInfo ->
                when (userInfo.status) {
                    ResponseStatus.SUCCESS -> return@filter true
                    else -> {
                        // A failed login stops here: nothing is emitted further, so neither the
                        // config request nor onSuccess runs, and the user only sees the server's
                        // errorStr.
                        FastToast.show(applicationContext, userInfo.errorStr)
                        return@filter false
                    }
                }
            }
            .flatMap {
                // The login response is dropped at this point, so the observer below only ever
                // receives the config response.
                return@flatMap RetrofitManager.getConfig(applicationContext, GetConfigParamsBuilder(applicationContext).build())
            }
            .subscribe(object : MyObserver<BaseResponse<ConfigInfo>>(mLoading) {
                override fun onSuccess(configInfo: BaseResponse<ConfigInfo>) {
                    when (configInfo.status) {
                        ResponseStatus.SUCCESS -> {
                            // Comparing with true makes a null data or null user_privilege count
                            // as unsupported; with data = null the chain yields null, which is not
                            // true, and the toast branch runs.
                            if (true == configInfo.data?.user_privilege?.isSupportMeeting()) {
                                MainActivity.startActivity(this@LoginActivity)
                            } else {
                                FastToast.show(applicationContext, configInfo.errorStr)
                            }
                        }
                        else -> FastToast.show(applicationContext, configInfo.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                    FastToast.show(applicationContext, "登录异常，请稍后重试。")
                }
            })
    }

    fun register(view: View) {
        RegisterActivity.startActivity(this@LoginActivity)
    }

    fun callHelper(view: View) {
        callHelper()
    }

    companion object {
        /**
         * Does nothing when LoginActivity is already on top, so repeated calls don't stack copies.
         * With clearTask the current task is emptied first; Android applies
         * FLAG_ACTIVITY_CLEAR_TASK only together with FLAG_ACTIVITY_NEW_TASK, hence both flags.
         */
        fun startActivity(activity: Activity, clearTask: Boolean = false) {
            if (!MyApplication.isTop("LoginActivity")) {
                val selfIntent = Intent(activity, LoginActivity::class.java)
                if (clearTask) {
                    selfIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    selfIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(selfIntent)
            }
        }
    }
}
