/*
 * Shows the signed-in user's account page (avatar, nickname, plan details and usage totals) and
 * wires its buttons for settings, sharing, recharging and account details. Account data reaches
 * the screen by two paths. A cached copy from DataCache is drawn as soon as the view exists, and a
 * fresh request made in every onStart redraws the same views through showAccountInfo when it
 * succeeds. Tapping the user block sends its own request and opens the details screen only when
 * data comes back. Every request carries the LoginCache session id, and a failed call or
 * non-success status shows a toast.
 */
package com.brivatix.sqk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.Glide
import com.brivatix.sqk.MyApplication
import com.brivatix.sqk.R
import com.brivatix.sqk.ShareHelper
import com.brivatix.sqk.activity.AccountInformationActivity
import com.brivatix.sqk.activity.MainActivity
import com.brivatix.sqk.activity.RechargeActivity
import com.brivatix.sqk.activity.SettingActivity
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.AccountInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.CommonParamsBuilder
import com.brivatix.sqk.network.cache.DataCache
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.view.SettingItemView
import de.hdodenhof.circleimageview.CircleImageView

class MineFragment : BaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The view is inflated with attachToRoot false because the fragment manager adds it to the
        // container itself.
        return LayoutInflater.from(context).inflate(R.layout.fragment_mine, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each lookup is nullable and uses a safe call, so a layout without that button simply
        // gets no listener.
        requireView().findViewById<ImageButton?>(R.id.ib_setting)
            ?.setOnClickListener { SettingActivity.startActivity(context) }
        requireView().findViewById<ImageButton?>(R.id.ib_share)?.setOnClickListener { share() }
        requireView().findViewById<RelativeLayout?>(R.id.rl_user_info)
            ?.setOnClickListener {
                // The tap fetches current data from the server instead of using the cache, so the
                // details screen never opens with stale values; mLoading is passed so this
                // observer can show the loading state.
                RetrofitManager.getAccountInfo(MyApplication.application,
                    CommonParamsBuilder().putSession(
                        LoginCache.getInstance(MyApplication.application).sessionId
                    ).build())
                    .subscribe(object :
                        MyObserver<BaseResponse<AccountInfo>>(mLoading) {
                        public override fun onSuccess(accountInfoBaseResponse: BaseResponse<AccountInfo>) {
                            // On a success status with null data nothing happens: no screen opens
                            // and no toast is shown.
                            if (accountInfoBaseResponse.status == ResponseStatus.SUCCESS) {
                                val accountInfo = accountInfoBaseResponse.data
                                if (accountInfo != null) {
                                    AccountInformationActivity.startActivity(
                                        context,
                                        accountInfo
                                    )
                                }
                            } else {
                                FastToast.show(
                                    MyApplication.application,
                                    accountInfoBaseResponse.errorStr
                                )
                            }
                        }

                        public override fun onFail(e: Throwable) {
                            FastToast.show(
                                MyApplication.application,
                                "获取账户信息异常，请稍后重试。"
                            )
                        }
                    })
            }

        // Drawing the cached copy first keeps the page from sitting empty until the onStart
        // request returns; when nothing is cached, the layout defaults stay.
        val accountInfo = DataCache.getInstance(MyApplication.application).accountInfo
        if (accountInfo != null) {
            showAccountInfo(accountInfo)
        }

        requireView().findViewById<SettingItemView?>(R.id.setting_item_view_balance)
            ?.setActionClickListener {
                // The cast requires the host activity to be MainActivity.
                RechargeActivity.startActivity(
                    activity as MainActivity
                )
            }
    }

    override fun onStart() {
        super.onStart()
        // Refreshing on each start means values that changed while another screen was on top, such
        // as the balance after a recharge, are redrawn on return.
        getAccountInfo()
    }

    private fun share() {
        // Prefer the login profile and fall back to the cached account info
        var userName = LoginCache.getInstance(MyApplication.application)
            .userInfo?.nickname
        // isNullOrEmpty treats an empty nickname like a missing one, so "" also falls back to the
        // cached account info; the avatar below follows the same rule.
        if (userName.isNullOrEmpty()) {
            userName = DataCache.getInstance(MyApplication.application).accountInfo?.nickname
        }
        var avatar = LoginCache.getInstance(MyApplication.application)
            .userInfo?.avatar
        if (avatar.isNullOrEmpty()) {
            avatar = DataCache.getInstance(MyApplication.application).accountInfo?.avatar
        }
        var url = LoginCache.getInstance(MyApplication.application)
            .userInfo?.homepage
        // The homepage has no second source, so a missing or empty one falls back to a fixed
        // default page.
        if (url.isNullOrEmpty()) {
            url = "http://www.sample-live.example"
        }

        // ShareHelper is given both the application context and the host activity.
        val shareHelper = ShareHelper(
            context!!.applicationContext,
            activity as FragmentActivity
        )
        // If both sources lack a nickname, the title starts with no name.
        shareHelper.share(url, avatar, String.format("%s的主页", userName ?: ""), "直播，只为这一ke")
    }

    /**
     * Unlike the tap handler, this observer is built without mLoading, so the background refresh
     * from onStart is made with the no-argument MyObserver constructor.
     */
    private fun getAccountInfo() {
        RetrofitManager.getAccountInfo(
            MyApplication.application,
            CommonParamsBuilder().putSession(
                LoginCache.getInstance(context!!.applicationContext).sessionId
            ).build()
        )
            .subscribe(object : MyObserver<BaseResponse<AccountInfo>>() {
                override fun onSuccess(accountInfoBaseResponse: BaseResponse<AccountInfo>) {
                    if (accountInfoBaseResponse.status == ResponseStatus.SUCCESS) {
                        // The response can arrive after the view is destroyed; it is then not
                        // shown, since showAccountInfo needs the view.
                        val accountInfo = accountInfoBaseResponse.data
                        if (accountInfo != null && view != null) {
                            showAccountInfo(accountInfo)
                        }
                    } else {
                        FastToast.show(
                            MyApplication.application,
                            accountInfoBaseResponse.errorStr
                        )
                    }
                }

                override fun onFail(e: Throwable) {
                    FastToast.show(
                        MyApplication.application,
                        "获取账户信息异常，请稍后重试。"
                    )
                }
            })
    }

    private fun showAccountInfo(accountInfo: AccountInfo) {
        // Glide.with(this) ties the load to the fragment's lifecycle, and the same default icon
        // serves as placeholder and error image, so a null or failing avatar URL shows the icon.
        Glide.with(this)
            .load(accountInfo.avatar)
            .placeholder(R.drawable.icon_avatar)
            .error(R.drawable.icon_avatar)
            .into(requireView().findViewById<CircleImageView?>(R.id.iv_avatar))

        requireView().findViewById<TextView?>(R.id.tv_user_name)?.text = accountInfo.nickname
        // Only "1" and "2" change the plan views; any other value, or null, leaves them as the
        // layout or an earlier call set them. This matters because the method can run twice, first
        // with cached and then with fresh data.
        if (accountInfo.userType != null) {
            when (accountInfo.userType) {
                "1" -> {
                    // INVISIBLE rather than GONE keeps the space of these rows, so the layout does
                    // not shift between user types.
                    requireView().findViewById<TextView>(R.id.tv_bingfa).visibility = View.INVISIBLE
                    requireView().findViewById<TextView>(R.id.tv_time).visibility = View.INVISIBLE
                    // For example, leftWatchTime 30 shows as "30分钟".
                    requireView().findViewById<SettingItemView?>(R.id.setting_item_view_time)
                        ?.subTitle = String.format("%s分钟", accountInfo.leftWatchTime)
                }
                "2" -> {
                    requireView().findViewById<TextView>(R.id.tv_bingfa).visibility = View.VISIBLE
                    requireView().findViewById<TextView?>(R.id.tv_time)?.visibility = View.VISIBLE

                    // With a null billingArr each %s formats null as the text "null", giving "null
                    // 至 null".
                    requireView().findViewById<TextView?>(R.id.tv_time)?.text =
                        String.format(
                            "%s 至 %s",
                            accountInfo.billingArr?.validityStartTime,
                            accountInfo.billingArr?.validityEndTime
                        )
                    requireView().findViewById<TextView?>(R.id.tv_bingfa)?.text =
                        String.format("并发数量：%s人", accountInfo.billingArr?.concurrency)

                    requireView().findViewById<SettingItemView?>(R.id.setting_item_view_time)
                        ?.subTitle = "不限"
                }
            }
        }
        // The fields from here on are filled for every user type; balance and earnings come
        // through getBalance and getEarnings rather than raw fields.
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_balance)
            .subTitle = String.format("%s 元", accountInfo.getBalance())
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_live_count)
            .subTitle = String.format("%s 个", accountInfo.videoCount)
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_total_live_time)
            .subTitle = String.format("%s 分钟", accountInfo.totalLiveTime)
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_total_live_size)
            .subTitle = accountInfo.totalLiveSize
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_total_live_count)
            .subTitle = String.format("%s 场", accountInfo.liveCount)
        requireView().findViewById<SettingItemView>(R.id.setting_item_view_total_profit)
            .subTitle = String.format("%s 元", accountInfo.getEarnings())
    }

    val actionView: View? get() {
        // requireView throws IllegalStateException when the fragment has no view, before
        // onCreateView or after onDestroyView, so callers must only read this while the view
        // exists; it is null when the balance item is not in the layout.
        return requireView().findViewById<SettingItemView?>(R.id.setting_item_view_balance)?.actionView
    }
}
