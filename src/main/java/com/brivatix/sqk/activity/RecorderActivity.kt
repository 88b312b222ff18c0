/*
 * Runs a live-broadcast screen. It reads a video id and an orientation flag from the launching
 * intent, loads a saved RecordConfig from preferences, and sets up a KSYStreamer camera preview
 * with encoding settings, beauty filters and an optional watermark. It then fetches the live info,
 * whose push URL is handed to the streamer, and joins a chat room whose callbacks fill the message
 * list. The start/stop button first posts a start-live request once while the live is still
 * FORESHOW; after that it flips between startStream and stopStream, both of which go through
 * updateUI so mRecording and the button stay in step. Streamer info and error listeners react
 * through the main handler, some with delayed restarts, and the lifecycle overrides pause, resume
 * and release the streamer.
 */
package com.brivatix.sqk.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CompoundButton

import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import com.brivatix.sqk.R
import com.brivatix.sqk.adapter.RecorderChatAdapter
import com.brivatix.sqk.chat.ChatHelper
import com.brivatix.sqk.chat.IChatHelper
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.db.Preferences
import com.brivatix.sqk.dialog.BaseRecordShareDialog
import com.brivatix.sqk.dialog.BaseRecorderSettingDialog
import com.brivatix.sqk.dialog.CommonAlertDialog
import com.brivatix.sqk.dialog.RecorderSettingDialog
import com.brivatix.sqk.dialog.RecorderSettingPortraitDialog
import com.brivatix.sqk.dialog.RecorderShareDialog
import com.brivatix.sqk.dialog.RecorderSharePortraitDialog
import com.brivatix.sqk.event.UpdateRecordConfigEvent
import com.brivatix.sqk.model.RecordConfig
import com.brivatix.sqk.model.chat.ChatComment
import com.brivatix.sqk.model.chat.ChatVideoInfo
import com.brivatix.sqk.model.chat.IComment
import com.brivatix.sqk.model.chat.SystemMessageEntity
import com.brivatix.sqk.model.gift.GiftEntity
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveStatus
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.LiveParamsBuilder
import com.brivatix.sqk.utils.DialogUtil
import com.brivatix.sqk.utils.Utils
import com.brivatix.sqk.view.ChatInputView
import com.google.gson.Gson
import com.ksyun.media.streamer.capture.CameraCapture
import com.ksyun.media.streamer.capture.camera.CameraTouchHelper
import com.ksyun.media.streamer.filter.imgtex.ImgFilterBase
import com.ksyun.media.streamer.kit.KSYStreamer
import com.ksyun.media.streamer.kit.StreamerConstants
import com.ksyun.media.streamer.logstats.StatsLogReport

import java.io.File
import java.util.LinkedList

import kotlinx.android.synthetic.main.activity_recorder.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

/**
 * Expects the KEY_VID and KEY_IS_PORTRAIT extras that the companion startActivity puts in the
 * intent. Every clickable toolbar view shares this activity as its OnClickListener.
 */
class RecorderActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private val TAG = "RecorderActivity"

        /**
         * Request code passed to requestPermissions in startCameraPreviewWithPermCheck.
         * onRequestPermissionsResult matches it before it restarts the preview.
         */
        private val PERMISSION_REQUEST_CAMERA_AUDIOREC = 0x01

        // 修改水印流程 所需常量
        // 头像裁剪 最终尺寸
        private var HEAD_PORTRAIT_WIDTH = 200
        /**
         * These sizes are passed to Utils.startPhotoZoom when a watermark image is picked or shot.
         */
        private var HEAD_PORTRAIT_HEIGHT = 100
        /**
         * Request code for the crop step. onActivityResult handles it by showing the new
         * watermark.
         */
        private var REQUEST_CODE_RESULT = 100

        private val KEY_VID = "vid"
        //region 启动器
        private val KEY_IS_PORTRAIT = "key_is_portrait"
        /**
         * Animation length in milliseconds for every slide in toggleOpertationbar.
         */
        private val OPERTATION_ANIMATION_DURATION = 200L

        /**
         * A null or empty vid is logged and no activity is launched. The portrait flag is true
         * only for CAMERA_ORIENTATION_PORTRAIT, so every other DisplayMode opens the landscape
         * layout.
         */
        fun startActivity(context: Context, vid: String?,
                          displayMode: DisplayMode) {

            if (TextUtils.isEmpty(vid)) {
                Log.e(TAG, "startActivity: RecorderActivity error ,F vid is null !!!!")
                return
            }

            val intent = Intent(context, RecorderActivity::class.java).apply {
                putExtra(KEY_VID, vid)
                putExtra(KEY_IS_PORTRAIT, DisplayMode.CAMERA_ORIENTATION_PORTRAIT == displayMode)
            }

            context.startActivity(intent)
        }
        //endregion
    }

    /**
     * Falls back to true when the intent carries no orientation extra.
     */
    private var mIsPortrait = true
    private var mVid: String? = null


    private lateinit var mButtonTextStart: String
    /**
     * Both labels are loaded in initData. The publish-failed branch of the error listener compares
     * tvStream's text with mButtonTextStop to tell whether streaming had been started.
     */
    lateinit var mButtonTextStop: String
    private var mChatHelper: ChatHelper? = null
    private var mRecorderSettingDialog: BaseRecorderSettingDialog? = null

    private var mRecorderShareDialog: BaseRecordShareDialog? = null

    /**
     * Backs the chat adapter with the newest message at index 0. Because the layout is reversed,
     * index 0 is drawn at the bottom.
     */
    private val mMsgList = LinkedList<IComment>()
    /**
     * Buffers incoming comments and gifts, newest first, while the user is scrolled away from the
     * newest message. showNewComment moves them into mMsgList.
     */
    private val mMsgUnReadList = LinkedList<IComment>()
    private var mRecorderChatAdapter: RecorderChatAdapter? = null
    /**
     * reverseLayout and stackFromEnd are set in initView. The chat callbacks later switch
     * stackFromEnd depending on how many messages are shown.
     */
    private var mMsgLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    /**
     * Written only by updateUI. While it is true, stopChronometer returns without touching the
     * timer.
     */
    private var mRecording = false//是否正在直播
    /**
     * Set only after the start-live request succeeds, and cleared when it fails. While it is false
     * and the live is FORESHOW, tapping tvStream posts the request instead of streaming.
     */
    private var mHasPostLiveState = false //是否已发送开始直播请求
    /**
     * Created in initData. onDestroy clears its pending callbacks and nulls it, so delayed
     * restarts and the button re-enable cannot run after release.
     */
    var mMainHandler: Handler? = null
    var mStreamer: KSYStreamer? = null
    private var mLiveInfo: LiveInfo? = null
    private var mPreferences: Preferences? = null

    /**
     * Watermark image file. It comes from the saved config in initData or from the pick/crop flow
     * in onActivityResult, and showWaterMark does nothing while it is null.
     */
    private var mLogoPath: File? = null


    // KSY 统计日志输出
    private var mOnLogEventListener: StatsLogReport.OnLogEventListener = object : StatsLogReport.OnLogEventListener {
        // Only logs the statistics text the streamer reports.
        override fun onLogEvent(statsBuffer: StringBuilder) {
            Log.i(TAG, "***onLogEvent : $statsBuffer")
        }

    }

    // KSY Info 回调
    private var mOnInfoListener: KSYStreamer.OnInfoListener = KSYStreamer.OnInfoListener { what, msg1, msg2 ->
        Logger.i("mOnInfoListener  what = $what  msg1 = $msg1  msg2 = $msg2")
        // Both success branches restart tvTime from zero by setting its base to the current
        // elapsedRealtime. OPEN_FILE_SUCCESS also switches the button to the stop label.
        when (what) {
            StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS -> {
                Logger.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS")
                tvTime.base = SystemClock.elapsedRealtime()
                tvTime.start()
            }
            StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE -> Logger.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE")
            StreamerConstants.KSY_STREAMER_OPEN_FILE_SUCCESS -> {
                Logger.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS")
                tvStream.text = mButtonTextStop
                tvStream.isSelected = true
                tvTime.base = SystemClock.elapsedRealtime()
                tvTime.start()
            }
            // The code logs msg1 with an "ms" suffix and warns the user with a toast.
            StreamerConstants.KSY_STREAMER_FRAME_SEND_SLOW -> {
                Logger.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms")
                FastToast.show(applicationContext, "Network not good!")
            }
            // msg1 is divided by 1000 using integer division, so 256000 is logged as 256 and 1500
            // as 1.
            StreamerConstants.KSY_STREAMER_EST_BW_RAISE -> Logger.d(TAG, "BW raise to " + msg1 / 1000 + "kbps")
            StreamerConstants.KSY_STREAMER_EST_BW_DROP -> Logger.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs")
            else -> Logger.d(TAG, "OnInfo: $what msg1: $msg1 msg2: $msg2")
        }
    }

    // KSY 错误回调
    private var mOnErrorListener: KSYStreamer.OnErrorListener = KSYStreamer.OnErrorListener { what, msg1, msg2 ->
        Logger.i("mOnErrorListener  what = $what  msg1 = $msg1  msg2 = $msg2")
        // This first when only logs and shows toasts. Recovery is decided by the second when
        // below, so one error code can pass through both.
        when (what) {
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_EVICTED -> Logger.d(TAG, "KSY_STREAMER_CAMERA_ERROR_EVICTED")
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED -> Logger.d(TAG, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED")
            StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN -> Logger.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN")
            StreamerConstants.KSY_STREAMER_ERROR_AV_ASYNC -> Logger.d(TAG, "KSY_STREAMER_ERROR_AV_ASYNC ${msg1}ms")
            StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED -> Logger.d(TAG, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED")
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED -> Logger.d(TAG, "KSY_STREAMER_CAMERA_ERROR_START_FAILED")
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN -> Logger.d(TAG, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN")
            StreamerConstants.KSY_STREAMER_ERROR_CONNECT_BREAKED -> Logger.d(TAG, "KSY_STREAMER_ERROR_CONNECT_BREAKED")
            StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED -> Logger.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED")
            StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN -> Logger.d(TAG, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN")
            StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED -> Logger.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED")
            StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN -> Logger.d(TAG, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN")
            StreamerConstants.KSY_STREAMER_ERROR_DNS_PARSE_FAILED -> {
                Logger.d(TAG, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED")
                FastToast.show(applicationContext, getString(R.string.prompt_push_url_error))
            }
            StreamerConstants.KSY_STREAMER_ERROR_PUBLISH_FAILED -> {
                // The toast appears only if the button shows the stop label, that is, after
                // streaming was started from this screen.
                if (tvStream.text.toString() == mButtonTextStop) {
                    FastToast.show(applicationContext, getString(R.string.prompt_other_device_push))
                }
                Log.d(TAG, "KSY_STREAMER_ERROR_PUBLISH_FAILED")
            }
            StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED -> {
                FastToast.show(applicationContext, getString(R.string.prompt_push_url_error))
                Logger.d(TAG, "KSY_STREAMER_ERROR_CONNECT_FAILED")
            }
            else -> Logger.d(TAG, "what=$what msg1=$msg1 msg2=$msg2")
        }
        // Branches are matched top to bottom, so the explicit encoder and camera codes are tested
        // before the -4004..-4000 range. Any code that matches no branch falls into the restart
        // logic in else.
        when (what) {
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED -> {
                // The preview is stopped now and restarted through the permission check 5000 ms
                // later.
                mStreamer!!.stopCameraPreview()
                mMainHandler!!.postDelayed({ startCameraPreviewWithPermCheck() }, 5000)
            }
            // Left empty so this code takes no action and does not reach the restart logic in
            // else.
            StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN -> {
            }
            // 停止推流后延时重新调用 startStream 进行重推
            StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED,
            StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN -> {
                stopStream()
                mMainHandler!!.postDelayed({ startStream() }, 3000)
            }
            in -4004..-4000 -> stopStream()
            StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN, StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED, StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED -> {
                // for these error, we could do nothing
            }
            else -> {
                // 开启自动重连时只更新界面，否则延时重推
                if (mStreamer!!.enableAutoRestart) {
                    // initStreamer turns auto restart on, so errors that reach here normally only
                    // reset the button, mRecording and the chronometer, and the streamer retries
                    // by itself.
                    updateUI(false)
                    stopChronometer()
                } else {
                    stopStream()
                    mMainHandler!!.postDelayed({ startStream() }, 3000)
                }
            }
        }
    }

    /**
     * The init calls must keep this order. initData supplies the labels, handler, config and
     * watermark path used later; initView installs the checkbox listener before initStreamer
     * checks liveBeautyCb; initStreamer creates mStreamer before getVideoInfo tries to hand it the
     * push URL.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mVid = intent.getStringExtra(KEY_VID)
        mIsPortrait = intent.getBooleanExtra(KEY_IS_PORTRAIT, true)

        // With no vid the activity closes before any layout, streamer or chat is created.
        if (TextUtils.isEmpty(mVid)) {
            Log.e(TAG, "startActivity: RecorderActivity error , vid is null !!!!")
            finish()
            return
        }
        Log.d(TAG, "onCreate: ")
        // Orientation is locked from the intent flag, and the same flag chooses between the
        // portrait and landscape layouts.
        requestedOrientation = if (mIsPortrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Keeps the display awake for the whole broadcast.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (mIsPortrait) {
            setContentView(R.layout.activity_recorder)
        } else {
            setContentView(R.layout.activity_recorder_land)
        }

        initData()
        initView()
        initStreamer()
        getVideoInfo()
        initChatServer()
    }

    override fun onRestart() {
        super.onRestart()
        Log.d(TAG, "onRestart: ")
    }

    private fun initData() {

        mButtonTextStart = getString(R.string.button_text_start_live)
        mButtonTextStop = getString(R.string.button_text_stop_live)

        // Created on the thread that runs onCreate, so every posted restart runs on the main
        // thread.
        mMainHandler = Handler()
        mRecordConfig = RecordConfig()
        mPreferences = Preferences.getInstance()
        // An empty stored string gives a default RecordConfig. Otherwise Gson rebuilds the saved
        // config from its JSON.
        val configJson = mPreferences!!.getString("KEY_RECORDER_CONFIG", "")
        mRecordConfig = if (TextUtils.isEmpty(configJson) ) RecordConfig() else Gson().fromJson<RecordConfig>(configJson, RecordConfig::class.java)

        // The watermark file is set only when the config holds a non-empty path.
        if (!TextUtils.isEmpty(mRecordConfig!!.watarMarkPath)) {
            mLogoPath = File(mRecordConfig!!.watarMarkPath)
        }
    }

    private fun initView() {
        // All four check boxes share one listener, which tells them apart by identity.
        this.liveSwitchFlash.setOnCheckedChangeListener(mOnCheckedChangeListener)
        this.liveSwitchCameraCb.setOnCheckedChangeListener(mOnCheckedChangeListener)
        this.liveMuteCb.setOnCheckedChangeListener(mOnCheckedChangeListener)
        this.liveBeautyCb.setOnCheckedChangeListener(mOnCheckedChangeListener)

        tvStream.text = mButtonTextStart

        // Hides the input at start, so the chat box appears only after ivChat is tapped.
        chatInputView.onKeyboardHide()

        chatInputView.setOnEventListener(object : ChatInputView.OnEventListener {

            override fun send(content: String) {
                sendMsg(content)
            }

            // Ignores the visible argument and always restores the three views that the ivChat
            // click hid.
            override fun onVisibleChange(visible: Boolean) {
                tvStream.visibility = View.VISIBLE
                ivChat.visibility = View.VISIBLE
                llOperationArea.visibility = View.VISIBLE
            }
        })

        tvStream.setOnClickListener(this)

        ivSetting.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        ivChat.setOnClickListener(this)
        tvNewMsg.setOnClickListener(this)
        ivUnFold.setOnClickListener(this)

        //消息区
        recycyerMsg.layoutManager = mMsgLayoutManager

        // With reverseLayout, adapter position 0 (the newest message) sits at the bottom.
        // smoothScrollToPosition(0) therefore scrolls to the newest message.
        mMsgLayoutManager.reverseLayout = true
        mMsgLayoutManager.stackFromEnd = true
        recycyerMsg.itemAnimator = DefaultItemAnimator()
        //设置Item增加、移除动画
        recycyerMsg.setHasFixedSize(true)
        recycyerMsg.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // The adapter reads mMsgList directly, so every change to that list here is followed by
        // notifyDataSetChanged.
        mRecorderChatAdapter = RecorderChatAdapter(applicationContext, mMsgList)
        recycyerMsg.adapter = mRecorderChatAdapter
    }

    private val mOnCheckedChangeListener: CompoundButton.OnCheckedChangeListener = object : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (buttonView === liveBeautyCb) {
                setBeauty(isChecked)
            } else if (buttonView === liveMuteCb) {
                // Mute follows the checked state directly.
                mStreamer?.setMuteAudio(isChecked)
            } else if (buttonView === liveSwitchCameraCb) {
                // isChecked is ignored, so every change in either direction switches to the other
                // camera.
                onSwitchCamera()
            } else if (buttonView === liveSwitchFlash) {
                onFlashClick(isChecked)
            }
        }
    }

    /**
     * All encoder and preview settings are applied before startCameraPreviewWithPermCheck at the
     * end of this block.
     */
    private fun initStreamer() {
        mStreamer = KSYStreamer(this)
        mStreamer?.let {
            it.previewFps = 15.0f
            it.targetFps = 15.0f
            // mStreamer is already assigned at this point, so the helper configures the same
            // streamer as it.
            setVideoResoutionAndVideoBitrate(mRecordConfig)
            it.videoCodecId = 1
            it.encodeMethod = 3
            it.videoEncodeScene = 0
            it.videoEncodeProfile = 2
            // No rotation in portrait, 90 degrees in landscape.
            it.setRotateDegrees(if (mIsPortrait) 0 else 90)
            it.setDisplayPreview(cameraPreview)
            // Auto restart retries after 3000 ms. The error listener's else branch checks this
            // setting to choose between only updating the UI and stopping, then restarting.
            it.setEnableAutoRestart(true, 3000)
            // 设置前置摄像头镜像
            it.setFrontCameraMirror(true)
            it.setMuteAudio(liveMuteCb.isChecked)
            it.setEnableAudioPreview(true)
            it.setOnInfoListener(mOnInfoListener)
            it.setOnErrorListener(mOnErrorListener)
            it.setOnLogEventListener(mOnLogEventListener)
            it.setCameraFacing(CameraCapture.FACING_FRONT)
            it.setEnableAudioMix(false)
            it.setEnableAudioPreview(false)
            it.setEnableRepeatLastFrame(false)
            // If the box was unchecked, this fires mOnCheckedChangeListener, which already calls
            // setBeauty(true). The explicit call below then applies the same filters again.
            liveBeautyCb.isChecked = true
            setBeauty(true)

            // When a filter fails, the user gets a toast and the filter manager is reset with
            // setFilter(glRender, 0).
            it.imgTexFilterMgt.setOnErrorListener { filter, err ->
                FastToast.show(applicationContext, getString(R.string.prompt_open_beauty))
                it.imgTexFilterMgt.setFilter(it.glRender, 0)
            }

            // Touches on cameraHint go to the camera capture, and the same view draws the touch
            // hints.
            val touchHelper = CameraTouchHelper()
            touchHelper.setCameraCapture(it.cameraCapture)
            cameraHint.setOnTouchListener(touchHelper)
            touchHelper.setCameraHintView(cameraHint)
            // The flash switch is usable only when the current camera reports torch support.
            // onSwitchCamera rechecks this after each switch.
            liveSwitchFlash.isEnabled = it.isTorchSupported

            showWaterMark()
            startCameraPreviewWithPermCheck()
        }
    }

    private fun initChatServer() {
        // The helper gets this vid and mChatCallback. onDestroy shuts it down through
        // chatServerDestroy.
        mChatHelper = ChatHelper(applicationContext, mChatCallback, mVid)
        mChatHelper!!.chatServerInit()
    }

    private val mChatCallback: IChatHelper.ChatCallback = object : IChatHelper.ChatCallback {

        // History is appended after whatever is already in mMsgList, so it ends up above live
        // messages, which enter at index 0.
        override fun onHistoryMessage(list: List<ChatComment>?) {
            // 历史聊天只需要将消息更新到UI即可
            list?.let { mMsgList.addAll(it);mRecorderChatAdapter!!.notifyDataSetChanged() }
        }

        // The threshold counts only shown messages, not buffered ones. With 4 shown, stackFromEnd
        // turns off; once 5 are shown, the next comment turns it back on. It is assigned only when
        // the value actually changes.
        override fun onNewComment(chatComment: ChatComment?) {
            chatComment?.let {

                // 如果未超过5条消息， 那么新消息显示在底部
                if (mMsgList.size < 5) {
                    if (mMsgLayoutManager.stackFromEnd) mMsgLayoutManager.stackFromEnd = false
                } else {
                    if (!mMsgLayoutManager.stackFromEnd) mMsgLayoutManager.stackFromEnd = true
                }

                // The newest message goes to the front of the buffer, matching mMsgList's
                // newest-first order.
                mMsgUnReadList.addFirst(it)

                val firstVisiblePosition = mMsgLayoutManager.findFirstVisibleItemPosition()
                Log.d(TAG, "onNewComment: firstVisiblePosition" + firstVisiblePosition)
                // A position above 0 means the user has scrolled away from the newest message, so
                // only the counter updates. Position 0, or -1 for an empty list, merges the buffer
                // right away.
                if (firstVisiblePosition > 0) {
                    tvNewMsg.visibility = View.VISIBLE
                    // The count is the whole buffer. With three messages waiting, the format
                    // receives "3".
                    tvNewMsg.text = getString(R.string.format_new_msg, "" + mMsgUnReadList.size.toString())
                } else {
                    showNewComment()
                }
            }
        }

        // Gifts follow exactly the same buffering and merge path as comments and go into the same
        // lists.
        override fun onNewGift(giftEntity: GiftEntity?) {
            giftEntity?.let {

                // 如果未超过5条消息， 那么新消息显示在底部
                if (mMsgList.size < 5) {
                    if (mMsgLayoutManager.stackFromEnd) mMsgLayoutManager.stackFromEnd = false
                } else {
                    if (!mMsgLayoutManager.stackFromEnd) mMsgLayoutManager.stackFromEnd = true
                }

                mMsgUnReadList.addFirst(it)

                val firstVisiblePosition = mMsgLayoutManager.findFirstVisibleItemPosition()
                Log.d(TAG, "onNewComment: firstVisiblePosition" + firstVisiblePosition)
                if (firstVisiblePosition > 0) {
                    tvNewMsg.visibility = View.VISIBLE
                    tvNewMsg.text = getString(R.string.format_new_msg, "" + mMsgUnReadList.size.toString())
                } else {
                    showNewComment()
                }
            }
        }

        override fun onInfoUpdate(chatVideoInfo: ChatVideoInfo) {
        }

        override fun onStatusUpdate(status: Int) {
        }

        override fun onSystemMessage(systemMessageEntity: SystemMessageEntity?) {
            // 公告类型 1 或 2，显示对应的提示框
            systemMessageEntity?.run {
                // Only remindtype "1" or "2" opens a dialog, each with its own image. Any other
                // value is ignored.
                when(remindtype){
                    "1"->CommonAlertDialog.showCommonAlertDialog(this@RecorderActivity , R.drawable.vertical_pic_hint_money , remind)
                    "2"-> CommonAlertDialog.showCommonAlertDialog(this@RecorderActivity , R.drawable.vertical_pic_hint_per , remind)
                }
            }
        }

        override fun onWatchingCount(count: Int) {
            // Shows the live watcher count through a format string.
            tvWatcherCount.text = getString(R.string.watch_count_format, "" + count.toString())
        }

        override fun onWatchedCount(count: Int) {

        }

        override fun onConnectError(error: String) {

        }
    }

    /**
     * Enabling applies the filter ids 16, 17 and 18 in that order. Disabling casts null to
     * ImgFilterBase? so the single-filter overload of setFilter is chosen.
     */
    private fun setBeauty(isBeauty: Boolean) {
        mStreamer?.let {
            if (isBeauty) {
                it.imgTexFilterMgt.setFilter(it.glRender, 16)
                it.imgTexFilterMgt.setFilter(it.glRender, 17)
                it.imgTexFilterMgt.setFilter(it.glRender, 18)
            } else {
                it.imgTexFilterMgt.setFilter(null as ImgFilterBase?)
            }
        }
    }

    // 根据配置设置分辨率和编码码率
    private fun setVideoResoutionAndVideoBitrate(config: RecordConfig?) {

        // A null config leaves the current encoder settings unchanged.
        if (config == null) {
            return
        }

        mStreamer?.let {
            // The same video and audio bitrates are applied whatever the quality.
            it.setVideoKBitrate(600, 800, 200)
            it.audioKBitrate = 48
            // Quality 1, 2 and 3 select resolution indexes 0, 1 and 3 for both preview and target.
            // Any other value keeps the previous resolution.
            if (config.quality == 1) {
                it.setPreviewResolution(0)
                it.setTargetResolution(0)
            } else if (config.quality == 2) {
                it.setPreviewResolution(1)
                it.setTargetResolution(1)
            } else if (config.quality == 3) {
                it.setPreviewResolution(3)
                it.setTargetResolution(3)
            }
        }
    }

    /**
     * Torch support is read 1000 ms after the switch. Unchecking the flash box fires the shared
     * listener, which turns the torch off if the box had been checked.
     */
    private fun onSwitchCamera() {
        mStreamer?.let {
            it.switchCamera()
            cameraHint.hideAll()

            // 延时控制
            mMainHandler!!.postDelayed({
                val isSupport: Boolean = it.isTorchSupported
                Logger.d(TAG, "onSwitchCamera: $isSupport")
                liveSwitchFlash.isEnabled = isSupport
                liveSwitchFlash.isChecked = false
            }, 1000)
        }
    }

    //控制闪光灯的开关
    private var mIsFlashOpened = false
    /**
     * The torch follows the checkbox state, on when checked and off when unchecked.
     */
    private fun onFlashClick(isOpen: Boolean) {

        mStreamer?.let {
            it.toggleTorch(isOpen)
        }
    }

    /**
     * The preview starts only when camera and audio are both granted. Below API 23 a refusal just
     * shows a toast; from 23 on, storage read access is requested along with them.
     */
    internal fun startCameraPreviewWithPermCheck() {
        //Android22以前安装应用时已经授权，无需在弹出请求授权的对话框
        val cameraPerm = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
        val audioPerm = ActivityCompat.checkSelfPermission(this,
                Manifest.permission.RECORD_AUDIO)
        if (cameraPerm != PackageManager.PERMISSION_GRANTED || audioPerm != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT < 23) {
                Log.e(TAG, "No CAMERA or AudioRecord permission, please check")
                FastToast.show(this, "No CAMERA or AudioRecord permission, please check")
            } else {
                val permissions = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                ActivityCompat.requestPermissions(this, permissions,
                        PERMISSION_REQUEST_CAMERA_AUDIOREC)
            }
        } else {
            mStreamer!!.startCameraPreview()
        }
    }

    /**
     * Permission state is re-read instead of taken from grantResults, so a refused storage request
     * does not stop the preview.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The answer to the request above: the preview starts once camera and audio are granted;
        // a refusal leaves it off without asking again.
        if (requestCode == PERMISSION_REQUEST_CAMERA_AUDIOREC
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            mStreamer?.startCameraPreview()
        }
    }

    /**
     * Resetting the base to now before stopping leaves the chronometer showing zero. It is skipped
     * while mRecording is true.
     */
    internal fun stopChronometer() {
        if (mRecording) {
            return
        }
        tvTime.base = SystemClock.elapsedRealtime()
        tvTime.stop()
    }

    // 修改设置的回调,功能是重新设置编码码率
    private var mRecordConfig: RecordConfig? = null

    /**
     * Runs on the main thread and reapplies bitrate and resolution from the event's config.
     * mRecordConfig keeps the value loaded in initData.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateRecordConfigEvent) {
        setVideoResoutionAndVideoBitrate(event.mRecordConfig)
    }

    override fun onClick(v: View) {

        when (v.id) {
            R.id.tvNewMsg -> showNewComment()
            R.id.ivBack -> finish()
            R.id.ivSetting -> showSettigDialog()
            R.id.ivShare -> showShareDialog()
            R.id.ivUnFold -> toggleOpertationbar()
            // Opens the chat input and hides the stream button, the chat icon and the operation
            // area until ChatInputView reports a visibility change.
            R.id.ivChat -> {
                chatInputView.onKeyboardShow()
                tvStream.visibility = View.INVISIBLE
                ivChat.visibility = View.INVISIBLE
                llOperationArea.visibility = View.INVISIBLE
            }
            R.id.tvStream -> {
                // On the first tap of a FORESHOW live, only the start-live request is sent. Its
                // success handler calls toggleStreamState itself, and this path skips the 500 ms
                // disable.
                if (mLiveInfo != null && mLiveInfo!!.status == LiveStatus.FORESHOW && !mHasPostLiveState) {
                    postLiveState()
                    return
                }
                // Disabling the button for 500 ms swallows a quick second tap that would stop the
                // stream just started.
                tvStream.isEnabled = false
                mMainHandler?.postDelayed({
                    tvStream.isEnabled = true
                }, 500)
                toggleStreamState()
            }
        }

    }

    private fun toggleOpertationbar() {
        // ivUnFold's selected state records whether the bar is open. Opening slides the four boxes
        // down to 48, 96, 144 and 192 dp, so they sit 48 dp apart; closing returns them all to 0.
        if (!ivUnFold.isSelected) {
            ivUnFold.isSelected = true
            liveBeautyCb.animate().translationY(dip(48).toFloat()).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveMuteCb.animate().translationY(dip(96).toFloat()).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveSwitchCameraCb.animate().translationY(dip(144).toFloat()).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveSwitchFlash.animate().translationY(dip(192).toFloat()).setDuration(OPERTATION_ANIMATION_DURATION).start()
        } else {
            ivUnFold.isSelected = false
            liveBeautyCb.animate().translationY(0f).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveMuteCb.animate().translationY(0F).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveSwitchCameraCb.animate().translationY(0f).setDuration(OPERTATION_ANIMATION_DURATION).start()
            liveSwitchFlash.animate().translationY(0f).setDuration(OPERTATION_ANIMATION_DURATION).start()
        }
    }

    private fun toggleStreamState() {
        // Until getVideoInfo has stored the live info, taps only disable the button briefly and
        // change nothing.
        if (mLiveInfo != null && mStreamer != null) {
            if (mRecording) {
                stopStream()
            } else {
                startStream()
            }
        }
    }

    // 发送开播请求
    private fun postLiveState() {
        // Uses the vid from the fetched live info, not mVid.
        RetrofitManager.startLive(applicationContext, LiveParamsBuilder(applicationContext).putVid(mLiveInfo?.vid).build())
                .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<Any>) {
                        when (t.status) {
                            // mRecording is false here, so toggleStreamState starts the stream.
                            ResponseStatus.SUCCESS -> {
                                mHasPostLiveState = true
                                toggleStreamState()
                            }
                            else -> {
                                mHasPostLiveState = false
                                FastToast.show(applicationContext, t.errorStr)
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        mHasPostLiveState = false
                        FastToast.show(applicationContext, "开始直播异常，请稍后重试。")
                    }
                })
    }

    /**
     * The sender's phone, nickname and avatar come from Preferences. The message is only handed to
     * the chat helper and is not added to the local list here.
     */
    private fun sendMsg(msg: String) {
        //发送消息
        val chatComment = ChatComment()
        chatComment.content = msg
        chatComment.name = mPreferences!!.userPhone
        chatComment.nickname = mPreferences!!.userNickname
        chatComment.logourl = mPreferences!!.userAvatar
        mChatHelper!!.chatSendComment(chatComment)
    }

    /**
     * updateUI runs before the streamer call, so mRecording and the button flip at once instead of
     * waiting for streamer callbacks.
     */
    internal fun startStream() {
        updateUI(true)
        mStreamer?.startStream()
    }

    internal fun stopStream() {
        updateUI(false)
        mStreamer?.stopStream()
    }

    /**
     * mRecording is assigned first, so the stop branch's call to stopChronometer is not skipped by
     * its early return.
     */
    internal fun updateUI(isRecording: Boolean) {
        mRecording = isRecording
        if (isRecording) {
            tvStream.text = mButtonTextStop
            tvStream.isSelected = true
            // Sharing is hidden while streaming and shown again once streaming stops.
            ivShare.visibility = View.INVISIBLE
            llState.visibility = View.VISIBLE
        } else {
            tvStream.text = mButtonTextStart
            tvStream.isSelected = false
            stopChronometer()
            ivShare.visibility = View.VISIBLE
            llState.visibility = View.INVISIBLE
        }
    }

    /**
     * A successful response with data stores mLiveInfo and passes its push URL to the streamer.
     * Null data leaves mLiveInfo null, so toggleStreamState does nothing, and a null URL leaves
     * the streamer without a target.
     */
    private fun getVideoInfo() {
        Logger.i("devtag getVideoInfo()")
        RetrofitManager
                .prepareLive(applicationContext, LiveParamsBuilder(applicationContext).putVid(mVid).build())
                .subscribe(object : MyObserver<BaseResponse<LiveInfo>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<LiveInfo>) {
                        Logger.i("devtag " + "onSuccess")
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                val data = t.data
                                if (data != null) {
                                    mLiveInfo = data
                                    Logger.i("devtag " + "mLiveInfo = $mLiveInfo" + "  mLiveInfo?.pushStreamUrl = " + mLiveInfo?.pushStreamUrl + "  mLiveInfo?.plug_flow_url = " + mLiveInfo?.plug_flow_url)
                                    mLiveInfo?.pushStreamUrl?.let { pushStreamUrl ->
                                        Logger.i("devtag " + "pushStreamUrl = " + data.pushStreamUrl)
                                        mStreamer?.setUrl(pushStreamUrl);
                                    }
                                }
                            }
                            else -> FastToast.show(applicationContext, getString(R.string.load_video_detail_error))
                        }
                    }

                    override fun onFail(e: Throwable) {
                        Logger.i("devtag " + "onFail")
                        e.printStackTrace()
                        FastToast.show(applicationContext, getString(R.string.load_video_detail_error))
                    }
                })
    }

    private fun showSettigDialog() {

        // The dialog is built once, in the current orientation's variant, and reused. Its dismiss
        // listener restores the views hidden below.
        if (mRecorderSettingDialog == null) {
            mRecorderSettingDialog = if (mIsPortrait)
                RecorderSettingPortraitDialog(supportFragmentManager, this, mLiveInfo)
            else
                RecorderSettingDialog(supportFragmentManager, this, mLiveInfo)

            mRecorderSettingDialog?.setOnDismissListener {
                llOperationArea.visibility = View.VISIBLE
                tvStream.visibility = View.VISIBLE
            }
        }

        llOperationArea.visibility = View.INVISIBLE
        tvStream.visibility = View.INVISIBLE

        // The recording state is pushed on every show, since it may have changed since the dialog
        // was built.
        mRecorderSettingDialog?.setPushStreamStatus(mRecording)
        mRecorderSettingDialog?.show()
    }

    private fun showShareDialog() {

        // Built once and reused like the setting dialog, but without any streaming state.
        if (mRecorderShareDialog == null) {
            mRecorderShareDialog = if (mIsPortrait)
                RecorderSharePortraitDialog(this, this, mLiveInfo)
            else
                RecorderShareDialog(this, this, mLiveInfo)

            mRecorderShareDialog?.setOnDismissListener {
                llOperationArea.visibility = View.VISIBLE
                tvStream.visibility = View.VISIBLE
            }
        }

        llOperationArea.visibility = View.INVISIBLE
        tvStream.visibility = View.INVISIBLE

        mRecorderShareDialog!!.show()
    }

    /**
     * Does nothing without mLogoPath. onResume calls this again because onPause hides the
     * watermark.
     */
    protected fun showWaterMark() {
        if (mLogoPath != null) {
            Logger.d(TAG, "showWaterMark: " + mLogoPath!!.absolutePath)
            mStreamer!!.showWaterMarkLogo(mLogoPath!!.absolutePath, 0.75f, 0.04f, 0.2f, 0.0f, 1.0f)
        }
    }

    /**
     * Hides both the logo and the time watermark.
     */
    protected fun hideWaterMark() {
        mStreamer?.hideWaterMarkLogo()
        mStreamer?.hideWaterMarkTime()
    }

    private fun showErrorDialog(message: String) {
        DialogUtil.getOneButtonDialog(this, message, false, false,
                DialogInterface.OnClickListener { dialog, which -> finish() }).show()
    }

    /**
     * Reattaches the preview view that onPause replaced with an offscreen preview, then resumes
     * the streamer and restores the watermark.
     */
    override fun onResume() {
        super.onResume()
        Log.i(TAG, "onResume")
        if (mStreamer != null) {
            mStreamer!!.setDisplayPreview(cameraPreview)
            mStreamer!!.onResume()
            showWaterMark()
            cameraHint.hideAll()
        }
    }

    override fun onPause() {
        super.onPause()
        Log.i(TAG, "onPause")
        if (mStreamer != null) {
            mStreamer!!.onPause()
            // After pausing, the streamer keeps an offscreen preview at the current preview size
            // until onResume reattaches cameraPreview.
            mStreamer!!.setOffscreenPreview(mStreamer!!.previewWidth, mStreamer!!.previewHeight)
            hideWaterMark()
        }
    }

    override fun onDestroy() {
        Log.i(TAG, "onDestroy")
        // Clearing the handler first drops pending restarts, preview retries and the button
        // re-enable before the streamer is released.
        if (mMainHandler != null) {
            mMainHandler!!.removeCallbacksAndMessages(null)
            mMainHandler = null
        }
        if (mStreamer != null) {
            // The log listener is detached before release.
            mStreamer!!.setOnLogEventListener(null)
        }

        mStreamer?.release()
        mChatHelper?.chatServerDestroy()
        super.onDestroy()
    }

    /**
     * Picking from the gallery or the camera leads to a crop through Utils.startPhotoZoom at 200
     * by 100. The crop's own result, REQUEST_CODE_RESULT, shows the watermark.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or crop leaves the watermark as it is.
        if (resultCode == Activity.RESULT_CANCELED) return

        when (requestCode) {
            REQUEST_CODE_IMAGE -> {
                Logger.d(TAG, "onActivityResult: REQUEST_CODE_IMAGE")
                // mLogoPath takes the File returned by startPhotoZoom. A null data intent leaves
                // it unchanged.
                if (data != null)
                    mLogoPath = Utils.startPhotoZoom(this, data.data, HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, REQUEST_CODE_RESULT)
            }
            REQUEST_CODE_CAMERA -> {
                Logger.d(TAG, "onActivityResult: REQUEST_CODE_CAMERA")
                val state = Environment.getExternalStorageState()
                // The shot is read from waterMark.jpg on external storage, and only while that
                // storage is mounted. Otherwise a toast is shown and mLogoPath keeps its previous
                // value.
                if (state == Environment.MEDIA_MOUNTED) {
                    val file = File(Environment.getExternalStorageDirectory(), "waterMark.jpg")
                    mLogoPath = Utils.startPhotoZoom(this, Uri.fromFile(file), HEAD_PORTRAIT_WIDTH, HEAD_PORTRAIT_HEIGHT, REQUEST_CODE_RESULT)
                } else
                    FastToast.show(applicationContext, resources.getString(R.string.prompt_alert_no_sd_card))
            }
            REQUEST_CODE_RESULT -> {
                showWaterMark()
                // The open setting dialog gets the new path so it can show the chosen watermark.
                if (mRecorderSettingDialog != null && mRecorderSettingDialog!!.isShowing()) {
                    mRecorderSettingDialog!!.setWaterMark(mLogoPath!!.absolutePath)
                }
            }
        }
    }

    /**
     * Moving the buffer to the front keeps newest-first order. With mMsgList [c3, c2] and buffered
     * [c5, c4], the list becomes [c5, c4, c3, c2], and position 0 (c5) is scrolled into view at
     * the bottom.
     */
    private fun showNewComment() {
        tvNewMsg.visibility = View.GONE
        mMsgList.addAll(0, mMsgUnReadList)
        mMsgUnReadList.clear()
        mRecorderChatAdapter!!.notifyDataSetChanged()
        recycyerMsg.smoothScrollToPosition(0)
    }

    override fun onCheckLogin(): Boolean {
        return true
    }

    /**
     * The chat input view gets the key event first. Normal dispatch runs only when the chat input
     * view does not consume the event.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        return chatInputView.dispatchKeyEventInFullScreen(event) || super.dispatchKeyEvent(event)
    }
}
