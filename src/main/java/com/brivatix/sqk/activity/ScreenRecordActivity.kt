/*
 * Runs a screen-capture live broadcast for one video id. On creation it reads a saved recording
 * config, builds a KSYScreenStreamer that begins capturing at once, and asks the server for the
 * live info whose push URL the streamer then uses. Tapping the start button may first report the
 * live start to the server, then runs a countdown that starts pushing, sends the user to the home
 * screen and adds a floating toolbar with a timer and an end button over other apps. Streamer info
 * and error callbacks drive the timers, toasts and restarts. The shared mRecording flag decides
 * what the toggle does and which state updateUI shows.
 */
package com.brivatix.sqk.activity

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.PixelFormat
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Chronometer
import android.widget.LinearLayout
import android.widget.TextView
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.db.Preferences
import com.brivatix.sqk.dialog.BaseRecordShareDialog
import com.brivatix.sqk.dialog.BaseRecorderSettingDialog
import com.brivatix.sqk.dialog.RecorderSettingDialog
import com.brivatix.sqk.dialog.RecorderSettingPortraitDialog
import com.brivatix.sqk.dialog.RecorderShareDialog
import com.brivatix.sqk.dialog.RecorderSharePortraitDialog
import com.brivatix.sqk.event.UpdateRecordConfigEvent
import com.brivatix.sqk.model.RecordConfig
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveStatus
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.LiveParamsBuilder
import com.brivatix.sqk.utils.DialogUtil
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.view.CountDownTextView
import com.google.gson.Gson
import com.ksyun.media.diversity.screenstreamer.kit.KSYScreenStreamer
import com.ksyun.media.streamer.kit.StreamerConstants
import com.ksyun.media.streamer.logstats.StatsLogReport
import java.io.File
import kotlinx.android.synthetic.main.activity_screen_recorder.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.activityManager
import org.jetbrains.anko.dip

/**
 * 描述 录屏直播 处理推流状态以及小球状态
 */
class ScreenRecordActivity : BaseActivity(), View.OnClickListener {
    /**
     * Shared preferences store; initData reads the saved recording config JSON from it under the
     * key "KEY_RECORDER_CONFIG".
     */
    private var mPreferences: Preferences? = null
    /**
     * Set true by startStream and cleared by stopStream or the error listener; toggleStreamState
     * reads it to choose between stopping and starting the countdown, and stopChronometer skips
     * its reset while it is set.
     */
    private var mRecording: Boolean = false
    /**
     * Created in initStreamer and released in onDestroy; it stays null if onCreate finished early
     * for a missing vid, which the null-safe calls in onDestroy tolerate.
     */
    internal var mScreenStreamer: KSYScreenStreamer? = null
    /**
     * Main-thread handler for the 500 ms button re-enable and the 3-second restarts; onDestroy
     * drops its queued callbacks and sets it to null.
     */
    internal var mMainHandler: Handler? = null
    private var mButtonTextStart: String? = null
    /**
     * Besides labelling the button, the error listener compares tvStream's text with this value to
     * tell whether the screen is showing the pushing state.
     */
    internal var mButtonTextStop: String? = null
    /**
     * Null until getVideoInfo succeeds with data; while it is null toggleStreamState does nothing,
     * so the start button has no effect.
     */
    private var mLiveInfo: LiveInfo? = null
    /**
     * Read from the intent; an empty value makes onCreate finish before any view or streamer
     * exists.
     */
    private var mVid: String? = null
    /**
     * Chooses the orientation, the layout, the portrait or landscape dialog variants and the
     * streamer's landscape flag.
     */
    private var mIsPortrait: Boolean = true

    private var mRecordConfig: RecordConfig? = null
    /**
     * Set only when the saved config holds a non-empty watermark path; showWaterMark does nothing
     * while it is null.
     */
    private var mLogoPath: File? = null

