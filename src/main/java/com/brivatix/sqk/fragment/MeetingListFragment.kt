/*
 * Shows the user's meetings as a pull-to-refresh, load-more list and opens a meeting when a row is
 * tapped. onViewCreated wires a ListViewController to the layout's refresh view, its recycler view
 * and the adapter, and the fragment itself serves as that controller's refresh and load-more
 * listener. Both listeners request a page through RetrofitManager using mListIndex, which
 * onRefresh resets to 1 and each successful answer with data moves past the page the server
 * reports. A RefreshMeetingListEvent reruns the refresh. A tap checks meeting support and camera
 * and microphone permission before starting MeetingActivity.
 */
package com.brivatix.sqk.fragment

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.brivatix.sqk.R
import com.brivatix.sqk.activity.MeetingActivity
import com.brivatix.sqk.adapter.MyMeetingListAdapter
import com.brivatix.sqk.common.event.RefreshMeetingListEvent
import com.brivatix.sqk.dialog.CommonAlertDialog
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.MeetingInfo
import com.brivatix.sqk.network.bean.MeetingListInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.RequestListParamsBuilder
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.uilibrary.ListViewController
import com.brivatix.sqk.uilibrary.view.EmptyView
import com.brivatix.sqk.uilibrary.view.RefreshView
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import java.util.ArrayList

class MeetingListFragment : BaseFragment(), BaseQuickAdapter.OnItemClickListener, OnRefreshListener,
    BaseQuickAdapter.RequestLoadMoreListener {
    /**
     * Built only in onViewCreated, so it is null before then and every null-safe call on it is
     * skipped; the network callbacks reach the list only through it.
     */
    private var mListViewController: ListViewController<MeetingInfo>? = null
    private val mMyMeetingListAdapter = MyMeetingListAdapter()
    /**
     * Page number the next load-more request asks for; it holds 0 until a refresh sets it.
     */
    private var mListIndex = 0

    init {
        // The adapter is a field of the fragment, so the listener is set once here rather than on
        // each view creation.
        mMyMeetingListAdapter.setOnItemClickListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_meeting_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mListViewController = object : ListViewController<MeetingInfo>(requireContext().applicationContext) {
            override fun onRefreshListener(): OnRefreshListener {
                return this@MeetingListFragment
            }

            override fun onLoadMoreListener(): BaseQuickAdapter.RequestLoadMoreListener {
                return this@MeetingListFragment
            }

            // Null once the view is gone, so an answer that arrives later touches no view.
            override fun onRefreshView(): RefreshView? {
                return view?.findViewById(R.id.refresh_view)
            }

            override fun onRecyclerView(): RecyclerView? {
                return view?.findViewById(R.id.recycler_view)
            }

            override fun onAdapter(): MyMeetingListAdapter {
                return mMyMeetingListAdapter
            }

            override fun onEmptyViewStatus(): EmptyView.EmptyStatus {
                return EmptyView.EmptyStatus.STATUS_NO_MEETING
            }

            override fun onSpanCount(): Int {
                return 1
            }

        }
        // Asks the controller to start a refresh once the views are hooked up, so the first page
        // loads without the user pulling.
        mListViewController?.autoRefresh()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // Reset before the call so the request asks for page 1 whatever earlier loads reached.
        mListIndex = 1
        // Skipped when the fragment has no context; the application context is used for both the
        // request and its parameters.
        context?.applicationContext?.apply {
            RetrofitManager.getMeetingList(this, RequestListParamsBuilder(this).putPage(mListIndex).build())
                .subscribe(object : MyObserver<BaseResponse<MeetingListInfo>>() {
                    override fun onSuccess(t: BaseResponse<MeetingListInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                t.data?.apply {
                                    // The next page is the server's current page plus one: a
                                    // current of "3" gives 4, while a null current or one that is
                                    // not a number falls back to 1 and gives 2.
                                    mListIndex = try {
                                        this.current?.toInt() ?: 1
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        1
                                    }
                                    ++mListIndex
                                    mListViewController?.setRefreshData(this.data)
                                }
                            }
                            else -> {
                                // A non-success status is handled like a network failure and ends
                                // the refresh as failed.
                                mListViewController?.setRefreshFail()
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        mListViewController?.setRefreshFail()
                    }
                })
        }
    }

    override fun onLoadMoreRequested() {
        context?.applicationContext?.apply {
            // Uses the page the last successful answer pointed to; mListIndex is not changed
            // before the call, so a failed load leaves it set to the same page for the next
            // attempt.
            RetrofitManager.getMeetingList(this, RequestListParamsBuilder(this).putPage(mListIndex).build())
                .subscribe(object : MyObserver<BaseResponse<MeetingListInfo>>() {
                    override fun onSuccess(t: BaseResponse<MeetingListInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                t.data?.apply {
                                    // Same arithmetic as in onRefresh, so paging follows the page
                                    // the server says it returned rather than a local count.
                                    mListIndex = try {
                                        this.current?.toInt() ?: 1
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                        1
                                    }
                                    ++mListIndex
                                    mListViewController?.setLoadMoreData(this.data)
                                }
                            }
                            else -> {
                                mListViewController?.setLoadMoreFail()
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        mListViewController?.setLoadMoreFail()
                    }
                })
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Does nothing when the controller has no item at that position.
        mListViewController?.getItem(position)?.apply {
            // Accounts without meeting support get an alert instead of the permission request.
            if (LoginCache.getInstance(requireContext().applicationContext).isSupportMeeting()) {
                // Both camera and microphone must be granted before the meeting screen opens;
                // request code 0 is passed back to the listener.
                XPermissionsManager.checkPermissions(
                    0, arrayListOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ), object : OnRequestPermissionsListener {
                        override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
                            startActivity(Intent(context, MeetingActivity::class.java).apply {
                                // meet_id comes from the tapped MeetingInfo, the receiver of the
                                // outer apply, and the meeting is always opened with the anchor
                                // flag set to true.
                                putExtra(MeetingActivity.KEY_ID, meet_id)
                                putExtra(MeetingActivity.KEY_IS_ANCHOR, true)
                            })
                        }

                        override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: ArrayList<String>) {
                        }
                    })
            } else {
                CommonAlertDialog.showCommonAlertDialog(
                    requireContext(),
                    R.drawable.vertical_pic_hint_limits,
                    R.string.prompt_permission
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: RefreshMeetingListEvent) {
        // The onCreate/onDestroy registration lets the event arrive while no view exists; it is
        // then skipped, since onViewCreated loads page 1 anew.
        view?.findViewById<RefreshView>(R.id.refresh_view)?.let { onRefresh(it) }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate; without it the default EventBus would keep
        // holding and calling a destroyed fragment.
        EventBus.getDefault().unregister(this)
    }
}
