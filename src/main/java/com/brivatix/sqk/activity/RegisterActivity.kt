/*
 * Runs a two-page sign-up flow: the first page collects an image-captcha session and an SMS code,
 * and the second collects a password and sends the registration. The public callbacks each add
 * their piece to one shared RegisterParamsBuilder and keep the phone number and password for a
 * later login. onSmsCode must run before onRegister, or login() finds no user name and falls back
 * to the login page. After a successful registration the activity logs straight in and stores the
 * session and profile fields.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.db.Preferences
import com.brivatix.sqk.fragment.RegisterStepOneFragment
import com.brivatix.sqk.fragment.RegisterStepTwoFragment
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.RegisterInfo
import com.brivatix.sqk.network.bean.UserInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.LoginParamsBuilder
import com.brivatix.sqk.network.builder.RegisterParamsBuilder
import com.brivatix.sqk.uilibrary.view.ImmovableViewPager
import com.brivatix.sqk.uilibrary.view.RegistrationIncentivesDialog

class RegisterActivity : BaseActivity() {
	/**
	 * One builder for the whole activity, so each step's values build up in it until onRegister
	 * calls build().
	 */
	private val mRegisterParamsBuilder = RegisterParamsBuilder()

	private var mUserName: String? = null
	private var mPassword: String? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_register)

		setNavigationBarColor(Color.parseColor("#242A37"))

		findViewById<ImmovableViewPager>(R.id.view_pager)
				.apply { adapter = RegisterViewPagerAdapter(supportFragmentManager) }

		toStepOne()
	}

	override fun onBackPressed() {
		// Back on the second page returns to the first; only from the first page does back leave
		// the screen.
		if (1 == findViewById<ImmovableViewPager>(R.id.view_pager).currentItem) {
			toStepOne()
		} else {
			super.onBackPressed()
		}
	}

	/**
	 * Returns false here, while SettingActivity returns true.
	 */
	override fun onCheckLogin(): Boolean = false

	private fun toStepOne() {
		findViewById<ImmovableViewPager>(R.id.view_pager).setCurrentItem(0, true)
	}

	fun toStepTwo() {
		findViewById<ImmovableViewPager>(R.id.view_pager).setCurrentItem(1, true)
	}

	fun onImageCaptchaSession(session: String?) {
		mRegisterParamsBuilder.putSession(session)
	}

	fun onSmsCode(phoneNumber: String, code: String) {
		mUserName = phoneNumber
		mRegisterParamsBuilder.putRegisterPhoneNumber(phoneNumber)
		mRegisterParamsBuilder.putSmsCode(code)
	}

	fun onRegister(password: String) {
		mPassword = password
		mRegisterParamsBuilder.putPassword(password)
		mRegisterParamsBuilder.agreeClause()

		WebRetrofitManager.register(applicationContext, mRegisterParamsBuilder.build())
				.subscribe(object : MyObserver<BaseResponse<RegisterInfo>>(mLoading) {
					override fun onSuccess(t: BaseResponse<RegisterInfo>) {
						when (t.status) {
							ResponseStatus.SUCCESS -> {
								// A null data or money counts as 0.0, which takes the plain
								// success path: a toast, then login(). For money 12.5, the dialog
								// shows "12.50元", and logging in waits for the dialog's login
								// button.
								val money = t.data?.money ?: 0.0
								if (0 < money) {
									RegistrationIncentivesDialog.Builder(supportFragmentManager)
											.setAmount(String.format("%.2f元", t.data?.money))
											.setOnLoginClickListener { login() }
											.create()
											.show()
								} else {
									FastToast.show(applicationContext, "注册成功")
									login()
								}
							}
							else -> FastToast.show(applicationContext, t.errorStr)
						}
					}

					override fun onFail(e: Throwable) {
						e.printStackTrace()
						FastToast.show(applicationContext, "注册异常，请稍后重试。")
					}
				})
	}

	internal fun login() {
		// If the phone number or password was never captured, no automatic login is tried and the
		// user is sent to the login page.
		if (mUserName.isNullOrEmpty() || mPassword.isNullOrEmpty()) {
			toLoginPage()
			return
		}

		RetrofitManager.login(
				applicationContext,
				LoginParamsBuilder()
					.putPhoneNumber(mUserName)
					.putPassword(mPassword)
					.build()
		)
				.subscribe(object : MyObserver<BaseResponse<UserInfo>>(mLoading) {
					override fun onSuccess(t: BaseResponse<UserInfo>) {
						// A non-success status shows errorStr and goes to the login page. A
						// network failure goes to the login page without a message.
						if (t.status == ResponseStatus.SUCCESS) {
							Preferences.getInstance().putSessionId(t.data?.kk_s)
							Preferences.getInstance().putString("KEY_UID", t.data?.uid)
							Preferences.getInstance().putString("KEY_USER_AVATAR", t.data?.avatar)
							Preferences.getInstance().putString("phone", t.data?.phone)
							// The password is not kept; null drops one that an earlier version stored.
							Preferences.getInstance().putString("password", null)
							Preferences.getInstance().putString("nickname", t.data?.nickname)

							// toHomePage and toLoginPage both finish this activity, so back never
							// returns to the sign-up flow.
							toHomePage()
						} else {
							FastToast.show(applicationContext, t.errorStr)
							toLoginPage()
						}
					}

					override fun onFail(e: Throwable) {
						e.printStackTrace()
						toLoginPage()
					}
				})

	}

	private fun toLoginPage() {
		LoginActivity.startActivity(this, true)
		finish()
	}

	private fun toHomePage() {
		MainActivity.startActivity(this)
		finish()
	}

	class RegisterViewPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
		override fun getItem(position: Int): Fragment {
			// The pager asks only for positions 0 and 1 because getCount is 2. Any other position
			// falls back to step one.
			return when (position) {
				1 -> RegisterStepTwoFragment.newInstance()
				0 -> RegisterStepOneFragment.newInstance()
				else -> RegisterStepOneFragment.newInstance()
			}
		}

		override fun getCount(): Int = 2

	}

	companion object {
		@JvmStatic
		fun startActivity(context: Context) {
			context.startActivity(Intent(context, RegisterActivity::class.java))
		}
	}
}