    /**
     * Built on first use and then reused; its dismiss listener shows the three controls again that
     * showSettigDialog hides.
     */
    private var mRecorderSettingDialog: BaseRecorderSettingDialog? = null
    /**
     * Built on first use and then reused, with the same hide-and-restore handling of the three
     * controls as the settings dialog.
     */
    private var mRecorderShareDialog: BaseRecordShareDialog? = null
    //用来标记直播状态是否调用了一次
    private var mHasPostLiveState: Boolean = false

    /**
     * Order matters: initData fills mRecordConfig and mLogoPath, which initStreamer reads, and
     * getVideoInfo runs last because its success path calls setUrl on the streamer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mVid = intent.getStringExtra(KEY_VID)
        mIsPortrait = intent.getBooleanExtra(KEY_IS_PORTRAIT, true)

        // Returning right after finish skips every later step, so no views, float toolbar or
        // streamer are created.
        if (TextUtils.isEmpty(mVid)) {
            Log.e(TAG, "startActivity: RecorderActivity error , vid is null !!!!")
            finish()
            return
        }

        Log.d(TAG, "onCreate: ")
        requestedOrientation = if (mIsPortrait) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        //去除状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        //保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Both layouts are read through the same synthetic view properties, so each must contain
        // views with the ids used here.
        if (mIsPortrait) {
            setContentView(R.layout.activity_screen_recorder)
        } else {
            setContentView(R.layout.activity_screen_recorder_land)
        }

        initData()
        initView()
        initStreamer()
        getVideoInfo()
    }

    fun initData() {
        mButtonTextStart = getString(R.string.button_text_start_live)
        mButtonTextStop = getString(R.string.button_text_stop_live)
        mMainHandler = Handler()
        mRecordConfig = RecordConfig()
        mPreferences = Preferences.getInstance()

        // An empty stored value gives a default RecordConfig; otherwise the JSON is parsed with
        // Gson into the config.
        val recordConfig = mPreferences!!.getString("KEY_RECORDER_CONFIG", "")
        if (TextUtils.isEmpty(recordConfig)) {
            mRecordConfig = RecordConfig()
        } else {
            mRecordConfig = Gson().fromJson<RecordConfig>(recordConfig, RecordConfig::class.java)
        }

        if (!TextUtils.isEmpty(mRecordConfig!!.watarMarkPath)) {
            mLogoPath = File(mRecordConfig!!.watarMarkPath)
        }
    }

    fun initView() {
        tvStream.text = mButtonTextStart
        tvStream.setOnClickListener(this)
        ivSetting.setOnClickListener(this)
        ivBack.setOnClickListener(this)
        ivShare.setOnClickListener(this)
        // When the countdown ends, pushing starts and the home screen is opened, so the capture
        // shows whatever the user opens next.
        tvCountDown.setOnCountdownListener(object : CountDownTextView.OnCountdownListener {
            override fun onFinishCountDown() {
                startStream()
                goToHomePage()
            }

            override fun onCurrentValue(value: Int) {

            }
        })
        tvCountDown.setCountDownValue(3, 1)

        // The floating toolbar is only built here; startStream adds it to the window manager.
        initFloatToolbar()

    }

    /**
     * The floating-toolbar state below is built once in initFloatToolbar and shared by
     * startStream, the chronometer methods, the lifecycle callbacks and removeFloatLayout.
     */
    private var mWindowManager: WindowManager? = null
    private var mFloatLayout: LinearLayout? = null
    private var mWmParams: WindowManager.LayoutParams? = null
    private var mTvFloatTime: Chronometer? = null
    private var mTvEndButton: TextView? = null
    /**
     * The window uses TYPE_TOAST with WRAP_CONTENT size, is not focusable, and sits at the
     * top-left corner offset by dip(8) and dip(3). It is inflated from the application context
     * with no parent, so only mWmParams decides its layout when added. Its end button goes through
     * the same onClick as the activity's own buttons.
     */
    private fun initFloatToolbar() {
        mWmParams = WindowManager.LayoutParams()
        mWindowManager = application.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        mWmParams?.type = WindowManager.LayoutParams.TYPE_TOAST
        mWmParams?.format = PixelFormat.RGBA_8888
        mWmParams?.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        mWmParams?.width = WindowManager.LayoutParams.WRAP_CONTENT
        mWmParams?.height = WindowManager.LayoutParams.WRAP_CONTENT
        mWmParams?.gravity = Gravity.LEFT or Gravity.TOP
        mWmParams?.x = dip(8)
        mWmParams?.y = dip(3)

        val inflater = LayoutInflater.from(application)
        mFloatLayout = inflater.inflate(R.layout.layout_screen_record_toolbar, null) as LinearLayout
        mTvFloatTime = mFloatLayout?.findViewById(R.id.floatChronometer)
        mTvEndButton = mFloatLayout?.findViewById(R.id.tvEndRecorder)
        mTvEndButton?.setOnClickListener(this)

    }

