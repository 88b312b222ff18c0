/*
 * Lists the user's live sessions with pull-to-refresh and paged loading. A ListViewController is
 * built in onViewCreated from the refresh view, the recycler view and the shared adapter, and its
 * refresh and load-more callbacks point back to this fragment. onRefresh asks for page 1 and
 * onLoadMoreRequested asks for page mListIndex; after a successful answer, each sets mListIndex to
 * one past the page number the server reports. Tapping a row checks the cached balance, user type
 * and camera and audio permissions before it opens a recording screen chosen by display mode, and
 * tapping a child view opens the details screen. EventBus events reload page 1, and a delete event
 * removes the row first.
 */
package com.brivatix.sqk.fragment

import android.Manifest.permission.CAMERA
import android.Manifest.permission.RECORD_AUDIO
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivatix.sqk.R
import com.brivatix.sqk.activity.LiveDetailsActivity
import com.brivatix.sqk.activity.RecorderActivity
import com.brivatix.sqk.activity.ScreenRecordActivity
import com.brivatix.sqk.adapter.MyLiveListAdapter
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.event.DeleteLiveEvent
import com.brivatix.sqk.common.event.RefreshLiveListEvent
import com.brivatix.sqk.common.event.UpdateLiveEvent
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.AccountInfo
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.LiveListInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveStatus
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.RequestListParamsBuilder
import com.brivatix.sqk.network.cache.DataCache
import com.brivatix.sqk.uilibrary.ListViewController
import com.brivatix.sqk.uilibrary.view.EmptyView
import com.brivatix.sqk.uilibrary.view.RefreshView
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_live_list.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiveListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener,
    OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener,
    BaseQuickAdapter.OnItemChildClickListener {

    /**
     * Assigned in onViewCreated and null before that, so every use goes through a safe call.
     */
    private var mListViewController: ListViewController<LiveInfo>? = null
    /**
     * Next page to ask for. onRefresh resets it to 1, and each successful answer sets it to the
     * server's current page plus one, so current "3" makes it 4.
     */
    private var mListIndex = 0
    /**
     * Made once per fragment instance and kept when the view is rebuilt, which is why its
     * listeners are attached in init rather than per view.
     */
    private val mMyLiveListAdapter: MyLiveListAdapter = MyLiveListAdapter()

    /**
     * Runs at construction, so the click listeners are attached once for the fragment's whole
     * life.
     */
    init {
        mMyLiveListAdapter.setOnItemClickListener(this)
        mMyLiveListAdapter.onItemChildClickListener = this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate and unregistered in onDestroy; an event arriving while the view is
        // gone refreshes nothing, since onViewCreated loads page 1 anew.
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_live_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new controller is built for each created view and replaces any earlier one.
        mListViewController =
            object : ListViewController<LiveInfo>(requireContext().applicationContext) {
                override fun onRefreshListener(): OnRefreshListener {
                    return this@LiveListFragment
                }

                override fun onLoadMoreListener(): BaseQuickAdapter.RequestLoadMoreListener {
                    return this@LiveListFragment
                }

                // Null once the view is gone, so an answer that arrives later touches no view.
                override fun onRefreshView(): RefreshView? {
                    return view?.refresh_view
                }

                override fun onRecyclerView(): RecyclerView? {
                    return view?.recycler_view
                }

                override fun onAdapter(): MyLiveListAdapter {
                    return mMyLiveListAdapter
                }

                override fun onEmptyViewStatus(): EmptyView.EmptyStatus {
                    return EmptyView.EmptyStatus.STATUS_NO_LIVE
                }

                override fun onSpanCount(): Int {
                    return 1
                }

            }
        // Asks the controller to start a refresh as soon as it is wired up, so the list loads on
        // every view creation.
        mListViewController?.autoRefresh()
    }

    /**
     * Does nothing when no item exists at the position. Only LIVING, FORESHOW and OFFLINE rows can
     * be opened, and any other status shows the live-ended toast.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item: LiveInfo? = mListViewController?.getItem(position)
        if (item != null) {
            when (item.status) {
                LiveStatus.LIVING, LiveStatus.FORESHOW, LiveStatus.OFFLINE -> {
                    val accountInfo: AccountInfo? =
                        DataCache.getInstance(requireContext().applicationContext).accountInfo
                    // With no cached account, balance becomes 0.0 and userType becomes "1", which
                    // fails the check below and shows the balance prompt. A balance of 0.0 with
                    // userType "2" passes, and a balance of 5.0 passes with any type.
                    val balance: Double = accountInfo?.getBalance() ?: 0.0
                    val userType: String = accountInfo?.userType ?: "1"
                    Logger.d("balance = " + accountInfo?.getBalance() + "  userType = " + accountInfo?.userType);
                    //余额不足且userType不为2时不能直播
                    if (balance > 0 || userType == "2") {
                        //权限检测
                        val permissionList = ArrayList<String>()
                        permissionList.add(CAMERA)
                        permissionList.add(RECORD_AUDIO)
                        // Checks CAMERA and RECORD_AUDIO under request code 100. Only the
                        // authorized callback starts a screen, and each screen gets the row's vid
                        // and displayMode.
                        XPermissionsManager.checkPermissions(
                            100, permissionList,
                            object : OnRequestPermissionsListener {
                                override fun onPermissionsAuthorized(
                                    requestCode: Int,
                                    permissions: ArrayList<String>
                                ) {
                                    // Forced portrait or landscape goes to the screen-recording
                                    // activity, and every other display mode goes to the camera
                                    // recorder.
                                    when (item.displayMode) {
                                        //如果是强制横竖屏直播，则进入ScreenRecordActivity
                                        DisplayMode.SCREEN_ORIENTATION_PORTRAIT, DisplayMode.SCREEN_ORIENTATION_LANDSCAPE -> {
                                            Logger.d("onItemClick 录屏直播")
                                            ScreenRecordActivity.startActivity(
                                                requireContext(),
                                                item.vid,
                                                item.displayMode
                                            )
                                        }
                                        //其他情况，则进入RecorderActivity
                                        else -> {
                                            Logger.d("onItemClick 摄像头直播")
                                            RecorderActivity.startActivity(
                                                requireContext(),
                                                item.vid,
                                                item.displayMode
                                            )
                                        }
                                    }
                                }

                                // The user stays on the list with no message when permission is
                                // refused.
                                override fun onPermissionsNoAuthorization(
                                    requestCode: Int,
                                    lacksPermissions: ArrayList<String>
                                ) {
                                    //获取权限失败
                                }
                            })
                    } else {
                        FastToast.show(context, getString(R.string.prompt_balance))
                    }
                }
                else -> {
                    FastToast.show(context, getString(R.string.toast_live_end))
                }
            }
        }
    }

    /**
     * Opens details with the whole LiveInfo whatever its status, unlike a row tap.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        val item: LiveInfo? = mListViewController?.getItem(position)
        if (item != null) {
            LiveDetailsActivity.startActivity(requireContext(), item)
        }
    }

    /**
     * mListIndex is reset to 1 before the context check, so the reset happens even when the
     * fragment is detached and no request is made.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        mListIndex = 1
        if (context?.applicationContext == null) {
            return;
        }
        // Always asks for page 1, whatever mListIndex held before.
        RetrofitManager.getLiveList(
            context!!.applicationContext,
            RequestListParamsBuilder(context!!.applicationContext)
                .putPage(1)
                .build()
        )
            .subscribe(object : MyObserver<BaseResponse<LiveListInfo>>() {
                override fun onSuccess(t: BaseResponse<LiveListInfo>) {
                    when (t.status) {
                        ResponseStatus.SUCCESS -> {
                            val result: LiveListInfo? = t.data
                            // On SUCCESS with null data, neither refresh data nor failure is
                            // passed to the controller.
                            if (result != null) {
                                // A null current gives 1, and a current that fails toInt is caught
                                // and also gives 1. After the increment, the next load-more asks
                                // for page 2.
                                mListIndex =
                                    try {
                                        result.current?.toInt() ?: 1
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        1
                                    }
                                mListIndex++
                                mListViewController?.setRefreshData(result.data)
                            }
                        }
                        else -> {
                            // Any status other than SUCCESS is reported as a failed refresh, the
                            // same as a network error in onFail.
                            mListViewController?.setRefreshFail()
                        }
                    }
                }

                override fun onFail(e: Throwable) {
                    mListViewController?.setRefreshFail()
                }
            })
    }

    /**
     * mListIndex only advances when an answer arrives, so a second request sent before then asks
     * for the same page again.
     */
    override fun onLoadMoreRequested() {
        if (context?.applicationContext == null) {
            return;
        }
        // Sends the page number that the last successful answer set.
        RetrofitManager.getLiveList(
            context!!.applicationContext,
            RequestListParamsBuilder(context!!.applicationContext)
                .putPage(mListIndex)
                .build()
        )
            .subscribe(
                object : MyObserver<BaseResponse<LiveListInfo>>() {
                    override fun onSuccess(t: BaseResponse<LiveListInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                val result: LiveListInfo? = t.data
                                if (result != null) {
                                    // Current "4" makes the next request page 5. A missing or
                                    // unparsable current falls back to 1, so the next request
                                    // becomes page 2.
                                    mListIndex =
                                        try {
                                            result.current?.toInt() ?: 1
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                            1
                                        }
                                    mListIndex++
                                    mListViewController?.setLoadMoreData(result.data)
                                }
                            }
                            else -> {
                                // A non-SUCCESS status and a network error in onFail both report a
                                // load-more failure to the controller.
                                mListViewController?.setLoadMoreFail()
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        mListViewController?.setLoadMoreFail()
                    }
                })
    }

    /**
     * Delivered on the main thread. It reloads page 1 only while the view and its refresh_view
     * exist.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshLiveListEvent(event: RefreshLiveListEvent) {
        view?.refresh_view?.let { onRefresh(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateLiveEvent(event: UpdateLiveEvent) {
        view?.refresh_view?.let { onRefresh(it) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeleteLiveEvent(event: DeleteLiveEvent) {
        // Drops the row with this vid from the adapter right away, then reloads page 1 so the list
        // matches the server.
        mMyLiveListAdapter.removeItem(event.vid)
        view?.refresh_view?.let { onRefresh(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate, so the fragment gets no events after it is
        // destroyed.
        EventBus.getDefault().unregister(this)
    }
}
