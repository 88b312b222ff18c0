/*
 * Shows the settings screen, where one click handler sends each button to its own screen or
 * action. Logging out first asks for confirmation, then calls the server logout with the cached
 * session id. Whatever the server answers, it then clears local preferences and opens the login
 * page.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton

import androidx.appcompat.widget.AppCompatButton

import com.brivatix.sqk.R
import com.brivatix.sqk.db.Preferences
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.builder.CommonParamsBuilder
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.brivatix.sqk.utils.Utils

class SettingActivity : BaseActivity(), View.OnClickListener {
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_setting)

		setNavigationBarColor(Color.parseColor("#191D26"))

		// Looked up with ?., so a layout without ib_close just gets no close listener; the other
		// buttons are expected to exist.
		findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener { finish() }

		findViewById<AppCompatButton>(R.id.btn_change_password).setOnClickListener(this)

		findViewById<AppCompatButton>(R.id.btn_about_us).setOnClickListener(this)

		findViewById<AppCompatButton>(R.id.btn_share).setOnClickListener(this)

		findViewById<AppCompatButton>(R.id.btn_appraise).setOnClickListener(this)

		findViewById<AppCompatButton>(R.id.btn_logout).setOnClickListener(this)
	}

	override fun onCheckLogin(): Boolean = true

	/**
	 * Each branch compares the clicked view with a fresh lookup of a button, and a view that
	 * matches none of them does nothing.
	 */
	override fun onClick(v: View) {
		if (v == findViewById<AppCompatButton>(R.id.btn_change_password)) {
			ChangePasswordActivity.startActivity(this)
		} else if (v == findViewById<AppCompatButton>(R.id.btn_about_us)) {
			AboutActivity.startActivity(this)
		} else if (v == findViewById<AppCompatButton>(R.id.btn_share)) {
			ShareActivity.startActivity(this)
		} else if (v == findViewById<AppCompatButton>(R.id.btn_appraise)) {
			Utils.goToAppMarket(applicationContext)
		} else if (v == findViewById<AppCompatButton>(R.id.btn_logout)) {
			logout()
		}
	}

	private fun logout() {
		// The server call runs only when the dialog's right button is pressed; dismissing the
		// dialog leaves the user logged in.
		BasicDialog.Builder(this)
				.setTitle("退出登录")
				.setRightButton { _, _ ->
					RetrofitManager.logout(
							applicationContext,
							CommonParamsBuilder()
								.putSession(LoginCache.getInstance(applicationContext).sessionId)
								.build()
					)
							.subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
								// Left empty because onFinish handles both outcomes.
								override fun onSuccess(t: BaseResponse<Any>) {
								}

								override fun onFail(e: Throwable) {
								}

								// Local logout happens regardless of the server result
								override fun onFinish() {
									super.onFinish()
									Preferences.getInstance().clear()
									LoginActivity.startActivity(this@SettingActivity, true)
									// The login page is started before this screen finishes.
									finish()
								}
							})
				}
				.create()
				.show()
	}

	companion object {
		@JvmStatic
		fun startActivity(context: Context?) {
			// A null context starts nothing.
			context?.startActivity(Intent(context, SettingActivity::class.java))
		}
	}
}