    /**
     * Capture starts here as soon as the streamer exists, before any push URL is known; data is
     * only sent once startStream runs after the countdown. The codec, encoder and resolution
     * values come from the config or are fixed here, and auto restart is switched on with 3000 as
     * its delay argument.
     */
    private fun initStreamer() {
        mScreenStreamer = KSYScreenStreamer(this)
        mScreenStreamer?.let { ss ->
            ss.setTargetFps(15.0f)
            setVideoResoutionAndVideoBitrate(mRecordConfig)
            ss.videoCodecId = 1
            ss.encodeMethod = 3
            ss.videoEncodeScene = 0
            ss.videoEncodeProfile = 2
            ss.setIsLandspace(!mIsPortrait)
            ss.setEnableAutoRestart(true, 3000)

            ss.onInfoListener = mOnInfoListener
            ss.onErrorListener = mOnErrorListener
            ss.setOnLogEventListener(mOnLogEventListener)

            showWaterMark()

            // The listeners and watermark are set before startCapture so they are in place for the
            // first callbacks.
            runOnUiThread { ss.startCapture() }
        }
    }

    /**
     * A null config changes nothing. Bitrates are fixed whatever the config holds; only the
     * resolution follows quality, mapped 1→0, 2→1 and 3→3, and any other quality leaves the
     * current resolution as it is. It also runs for each UpdateRecordConfigEvent.
     */
    private fun setVideoResoutionAndVideoBitrate(recordConfig: RecordConfig?) {
        if (recordConfig == null) return
        mScreenStreamer?.let { ss ->

            ss.setVideoKBitrate(600, 800, 200)
            ss.setAudioKBitrate(48)
            if (recordConfig.quality == 1) {
                //标清
                ss.targetResolution = 0
            } else if (recordConfig.quality == 2) {
                //高清
                ss.targetResolution = 1
            } else if (recordConfig.quality == 3) {
                //超清
                ss.targetResolution = 3
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ivBack -> {
                finish()
            }
            R.id.ivShare -> {
                showShareDialog()
            }
            R.id.ivSetting -> {
                showSettigDialog()
            }
            R.id.tvStream -> {
                // For a FORESHOW live whose start has not yet been reported, the tap only calls
                // postLiveState; its success path calls toggleStreamState itself, so returning
                // here avoids starting twice.
                mLiveInfo?.let { live ->
                    if (live.status == LiveStatus.FORESHOW && !mHasPostLiveState) {
                        postLiveState()
                        return
                    }
                }
                // The button is disabled for 500 ms so a quick double tap cannot run the toggle
                // twice.
                tvStream.isEnabled = false
                mMainHandler?.postDelayed({ tvStream.isEnabled = true }, 500)
                toggleStreamState()
            }
            // The floating end button stops the stream and then brings this screen back to the
            // front.
            R.id.tvEndRecorder -> {
                stopStream()
                returnScreenPage()
            }
        }
    }

    /**
     * Needs both live info and a streamer. When recording it stops at once; otherwise it only
     * starts the countdown, and pushing begins when the countdown finishes.
     */
    private fun toggleStreamState() {
        mLiveInfo?.let {
            mScreenStreamer?.let {
                if (mRecording) {
                    stopStream()
                } else {
                    tvCountDown.startCountDown()
                }
            }
        }

    }

    /**
     * When this activity lacks window focus, for example after goToHomePage, stopping also brings
     * this screen back to the front.
     */
    internal fun stopStream() {
        mScreenStreamer?.stopStream()
        mRecording = false
        updateUI(mRecording)
        if (!hasWindowFocus()) {
            returnScreenPage()
        }
    }

    /**
     * Starts this same activity through an explicit component and VIEW action, then moves its task
     * to the front with MOVE_TASK_WITH_HOME.
     */
    private fun returnScreenPage() {
        Logger.d(TAG, "return Screen Page")
        val componentName = ComponentName("com.brivatix.sqk", "com.brivatix.sqk.activity.ScreenRecordActivity")
        val intent = Intent()
        intent.component = componentName
        intent.action = "android.intent.action.VIEW"
        startActivity(intent)
        activityManager.moveTaskToFront(taskId, ActivityManager.MOVE_TASK_WITH_HOME)
    }

    /**
     * Each start adds the floating toolbar again; updateUI(false) removes it while attached, which
     * keeps adds and removes paired.
     */
    internal fun startStream() {

        mScreenStreamer?.startStream()
        mRecording = true
        updateUI(mRecording)
        mWindowManager?.addView(mFloatLayout, mWmParams)

    }

    /**
     * The two branches are mirror images. Only the stop branch resets the timers and removes the
     * floating toolbar; the start branch leaves the timers to the info listener.
     */
    internal fun updateUI(isRecording: Boolean) {
        if (isRecording) {
            tvStream.text = mButtonTextStop
            tvStream.isSelected = true
            ivShare.visibility = View.INVISIBLE
            llState.visibility = View.VISIBLE
            tvLiving.visibility = View.VISIBLE
            ivCamera.visibility = View.VISIBLE
        } else {
            tvStream.text = mButtonTextStart
            tvStream.isSelected = false
            stopChronometer()
            ivShare.visibility = View.VISIBLE
            llState.visibility = View.INVISIBLE
            tvLiving.visibility = View.GONE
            ivCamera.visibility = View.GONE
            removeFloatLayout()
        }
    }

    private fun stopChronometer() {
        // Does nothing while mRecording is true; every caller of updateUI(false) clears it first.
        if (mRecording) return

        // Setting base to the current time before stopping makes each chronometer show zero
        // elapsed time.
        tvTime.base = SystemClock.elapsedRealtime()
        tvTime.stop()

        mTvFloatTime?.base = SystemClock.elapsedRealtime()
        mTvFloatTime?.stop()

    }

    /**
     * Called from the info listener once the stream or file opens, so both timers count from the
     * moment of connection rather than from the tap.
     */
    private fun startChronometer() {

        tvTime.base = SystemClock.elapsedRealtime()
        tvTime.start()

        mTvFloatTime?.base = SystemClock.elapsedRealtime()
        mTvFloatTime?.start()

    }


    /**
     * Reports the live start for the loaded vid. Success sets mHasPostLiveState and runs the
     * toggle, which starts the countdown; a failed status or error leaves the flag false, so the
     * next tap tries the report again.
     */
    private fun postLiveState() {
        RetrofitManager.startLive(applicationContext,
                LiveParamsBuilder(applicationContext).putVid(mLiveInfo?.vid).build())
                .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                    override fun onSuccess(response: BaseResponse<Any>) {
                        when (response.status) {
                            ResponseStatus.SUCCESS -> {
                                mHasPostLiveState = true
                                toggleStreamState()
                            }
                            else -> {
                                mHasPostLiveState = false
                                FastToast.show(applicationContext, response.errorStr)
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
     * Only a success with non-null data stores the live info and hands its push URL to the
     * streamer. Any other result shows a toast and leaves mLiveInfo null, so the start button
     * stays inert.
     */
    private fun getVideoInfo() {
        RetrofitManager.prepareLive(applicationContext, LiveParamsBuilder(applicationContext).putVid(mVid).build())
                .subscribe(object : MyObserver<BaseResponse<LiveInfo>>(mLoading) {
                    override fun onSuccess(response: BaseResponse<LiveInfo>) {
                        when (response.status) {
                            ResponseStatus.SUCCESS -> {
                                response.data?.let { liveInfo ->
                                    mLiveInfo = liveInfo
                                    mScreenStreamer?.setUrl(mLiveInfo?.pushStreamUrl)
                                }

                            }
                            else -> FastToast.show(applicationContext, getString(R.string.load_video_detail_error))
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        FastToast.show(applicationContext, getString(R.string.load_video_detail_error))
                    }
                })
    }

    /**
     * The dialog keeps the mLiveInfo it had when first opened. The push state is passed again on
     * each opening, so it always reflects mRecording.
     */
    private fun showSettigDialog() {
        if (mRecorderSettingDialog == null) {
            mRecorderSettingDialog = if (mIsPortrait)
                RecorderSettingPortraitDialog(supportFragmentManager, this, mLiveInfo)
            else
                RecorderSettingDialog(supportFragmentManager, this, mLiveInfo)
            mRecorderSettingDialog?.setOnDismissListener {
                tvStream.visibility = View.VISIBLE
                ivShare.visibility = View.VISIBLE
                ivSetting.visibility = View.VISIBLE
            }
        }
        tvStream.visibility = View.INVISIBLE
        ivShare.visibility = View.INVISIBLE
        ivSetting.visibility = View.INVISIBLE
        mRecorderSettingDialog?.setPushStreamStatus(mRecording)
        mRecorderSettingDialog?.show()
    }

    /**
     * Like the settings dialog, the share dialog is built once with the mLiveInfo present at first
     * opening and hides the three controls while shown.
     */
    private fun showShareDialog() {
        if (mRecorderShareDialog == null) {
            mRecorderShareDialog = if (mIsPortrait)
                RecorderSharePortraitDialog(this, this, mLiveInfo)
            else
                RecorderShareDialog(this, this, mLiveInfo)
            mRecorderShareDialog?.setOnDismissListener {
                tvStream.visibility = View.VISIBLE
                ivShare.visibility = View.VISIBLE
                ivSetting.visibility = View.VISIBLE
            }
        }
        tvStream.visibility = View.INVISIBLE
        ivShare.visibility = View.INVISIBLE
        ivSetting.visibility = View.INVISIBLE

        mRecorderShareDialog?.show()
    }

    /**
     * Shows a one-button dialog whose button finishes the activity.
     */
    private fun showErrorDialog(content: String) {
        DialogUtil.getOneButtonDialog(this, content, false, false, DialogInterface.OnClickListener { dialog, which -> finish() }).show()
    }

    /**
     * 显示水印
     */
    private fun showWaterMark() {
        // Does nothing when no watermark path was configured; the numbers after the path are
        // passed to the streamer as given.
        mLogoPath?.let { path ->
            Logger.d(TAG, "showWaterMark: " + path.absolutePath)
            mScreenStreamer?.showWaterMarkLogo(path.absolutePath, 0.75f, 0.04f, 0.2f, 0f, 1f)
        }
    }

    /**
     * Runs on the main thread and applies the event's config to the streamer only; the
     * mRecordConfig field keeps its older value.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: UpdateRecordConfigEvent) {
        //更新 画质设置
        setVideoResoutionAndVideoBitrate(event.mRecordConfig)
    }

    private fun hideWaterMark() {
        mScreenStreamer?.hideWaterMarkLogo()
        mScreenStreamer?.hideWaterMarkTime()
    }


    /**
     * A stream-open success starts both timers, and a file-open success also puts the button in
     * its stop state. Bandwidth values are divided by 1000 for the log, so 800000 is logged as 800
     * kbps.
     */
    private var mOnInfoListener: KSYScreenStreamer.OnInfoListener = object : KSYScreenStreamer.OnInfoListener {
        override fun onInfo(what: Int, msg1: Int, msg2: Int) {
            when (what) {
                StreamerConstants.KSY_STREAMER_OPEN_STREAM_SUCCESS -> {
                    Logger.d(TAG, "KSY_STREAMER_OPEN_STREAM_SUCCESS")
                    startChronometer()
                }

                StreamerConstants.KSY_STREAMER_CAMERA_INIT_DONE -> Logger.d(TAG, "KSY_STREAMER_CAMERA_INIT_DONE")

                StreamerConstants.KSY_STREAMER_FRAME_SEND_SLOW -> {
                    Logger.d(TAG, "KSY_STREAMER_FRAME_SEND_SLOW " + msg1 + "ms")
                    FastToast.show(applicationContext, "Network not good!")
                }

                StreamerConstants.KSY_STREAMER_EST_BW_RAISE -> Logger.d(TAG, "BW raise to " + msg1 / 1000 + "kbps")
                StreamerConstants.KSY_STREAMER_EST_BW_DROP -> Logger.d(TAG, "BW drop to " + msg1 / 1000 + "kpbs")
                StreamerConstants.KSY_STREAMER_OPEN_FILE_SUCCESS -> {
                    Logger.d(TAG, "KSY_STREAMER_OPEN_FILE_SUCCESS")
                    tvStream.text = mButtonTextStop
                    tvStream.isSelected = true
                    startChronometer()
                }
                else -> Logger.d(TAG, "OnInfo: $what msg1: $msg1 msg2: $msg2")
            }
        }
    }

    /**
     * Each error passes through two steps: the first logs it and, for some codes, shows a toast,
     * and the second decides on recovery.
     */
    private var mOnErrorListener: KSYScreenStreamer.OnErrorListener = object : KSYScreenStreamer.OnErrorListener {
        override fun onError(what: Int, msg1: Int, msg2: Int) {
            when (what) {
                StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_CAMERA_ERROR_UNKNOWN")
                StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_CAMERA_ERROR_START_FAILED")
                StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_CAMERA_ERROR_SERVER_DIED")
                StreamerConstants.KSY_STREAMER_CAMERA_ERROR_EVICTED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_CAMERA_ERROR_EVICTED")

                StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN")
                StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED")
                StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNKNOWN")
                StreamerConstants.KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_AUDIO_ENCODER_ERROR_UNSUPPORTED")
                StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN")
                StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED")
                StreamerConstants.KSY_STREAMER_ERROR_AV_ASYNC -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_ERROR_AV_ASYNC " + msg1 + "ms")

                StreamerConstants.KSY_STREAMER_ERROR_DNS_PARSE_FAILED -> {
                    Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_ERROR_DNS_PARSE_FAILED")
                    FastToast.show(applicationContext, getString(R.string.prompt_push_url_error))
                }
                StreamerConstants.KSY_STREAMER_ERROR_CONNECT_FAILED -> {
                    Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_ERROR_CONNECT_FAILED")
                    FastToast.show(applicationContext, getString(R.string.prompt_push_url_error))
                }
                StreamerConstants.KSY_STREAMER_ERROR_CONNECT_BREAKED -> Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_ERROR_CONNECT_BREAKED")
                StreamerConstants.KSY_STREAMER_ERROR_PUBLISH_FAILED -> {
                    // The publish-failure toast shows only while the button carries the stop
                    // label, which is the pushing state.
                    if (tvStream.text.toString() == mButtonTextStop) {
                        FastToast.show(applicationContext, getString(R.string.prompt_other_device_push))
                    }
                    Logger.d(ScreenRecordActivity::class.java, "KSY_STREAMER_ERROR_PUBLISH_FAILED")
                }
                else -> Logger.d(ScreenRecordActivity::class.java, "what=$what msg1=$msg1 msg2=$msg2")
            }

            when (what) {
                // These codes, like the listed negative codes and start failures below, get no
                // recovery beyond the log in the first step.
                StreamerConstants.KSY_STREAMER_CAMERA_ERROR_SERVER_DIED, StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_UNKNOWN -> {
                }
                //视频编码错误 停止后3秒重新推流
                StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNSUPPORTED, StreamerConstants.KSY_STREAMER_VIDEO_ENCODER_ERROR_UNKNOWN -> {
                    stopStream()
                    mMainHandler?.postDelayed({ startStream() }, 3000)
                }
                -4004, -4003, -4002, -4001, -4000 -> {
                }
                StreamerConstants.KSY_STREAMER_AUDIO_RECORDER_ERROR_START_FAILED, StreamerConstants.KSY_STREAMER_CAMERA_ERROR_START_FAILED, StreamerConstants.KSY_STREAMER_CAMERA_ERROR_UNKNOWN -> {
                }
                else -> if (mScreenStreamer!!.enableAutoRestart) {
                    mRecording = false
                    updateUI(false)
                } else {
                    stopStream()
                    mMainHandler!!.postDelayed({ startStream() }, 3000)
                }
            }
        }
    }

    /**
     * Forwards each stats log message to the logger; onDestroy unsets it before releasing the
     * streamer.
     */
    private val mOnLogEventListener = StatsLogReport.OnLogEventListener { msg -> Logger.i(ScreenRecordActivity::class.java, "***onLogEvent : $msg") }

    /**
     * Opens the launcher home screen so the user leaves this app while the capture keeps running.
     */
    private fun goToHomePage() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        startActivity(homeIntent)

    }

    /**
     * The floating toolbar is hidden while this activity is in the foreground and shown again in
     * onPause, whether or not it is attached.
     */
    override fun onResume() {
        super.onResume()
        mFloatLayout?.visibility = View.INVISIBLE
    }

    override fun onPause() {
        super.onPause()
        mFloatLayout?.visibility = View.VISIBLE
    }

    /**
     * Queued callbacks are dropped first so a pending 3-second restart cannot run after release;
     * the floating toolbar is removed last if it is still attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        mMainHandler?.removeCallbacksAndMessages(null)
        mMainHandler = null
        mScreenStreamer?.setOnLogEventListener(null)
        mScreenStreamer?.release()
        removeFloatLayout()
    }

    /**
     * 移除 悬浮球布局
     */
    private fun removeFloatLayout() {
        // The attachment check covers both the never-added and the already-removed cases before
        // removeView.
        if (mFloatLayout?.isAttachedToWindow == true) {
            Logger.d(TAG, "mWindowManager removeView")
            mWindowManager?.removeView(mFloatLayout)
        }
    }

    companion object {
        private val TAG = ScreenRecordActivity::class.java.simpleName
        private val KEY_VID = "vid"
        private val KEY_IS_PORTRAIT = "key_is_portrait"

        /**
         * An empty vid only logs and launches nothing. The portrait extra is true only for
         * SCREEN_ORIENTATION_PORTRAIT; any other display mode opens the landscape layout.
         */
        fun startActivity(context: Context, vid: String?, displayMode: DisplayMode) {
            if (TextUtils.isEmpty(vid)) {
                Log.e(TAG, "startActivity: RecorderActivity error ,F vid is null !!!!")
                return
            }
            val intent = Intent(context, ScreenRecordActivity::class.java)
            intent.putExtra(KEY_VID, vid)
            intent.putExtra(KEY_IS_PORTRAIT, DisplayMode.SCREEN_ORIENTATION_PORTRAIT == displayMode)
            context.startActivity(intent)

        }
    }

    override fun onCheckLogin(): Boolean {
        return true
    }

}
