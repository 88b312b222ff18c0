/*
 * Shows the account balance and lets the user create a recharge order, then hands that order to
 * WeChat payment. The balance is fetched again on every resume. onRecharge checks the selected
 * amount and requests an order. When the response succeeds and carries data, the order fields are
 * passed to WeChatHelper through an IPaymentParams object. The payment outcome comes back through
 * a listener, and only success and cancel show a toast.
 */
package com.brivatix.sqk.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.AccountInfo
import com.brivatix.sqk.network.bean.WechatOrderInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.CommonParamsBuilder
import com.brivatix.sqk.network.builder.PaymentParamsBuilder
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.brivatix.sqk.uilibrary.view.AmountSelector
import com.kongqw.wechathelper.WeChatHelper
import com.kongqw.wechathelper.listener.IPaymentParams
import com.kongqw.wechathelper.listener.OnWeChatPaymentListener

class RechargeActivity : BaseActivity() {

    companion object {

        @JvmStatic
        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, RechargeActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge)
        // Uses the same fixed navigation bar color as RechargeRecordsActivity.
        setNavigationBarColor(Color.parseColor("#242A37"))

        // The safe call means a layout without this view simply gets no close handler instead of
        // throwing.
        findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_recharge_records)?.setOnClickListener { view ->
            RechargeRecordsActivity.startActivity(this@RechargeActivity)
        }

    }

    /**
     * Fetching here rather than in onCreate means the balance is reloaded whenever the screen
     * comes back, for example after returning from the records screen.
     */
    override fun onResume() {
        super.onResume()
        getBalance()
    }

    private fun getAmount() {

    }

    /**
     * Takes a View parameter so it can serve as a click handler; the view itself is not used.
     */
    fun onRecharge(view: View) {

        // A missing selector counts as 0, so it falls into the rejection branch below.
        val amount = findViewById<AmountSelector>(R.id.amount_selector)?.getAmount() ?: 0
        // Zero or negative amounts stop before any network call; the user gets a toast, a 100 ms
        // vibration and a shake of the selector.
        if (amount <= 0) {
            FastToast.show(applicationContext, "请输入金额")
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            AnimationHelper.getInstance(applicationContext).shakeView(findViewById(R.id.amount_selector))
            return
        }

        // Falls back to an empty user id when the login cache holds no user info.
        val userId = LoginCache.getInstance(applicationContext).userInfo?.uid ?: ""
        // Unlike the balance request, this observer is given mLoading.
        RetrofitManager.createOrder(applicationContext,
                PaymentParamsBuilder(applicationContext)
                        .putUserId(userId)
                        .putAmount(amount.toString())
                        .build())
                .subscribe(object : MyObserver<BaseResponse<WechatOrderInfo>>(mLoading) {

                    override fun onSuccess(t: BaseResponse<WechatOrderInfo>) {
                        // Any status other than SUCCESS shows the server's errorStr; SUCCESS with
                        // null data does nothing.
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                val data = t.data
                                if (data != null) {
                                    // Each getter below returns one field of the order response,
                                    // with null fields replaced by empty strings, so WeChatHelper
                                    // always receives non-null values.
                                    WeChatHelper.getInstance(applicationContext).payment(object : IPaymentParams {
                                        override fun onAppId(): String {
                                            return data.appid ?: ""
                                        }

                                        override fun onPartnerId(): String {
                                            return data.partnerid ?: ""
                                        }

                                        override fun onPrepayId(): String {
                                            return data.prepay_id ?: ""
                                        }

                                        override fun onPackageValue(): String {
                                            return data.packageValue ?: ""
                                        }

                                        override fun onNonceStr(): String {
                                            return data.noncestr ?: ""
                                        }

                                        override fun onTimeStamp(): String {
                                            return data.timestamp ?: ""
                                        }

                                        override fun onSign(): String {
                                            return data.sign ?: ""
                                        }

                                    }, object : OnWeChatPaymentListener {
                                        // Of these callbacks, only success and cancel give the
                                        // user feedback.
                                        override fun onWeChatPaymentStart() {
                                        }

                                        override fun onWeChatPaymentSuccess() {
                                            FastToast.show(applicationContext, "支付成功")
                                        }

                                        override fun onWeChatPaymentAuthDenied() {
                                        }

                                        override fun onWeChatPaymentError(errorCode: Int?, errorMessage: String?) {
                                        }

                                        override fun onWeChatPaymentCancel() {
                                            FastToast.show(applicationContext, "支付取消")
                                        }

                                    })
                                }
                            }
                            else -> FastToast.show(applicationContext, t.errorStr)
                        }
                    }

                    // Covers transport or parsing failures, as opposed to the non-SUCCESS status
                    // handled above; the trace is printed and a generic retry toast is shown.
                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        FastToast.show(applicationContext, "创建订单异常，请稍后重试")
                    }

                })

    }

    private fun getBalance() {

        // The request carries only the session id from LoginCache.
        RetrofitManager.getAccountInfo(applicationContext,
                CommonParamsBuilder().putSession(LoginCache.getInstance(applicationContext).sessionId)
                .build())
                .subscribe(object : MyObserver<BaseResponse<AccountInfo>>() {

                    override fun onSuccess(t: BaseResponse<AccountInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                Logger.d("getAccountInfo ")
                                findViewById<TextView>(R.id.tv_balance)?.let {
                                    // Renders the balance with two decimals and a currency suffix;
                                    // a balance of 12.5 shows as "12.50 元".
                                    it.text = String.format("%.2f 元", t.data?.getBalance())
                                }
                            }
                            else -> {
                                // A non-SUCCESS status leaves the previously shown balance in
                                // place.
                                FastToast.show(applicationContext, t.errorStr)
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        FastToast.show(applicationContext, "获取余额失败，请稍后重试。")
                    }

                })

    }

    /**
     * Answers true to BaseActivity's onCheckLogin hook.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }
}
