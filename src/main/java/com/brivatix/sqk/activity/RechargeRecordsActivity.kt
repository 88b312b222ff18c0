/*
 * Shows the user's recharge history as a paged list with pull-to-refresh and load-more. A
 * ListViewController is built in onCreate and fed this activity's views, adapter and listeners,
 * then asked to refresh automatically. Refresh and load-more share mListIndex, the page number for
 * the next request. Each successful response resets that number from the server's current page.
 */
package com.brivatix.sqk.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivatix.sqk.R
import com.brivatix.sqk.adapter.RechargeRecordsListAdapter
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.RechargeRecordInfo
import com.brivatix.sqk.network.bean.RechargeRecordsListInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.PaymentParamsBuilder
import com.brivatix.sqk.uilibrary.ListViewController
import com.brivatix.sqk.uilibrary.view.EmptyView
import com.brivatix.sqk.uilibrary.view.RefreshView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class RechargeRecordsActivity : BaseActivity(), OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener  {

    /**
     * Created in onCreate; callbacks reach it through safe calls.
     */
    private var mListViewController: ListViewController<RechargeRecordInfo>? = null

    /**
     * Created along with the activity and handed to the controller through onAdapter.
     */
    private var mRechargeRecordsListAdapter = RechargeRecordsListAdapter()
    /**
     * Page to request on the next load-more; it stays 0 until the first refresh sets it.
     */
    private var mListIndex = 0

    companion object {

        @JvmStatic
        fun startActivity(context: Activity) {
            context.startActivity(Intent(context, RechargeRecordsActivity::class.java))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_records)
        setNavigationBarColor(Color.parseColor("#242A37"))

        findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener {
            finish()
        }

        // Bound to applicationContext; the overrides below resolve views lazily with findViewById.
        mListViewController = object : ListViewController<RechargeRecordInfo>(applicationContext) {

            override fun onRefreshListener(): OnRefreshListener? {
                return this@RechargeRecordsActivity
            }

            override fun onLoadMoreListener(): BaseQuickAdapter.RequestLoadMoreListener? {
                return this@RechargeRecordsActivity
            }

            // One item per row.
            override fun onSpanCount(): Int = 1

            override fun onRefreshView(): RefreshView? {
                return findViewById<RefreshView>(R.id.refresh_view)
            }

            override fun onRecyclerView(): RecyclerView? {
                return findViewById<RecyclerView>(R.id.recycler_view)
            }

            override fun onAdapter(): RechargeRecordsListAdapter? {
                return mRechargeRecordsListAdapter
            }

            // The status the controller uses when the list has no records.
            override fun onEmptyViewStatus(): EmptyView.EmptyStatus {
                return EmptyView.EmptyStatus.STATUS_NO_RECHARGE_RECORDS
            }

        }

        // Starts loading right after setup instead of waiting for a pull.
        mListViewController?.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // A refresh always asks for page 1, whatever paging happened before.
        mListIndex = 1
        WebRetrofitManager.getRechargeRecords(applicationContext, mListIndex, PaymentParamsBuilder(applicationContext).build())
                .subscribe(object : MyObserver<BaseResponse<RechargeRecordsListInfo>>() {

                    override fun onSuccess(t: BaseResponse<RechargeRecordsListInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                val info = t.data
                                if (info != null) {

                                    // Trusts the page the server reports; a null or unparseable
                                    // current falls back to 1.
                                    mListIndex = try {
                                        info.current?.toInt() ?: 1
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        1
                                    }

                                    // Points at the following page: if the server reports current
                                    // "3", the next load-more asks for page 4.
                                    mListIndex++

                                    mListViewController?.setRefreshData(info.data)
                                }
                            }
                            else -> {
                                // A non-SUCCESS status marks the refresh failed; SUCCESS with null
                                // data changes nothing.
                                mListViewController?.setRefreshFail()
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        mListViewController?.setRefreshFail()
                    }

                })
    }

    /**
     * Requests the page left in mListIndex by the last successful call; failures leave it
     * unchanged, so a retry asks for the same page.
     */
    override fun onLoadMoreRequested() {
        WebRetrofitManager.getRechargeRecords(applicationContext, mListIndex, PaymentParamsBuilder(applicationContext).build())
                .subscribe(object : MyObserver<BaseResponse<RechargeRecordsListInfo>>() {

                    override fun onSuccess(t: BaseResponse<RechargeRecordsListInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                val info = t.data
                                if (info != null) {

                                    // Same rule as in onRefresh: the server's current page, or 1
                                    // if missing or unparseable, advanced by one below.
                                    mListIndex = try {
                                        info.current?.toInt() ?: 1
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        1
                                    }

                                    mListIndex++

                                    mListViewController?.setLoadMoreData(info.data)
                                }
                            }
                            else -> {
                                // Lets the controller show its load-more failure state.
                                mListViewController?.setLoadMoreFail()
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        mListViewController?.setLoadMoreFail()
                    }

                })
    }

    /**
     * Same onCheckLogin answer as RechargeActivity.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }

}
