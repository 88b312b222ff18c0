/*
 * Runs one video meeting screen: it reads the meeting id and role flags from the intent, builds a
 * MeetingManager for RTC, previews local video in the big container and lists other participants
 * as tiles in a RecyclerView. RTC callbacks arrive through mRtcEventListener and are posted to the
 * UI thread, where they edit mConvertionerModelList, the adapter's data, and
 * mCurConventionerModel, the model shown in the big view. Tapping a tile swaps its fields with
 * that big-view model. The meeting button toggles between join and leave and reports both to the
 * server through RetrofitManager; LEAVE and END requests finish the activity from their onFinish
 * callbacks. A partial wake lock is held from onCreate until onDestroy.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.os.Bundle
import android.os.PowerManager
import android.text.TextUtils
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.brivatix.sqk.R
import com.brivatix.sqk.adapter.MeetingViewListAdapter
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.manger.MeetingManager
import com.brivatix.sqk.model.ConventionerModel
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.UserInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.MeetAction
import com.brivatix.sqk.network.bean.enums.MeetStatus
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.MeetingParamsBuilder
import com.brivatix.sqk.network.cache.LoginCache
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.utils.Utils
import io.agora.rtc.IRtcEngineEventHandler
import kotlinx.android.synthetic.main.activity_meeting.*

class MeetingActivity : BaseActivity(), View.OnClickListener {


    // Intent extra keys read in onCreate and initView; KEY_ID is required, while the others fall
    // back to anchor true, visitor false and uid 0.
    companion object {
        val KEY_ID = "key_id"
        val KEY_IS_ANCHOR = "key_is_anchor" //是不是主持人
        val KEY_IS_VISITOR = "key_is_visitor" //是不是游客
        val KEY_UID = "key_uid"  //用户uid
        val KEY_AVATAR = "key_avatar"  //头像
        val KEY_NICKNAME = "key_nickname"  //用户昵称
        val TAG = MeetingActivity::class.java.simpleName
    }


    //会议id
    private var mId: String = ""

    //是否主持人
    private var mIsAnchor = true

    private var mIsVisitor = false

    //当前用户id
    private var mUid: Int = 0

    // True from a join tap until the next leave tap; it picks which branch startMeeting takes and
    // whether back sends LEAVE.
    private var mIsMeeting = false

    private var mWakeLock: PowerManager.WakeLock? = null //灭屏时保持CPU运行的wakeLock

    // Set only by a SUCCESS reply to setMeetingStatus, for START or END. START is sent only while
    // it is false, and END only once it is true.
    private var mIsStatusSetted = false  //是否设置过会议状态

    // Created in initView and destroyed in onDestroy; the adapter receives it with !!, so it must
    // exist before the adapter is built.
    var mMeetingManager: MeetingManager? = null

    // The adapter holds this same list, so changes here must be followed by notifyDataSetChanged.
    // It holds every participant except the one in the big view; after a swap, the local user's
    // model can sit here with isSelf true.
    var mConvertionerModelList = mutableListOf<ConventionerModel>()

    var mMeetingViewListAdapter: MeetingViewListAdapter? = null

    // Model for whoever fills flBigContainer. Swaps copy fields into it rather than replacing it,
    // so only onUserOffline assigns a new object.
    var mCurConventionerModel = ConventionerModel(0, true)


    // The id check comes before setContentView, so an empty id finishes the activity without
    // inflating views or starting RTC.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing extra becomes "", which the check below rejects.
        mId = intent.getStringExtra(KEY_ID) ?: ""
        mIsAnchor = intent.getBooleanExtra(KEY_IS_ANCHOR, true)
        mIsVisitor = intent.getBooleanExtra(KEY_IS_VISITOR, false)

        if (TextUtils.isEmpty(mId)) {
            FastToast.show(applicationContext, "ID不能为空！")
            finish()
            return
        }

        // 全屏并保持屏幕常亮
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // FLAG_KEEP_SCREEN_ON keeps the display on while the window shows; the wake lock below
        // keeps the CPU running if the screen still turns off.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        setContentView(R.layout.activity_meeting)

        // 灭屏时保持CPU运行
        acquireWakeLock()

        // initView reaches views through synthetic properties, so it must run after
        // setContentView.
        initView()

        getVideoInfo(mId)
    }


    // 在这里初始化视图
    private fun initView() {
        // Identity for the big view: a nonzero KEY_UID extra means the intent supplies uid, avatar
        // and nickname. With 0, the login cache supplies them, and they stay null when no user is
        // cached.
        val userInfo = UserInfo()
        mUid = intent.getIntExtra(KEY_UID, 0)
        if (mUid == 0) {
            userInfo.uid = LoginCache.getInstance(applicationContext).userInfo?.uid
            userInfo.avatar = LoginCache.getInstance(applicationContext).userInfo?.avatar
            userInfo.nickname = LoginCache.getInstance(applicationContext).userInfo?.nickname
        } else {
            userInfo.uid = mUid.toString()
            userInfo.avatar = intent.getStringExtra(KEY_AVATAR)
            userInfo.nickname = intent.getStringExtra(KEY_NICKNAME)
        }
        mCurConventionerModel.mUserInfo = userInfo
        mCurConventionerModel.hasVideo = true

        // The engine is initialised and the listener attached before any joinChannel, so no join
        // event can reach a missing listener.
        mMeetingManager = MeetingManager()
        mMeetingManager?.initRtcEngine()
        mMeetingManager?.mRtcEventListener = mRtcEventListener

        mMeetingManager?.setUpLocalVideo(flBigContainer, false)
        mMeetingManager?.mRtcEngine?.startPreview()

        tvMeetingId.text = getString(R.string.format_meeting_id, mId)

        ivBack.setOnClickListener(this)
        tvCopy.setOnClickListener(this)
        tvMeeting.setOnClickListener(this)

        // Tile tap: render the tapped participant in the big container, then swap every field
        // between the tapped model and mCurConventionerModel. Example: the big view holds self uid
        // 5 and the user taps tile uid 7. The container then shows remote 7, mCurConventionerModel
        // becomes uid 7, and the tile now carries uid 5 with isSelf true. Object identities stay
        // put, so the list needs no edit.
        mMeetingViewListAdapter = MeetingViewListAdapter(
            mMeetingManager!!,
            mConvertionerModelList
        ) {
            // The render source is chosen from the tapped model's fields before the swap
            // overwrites them.
            if (it.isSelf) {
                mMeetingManager?.setUpLocalVideo(flBigContainer, false)
            } else {
                mMeetingManager?.setupRemoteVideo(it.uid, flBigContainer, false)
            }

            // The overlay follows the incoming participant's video state.
            setCloseCameraBgShowStatus(it.hasVideo)

            Logger.d(MeetingActivity::class.java, it.toString())
            // The tapped values are saved first, because the next block overwrites them with the
            // big view's values.
            val uid = it.uid
            val hasSelf = it.isSelf
            val hasVoice = it.hasVoice
            val userInfo = it.mUserInfo
            val hasVideo = it.hasVideo
            it.uid = mCurConventionerModel.uid
            it.isSelf = mCurConventionerModel.isSelf
            it.hasVoice = mCurConventionerModel.hasVoice
            it.mUserInfo = mCurConventionerModel.mUserInfo
            it.hasVideo = mCurConventionerModel.hasVideo

            mCurConventionerModel.uid = uid
            mCurConventionerModel.isSelf = hasSelf
            mCurConventionerModel.hasVoice = hasVoice
            mCurConventionerModel.mUserInfo = userInfo
            mCurConventionerModel.hasVideo = hasVideo

            // The whole list is redrawn, because the tapped tile now shows the previous big-view
            // user.
            mMeetingViewListAdapter?.notifyDataSetChanged()

        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = mMeetingViewListAdapter
        val dividerItemDecoration =
            DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        val drawable = resources.getDrawable(R.drawable.shape_meeting_item_decoration)
        dividerItemDecoration.setDrawable(drawable)
        recyclerView.addItemDecoration(dividerItemDecoration)

        // All four toggles share one listener, which dispatches on the view that changed.
        liveSwitchFlash.setOnCheckedChangeListener(mOnCheckedChangeListener)
        liveSwitchCameraCb.setOnCheckedChangeListener(mOnCheckedChangeListener)
        liveMuteCb.setOnCheckedChangeListener(mOnCheckedChangeListener)
        liveCamera.setOnCheckedChangeListener(mOnCheckedChangeListener)
    }

    // The overlay is hidden while the big-view participant has video and shown otherwise.
    fun setCloseCameraBgShowStatus(hasVideo: Boolean) {
        if (hasVideo) {
            llCloseCamera.visibility = View.GONE
        } else {
            llCloseCamera.visibility = View.VISIBLE
        }
    }

    override fun onCheckLogin(): Boolean {
        return false
    }

    // Handles the three views registered in initView.
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> finish()
            R.id.tvCopy -> Utils.copyToClipboard(applicationContext, mId)
            R.id.tvMeeting -> startMeeting()
        }
    }

    // 开始进行会议
    private fun startMeeting() {

        // The uid comes from the login cache, or is "" when no user is cached, as for a visitor.
        val uid = LoginCache.getInstance(applicationContext).userInfo?.uid ?: ""

        // Leave path: drop the RTC channel first, then send END if this anchor started the
        // meeting, then send LEAVE, whose onFinish finishes the activity.
        if (mIsMeeting) { // stop and leave
            mIsMeeting = false
            mMeetingManager?.leaveChannel()

            // meeting button
            tvMeeting.isSelected = false

            // A主播结束会议
            if (mIsStatusSetted && mIsAnchor) {
                setMeetingStatus(mId, MeetStatus.END, uid)
            }

            // 离开会议
            joinOrExitMeeting(mId, MeetAction.LEAVE, uid)

        } else { // setup video config and join
            // A主播开始会议
            if (!mIsStatusSetted && mIsAnchor) {
                // The flag check means START goes out at most once per successful start.
                setMeetingStatus(mId, MeetStatus.START, uid)
            }

            // 加入会议
            joinOrExitMeeting(mId, MeetAction.JOIN, uid)

            // The JOIN request above is already sent before the RTC channel is joined below.
            mIsMeeting = true

            // meeting button
            tvMeeting.isSelected = true
            if (mIsAnchor) {
                tvMeeting.text = getString(R.string.button_text_end_meeting)
            } else {
                tvMeeting.text = getString(R.string.button_text_exit_meeting)
            }

            // meeting config
            liveCamera.isEnabled = true

            // With neither a cached uid nor an intent uid there is no identity to join with, so
            // the screen closes. joinOrExitMeeting has already skipped its request in this case.
            if (TextUtils.isEmpty(uid)) {
                if (mUid == 0) {
                    finish()
                    Logger.e(MeetingActivity::class.java, "mUid is null!!")
                    return
                }
            }
            // The channel uid is the cached uid parsed with toInt, or mUid when the cache is
            // empty. For example, "1024" gives 1024, while "" with mUid 55 gives 55. A non-numeric
            // cached uid makes toInt throw NumberFormatException.
            mMeetingManager?.joinChannel(mId, if (TextUtils.isEmpty(uid)) mUid else uid.toInt())
        }
    }

    // 通知服务端加入或离开会议
    private fun joinOrExitMeeting(meet_id: String, meetAction: MeetAction, uid: String) {
        // This local shadows the uid parameter. The cached login uid is sent, or, for a visitor,
        // the uid from the intent.
        val uid = LoginCache.getInstance(applicationContext).userInfo?.uid ?: ""
        // With no identity nothing is sent, so for LEAVE this path never reaches the onFinish that
        // finishes the activity.
        if (TextUtils.isEmpty(uid)) {
            if (mUid == 0) {
                Logger.d(TAG, "visitor join or exit meeting")
                return
            }
        }

        // The params carry the meeting id, the resolved uid and the action; the reply body is
        // ignored.
        RetrofitManager.joinOrLeaveMeeting(
            applicationContext,
            MeetingParamsBuilder(applicationContext).putMeetId(meet_id).putUid(if (TextUtils.isEmpty(uid)) mUid.toString() else uid)
                .putMeetAction(meetAction).build()
        )
            .subscribe(object : MyObserver<BaseResponse<Any>>() {
                override fun onSuccess(baseResponse: BaseResponse<Any>) {
                }

                override fun onFail(e: Throwable) {
                }


                // Only LEAVE closes the screen, after the request ends; JOIN keeps it open.
                override fun onFinish() {
                    super.onFinish()
                    if (meetAction == MeetAction.LEAVE) {
                        FastToast.show(applicationContext, "结束会议，直接退出。")
                        finish()
                    }
                }
            })

    }


    // 主持人设置会议状态
    private fun setMeetingStatus(meet_id: String, meetStatus: MeetStatus, uid: String) {

        // Unlike the other requests, this observer receives mLoading from BaseActivity.
        RetrofitManager.startOrFinishMeeting(
            applicationContext,
            MeetingParamsBuilder(applicationContext).putMeetId(meet_id).putUid(uid)
                .putMeetStatus(meetStatus).build()
        )
            .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                // A SUCCESS reply sets mIsStatusSetted for START and END alike; any other status
                // shows the server's errorStr.
                override fun onSuccess(response: BaseResponse<Any>) {
                    when (response.status) {
                        ResponseStatus.SUCCESS -> {
                            mIsStatusSetted = true
                        }
                        else -> FastToast.show(applicationContext, response.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                }

                override fun onFinish() {
                    super.onFinish()
                    // END closes the screen from onFinish.
                    if (meetStatus == MeetStatus.END) {
                        finish()
                    }
                }
            })
    }

    private fun getVideoInfo(meet_id: String) {
    }

    // Fetches a remote participant's profile by uid and attaches it to the big-view model or an
    // existing tile, or else adds a new tile.
    fun getUerInfo(uid: String) {
        RetrofitManager.getUserInfo(
            applicationContext,
            MeetingParamsBuilder(applicationContext)
                .putUid(uid)
                .build()
        )
            .subscribe(object : MyObserver<BaseResponse<UserInfo>>() {
                override fun onSuccess(response: BaseResponse<UserInfo>) {

                    when (response.status) {
                        ResponseStatus.SUCCESS -> {
                            // The uid string is parsed with toInt for each comparison; a null data
                            // field leaves the lists untouched.
                            response.data?.let {
                                val convertionerModel =
                                    mConvertionerModelList.find {
                                        it.uid == uid.toInt()
                                    }
                                // A user swapped into the big view is not in the list; the reply
                                // fills in the big view's model instead of adding a tile.
                                if (mCurConventionerModel.uid == uid.toInt()) {
                                    mCurConventionerModel.mUserInfo = it
                                } else if (convertionerModel == null) {
                                    mConvertionerModelList.add(
                                        ConventionerModel(
                                            uid.toInt(),
                                            false,
                                            it,
                                            true
                                        )
                                    )
                                    // Whichever of this reply and onFirstRemoteVideoDecoded comes
                                    // first adds the tile; the other finds it by uid and only
                                    // updates it, so no duplicate appears.
                                    mMeetingViewListAdapter?.notifyDataSetChanged()
                                } else {
                                    convertionerModel.mUserInfo = it
                                    mMeetingViewListAdapter?.notifyDataSetChanged()
                                }

                            }

                        }
                        else -> FastToast.show(applicationContext, response.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                }
            })

    }


    // Same merge as getUerInfo but against getMeetingUserInfo; onUserJoin calls it for ten-digit
    // uids.
    fun getVisitorInfo(uid: String) {
        RetrofitManager.getMeetingUserInfo(
            applicationContext,
            MeetingParamsBuilder(applicationContext)
                .putUid(uid)
                .build()
        )
            .subscribe(object : MyObserver<BaseResponse<UserInfo>>() {
                override fun onSuccess(response: BaseResponse<UserInfo>) {

                    when (response.status) {
                        ResponseStatus.SUCCESS -> {
                            response.data?.let {
                                val convertionerModel =
                                    mConvertionerModelList.find {
                                        it.uid == uid.toInt()
                                    }
                                // A user swapped into the big view is not in the list; the reply
                                // fills in the big view's model instead of adding a tile.
                                if (mCurConventionerModel.uid == uid.toInt()) {
                                    mCurConventionerModel.mUserInfo = it
                                } else if (convertionerModel == null) {
                                    mConvertionerModelList.add(
                                        ConventionerModel(
                                            uid.toInt(),
                                            false,
                                            it,
                                            true
                                        )
                                    )
                                    mMeetingViewListAdapter?.notifyDataSetChanged()
                                } else {
                                    convertionerModel.mUserInfo = it
                                    mMeetingViewListAdapter?.notifyDataSetChanged()
                                }

                            }
                        }
                        else -> FastToast.show(applicationContext, response.errorStr)
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                }
            })
    }


    // 获取wakeLock，灭屏时保持CPU运行
    private fun acquireWakeLock() {
        // The lock is created once and acquired only when not already held, so repeated calls do
        // not stack acquisitions.
        if (mWakeLock == null) {
            val pm: PowerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
            mWakeLock = pm.newWakeLock(
                PowerManager.PARTIAL_WAKE_LOCK or PowerManager.ON_AFTER_RELEASE,
                MeetingManager::class.java.simpleName
            )
        }
        if (mWakeLock != null && !mWakeLock!!.isHeld) {
            mWakeLock!!.acquire()
        }
    }

    // 释放wakeLock
    private fun releaseWakeLock() {
        // Nulling the field makes a later acquireWakeLock build a fresh lock.
        mWakeLock?.release()
        mWakeLock = null
    }

    // Releases the CPU lock and tears down the RTC manager; no LEAVE request is sent from here.
    override fun onDestroy() {
        super.onDestroy()

        releaseWakeLock()
        mMeetingManager?.destroy()
    }

    // Back first tells the server: an anchor who started the meeting sends END and LEAVE, and a
    // joined participant sends LEAVE. Those requests finish the activity from their callbacks, and
    // leaveChannel is not called here. In every other case back behaves normally.
    override fun onBackPressed() {

        val uid = LoginCache.getInstance(applicationContext).userInfo?.uid ?: ""
        if (mIsStatusSetted && mIsAnchor) { // 如果是主播身份，点击返回，先结束会议，再关闭
            setMeetingStatus(mId, MeetStatus.END, uid)
            joinOrExitMeeting(mId, MeetAction.LEAVE, uid)
        } else if (mIsMeeting && !mIsAnchor) { // 如果是普通用户在会议中，也要先退出直播间
            joinOrExitMeeting(mId, MeetAction.LEAVE, uid)
        } else {
            super.onBackPressed()
        }
    }

    // liveCamera checked means video on, so it is negated for muteVideo. liveMuteCb checked means
    // muted. Switching camera flips on any change, whatever isChecked is.
    private val mOnCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView) {
            liveCamera -> mMeetingManager?.muteVideo(!isChecked)
            liveMuteCb -> mMeetingManager?.muteAudio(isChecked)
            liveSwitchCameraCb -> mMeetingManager?.switchCamera()
            liveSwitchFlash -> {
            }
        }
    }

    // Every callback runs its work through runOnUiThread, so list, model and view changes happen
    // on the main thread.
    private val mRtcEventListener = object : MeetingManager.RtcEventListener {

        // The first frame from an unknown uid outside the big view adds a tile with no user info.
        // For the big-view uid it marks video on and hides the overlay. A known tile is only
        // flagged and is not redrawn until the next notify.
        override fun onFirstRemoteVideoDecoded(uid: Int, width: Int, height: Int, elapsed: Int) {
            runOnUiThread {

                val convertionerModel = mConvertionerModelList.find { it.uid == uid }
                if (convertionerModel == null && mCurConventionerModel.uid != uid) {
                    mConvertionerModelList.add(
                        ConventionerModel(
                            uid, false, null, true
                        )
                    )
                    mMeetingViewListAdapter?.notifyDataSetChanged()
                } else if (mCurConventionerModel.uid == uid) {
                    mCurConventionerModel.hasVideo = true
                    setCloseCameraBgShowStatus(true)
                } else if (convertionerModel != null) {
                    convertionerModel.hasVideo = true
                }
            }
        }


        // The profile is looked up only for uids with no tile and not in the big view. The lookup
        // is routed by digit count: 1234567890 has ten digits and goes to getVisitorInfo, while
        // 4321 goes to getUerInfo.
        override fun onUserJoin(uid: Int, elapsed: Int) {
            runOnUiThread {
                val convertionerModel = mConvertionerModelList?.find { it.uid == uid }
                if (convertionerModel == null) {
                    if (mCurConventionerModel.uid != uid) {
                        if (uid.toString().length == 10)
                            getVisitorInfo(uid.toString())
                        else
                            getUerInfo(uid.toString())
                    }
                }
            }
        }

        // Every tile is cleared to silent, loud speakers are re-marked, then one redraw follows.
        // The big-view model is never marked here.
        override fun onAudioVolumeIndication(speakers: Array<IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            runOnUiThread {

                mConvertionerModelList?.forEach {
                    it.hasVoice = false
                }
                speakers?.forEach {
                    changeUserSpeakStatus(it)
                }

                mMeetingViewListAdapter?.notifyDataSetChanged()
            }

        }

        // If the big-view user leaves, the self model is taken out of the list and becomes the
        // big-view model with local video rendered there; the departed model is dropped by that
        // replacement. If no self tile exists, nothing changes. Otherwise every tile with that uid
        // is removed.
        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread {

                if (mCurConventionerModel?.uid == uid) {

                    val selfModel = mConvertionerModelList?.find { it.isSelf == true }
                    if (selfModel != null) {

                        setCloseCameraBgShowStatus(true)

                        mConvertionerModelList?.remove(selfModel)

                        mCurConventionerModel = selfModel

                        mMeetingManager?.setUpLocalVideo(flBigContainer, false)
                        mMeetingViewListAdapter?.notifyDataSetChanged()
                    }
                } else {
                    mConvertionerModelList?.removeAll { it.uid == uid }
                    mMeetingViewListAdapter?.notifyDataSetChanged()
                }

            }


        }

        // Sets video state from the mute flag; for the big view the overlay also updates, while
        // tiles are not redrawn here.
        override fun onUserMuteVideo(uid: Int, muted: Boolean) {
            runOnUiThread {
                if (mCurConventionerModel?.uid == uid) {
                    mCurConventionerModel?.hasVideo = !muted
                    setCloseCameraBgShowStatus(!muted)
                } else
                    mConvertionerModelList?.forEach {
                        if (it.uid == uid) {
                            it?.hasVideo = !muted
                        }
                    }
            }
        }

    }

    // 音量大于24的用户标记为正在说话
    fun changeUserSpeakStatus(audioVolumeInfo: IRtcEngineEventHandler.AudioVolumeInfo) {
        // Only list tiles are searched, so the big-view participant is never marked. For example,
        // volume 30 sets hasVoice and volume 24 does not.
        if (audioVolumeInfo.volume > 24) {
            val filter = mConvertionerModelList?.filter { it.uid == audioVolumeInfo?.uid }
            filter?.forEach {
                it.hasVoice = true
            }

        }
    }

}
