/*
 * Edits an existing live, using the create-live screen with the vid passed in the intent. onCreate
 * retitles the screen and replaces the orientation and watch-type choices with a disabled set. It
 * then loads the live's details, and showLiveInfo fills the form and keeps the result in
 * mVideoInfo. saveLiveInfo sends the edited title, cover, address and start time, using the cached
 * info when no new cover was picked and for the end time. On success it posts an UpdateLiveEvent
 * and closes.
 */
package com.brivatix.sqk.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatRadioButton

import com.bumptech.glide.Glide
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.event.UpdateLiveEvent
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.VideoInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.DisplayMode
import com.brivatix.sqk.network.bean.enums.LiveLimit
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.EditLiveInfoParamsBuilder
import com.brivatix.sqk.network.builder.LiveParamsBuilder
import com.brivatix.sqk.uilibrary.util.ViewHelper

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.enabled

/**
 * Inherits the create screen's layout, loading view and cover fields (mCoverPath,
 * mNewCoverLocalPath) and changes only what editing needs.
 */
class EditLiveActivity : CreateLiveActivity() {

    companion object {
        private const val EXTRA_VID = "EXTRA_VID"

        @JvmStatic
        fun startActivity(context: Context?, vid: String?) {
            // A null context starts nothing. A null or empty vid still launches the screen, but
            // onCreate then closes it at once.
            context?.startActivity(Intent(context, EditLiveActivity::class.java)
                    .putExtra(EXTRA_VID, vid))
        }
    }

    private var mVid: String? = null
    private var mVideoInfo: VideoInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val vid = intent.getStringExtra(EXTRA_VID)
        // Without a vid there is nothing to load or save, so the activity closes, and the return
        // stops the remaining setup.
        if (vid.isNullOrEmpty()) {
            finish()
            return
        }
        mVid = vid
        // Relabels the title and the confirm button for editing instead of creating.
        findViewById<TextView>(R.id.tv_title).text = "编辑"
        findViewById<AppCompatButton>(R.id.btn_confirm).text = "保存"
        // Each of the five read-only radio buttons gets the selector_checkbox_disenable drawable
        // as its start drawable.
        ViewHelper.drawableStart(findViewById<AppCompatRadioButton>(R.id.rb_landscape), R.drawable.selector_checkbox_disenable)
        ViewHelper.drawableStart(findViewById<AppCompatRadioButton>(R.id.rb_portrait), R.drawable.selector_checkbox_disenable)
        ViewHelper.drawableStart(findViewById<AppCompatRadioButton>(R.id.rb_free), R.drawable.selector_checkbox_disenable)
        ViewHelper.drawableStart(findViewById<AppCompatRadioButton>(R.id.rb_paid), R.drawable.selector_checkbox_disenable)
        ViewHelper.drawableStart(findViewById<AppCompatRadioButton>(R.id.rb_password), R.drawable.selector_checkbox_disenable)

        // The live's own orientation and watch type show in place of the create screen's choices.
        for (id in intArrayOf(R.id.rb_live_screen_landscape, R.id.rb_live_screen_portrait,
                R.id.rb_live_permission_free, R.id.rb_live_permission_paid, R.id.rb_live_permission_password)) {
            // Hiding the create screen's radio buttons and showing the edit set means only one
            // orientation group and one watch-type group is ever visible.
            findViewById<View>(id).visibility = View.GONE
        }
        for (id in intArrayOf(R.id.rb_landscape, R.id.rb_portrait, R.id.rb_free, R.id.rb_paid, R.id.rb_password)) {
            findViewById<View>(id).visibility = View.VISIBLE
        }

        //方向和收费方式不可修改
        findViewById<AppCompatRadioButton>(R.id.rb_landscape).enabled = false
        findViewById<AppCompatRadioButton>(R.id.rb_portrait).enabled = false
        findViewById<AppCompatRadioButton>(R.id.rb_free).enabled = false
        findViewById<AppCompatRadioButton>(R.id.rb_paid).enabled = false
        findViewById<AppCompatRadioButton>(R.id.rb_password).enabled = false

        // setOnClickListener replaces any listener set earlier on the button, so confirm runs
        // saveLiveInfo here.
        findViewById<AppCompatButton>(R.id.btn_confirm)?.setOnClickListener { saveLiveInfo() }

        // The request starts after all views are configured, so showLiveInfo writes into the final
        // edit layout.
        getVideoInfo()
    }

    private fun getVideoInfo() {
        // mVid cannot be null here after the check in onCreate. The empty-string fallback only
        // satisfies the parameter type.
        WebRetrofitManager.getVideoInfo(applicationContext, mVid
                ?: "", LiveParamsBuilder(applicationContext).build())
                .subscribe(object : MyObserver<BaseResponse<VideoInfo>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<VideoInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                // A successful status with null data leaves the form blank and
                                // mVideoInfo null. A later save then has no cover or end time to
                                // fall back on.
                                t.data?.let { showLiveInfo(it) }
                            }
                            else -> {
                                // A server-side failure shows the server's error text and leaves
                                // the form as it is.
                                FastToast.show(applicationContext, t.errorStr)
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        FastToast.show(applicationContext, "获取视频信息异常，请稍后重试。")
                    }
                })
    }

    private fun showLiveInfo(videoInfo: VideoInfo) {
        // Cached so that saveLiveInfo can fall back to the original cover and end time.
        mVideoInfo = videoInfo

        videoInfo.let {
            findViewById<AppCompatEditText>(R.id.et_live_name)?.setText(it.name)
            Glide.with(this)
                    .load(it.cover)
                    .centerCrop()
                    .into(findViewById<ImageView>(R.id.iv_live_cover))
            findViewById<TextView>(R.id.tv_live_start_time)?.text = it.startTime
            findViewById<AppCompatEditText>(R.id.et_live_address)?.setText(it.address)
            //方向
            when (it.displayMode) {
                // Both landscape display modes check rb_landscape. Every other mode, including
                // null, checks rb_portrait.
                DisplayMode.CAMERA_ORIENTATION_LANDSCAPE,
                DisplayMode.SCREEN_ORIENTATION_LANDSCAPE -> {
                    findViewById<AppCompatRadioButton>(R.id.rb_landscape)?.isChecked = true
                }
                else -> {
                    findViewById<AppCompatRadioButton>(R.id.rb_portrait)?.isChecked = true
                }
            }
            //收费
            when (it.limit) {
                LiveLimit.FREE -> {
                    findViewById<AppCompatRadioButton>(R.id.rb_free)?.isChecked = true
                }
                // The password is shown but its field is disabled, because the watch type and its
                // password cannot be changed here.
                LiveLimit.PASSWORD -> {
                    findViewById<AppCompatRadioButton>(R.id.rb_password)?.isChecked = true
                    findViewById<AppCompatEditText>(R.id.et_live_password)?.isEnabled = false
                    findViewById<AppCompatEditText>(R.id.et_live_password)?.setText(it.watchPassword)
                }
                // The price is shown in a disabled field, like the password above.
                LiveLimit.PAID -> {
                    findViewById<AppCompatRadioButton>(R.id.rb_paid)?.isChecked = true
                    findViewById<AppCompatEditText>(R.id.et_live_price)?.isEnabled = false
                    findViewById<AppCompatEditText>(R.id.et_live_price)?.setText(it.payMoney)
                }
                else -> {
                    // A null or unmatched limit is displayed as free.
                    findViewById<AppCompatRadioButton>(R.id.rb_free)?.isChecked = true
                }
            }
        }
    }

    private fun saveLiveInfo() {
        val title = getLiveTitle()
        // A cover set during this session wins. For example, if mCoverPath is empty, the live's
        // current cover URL is sent instead.
        val cover: String? = if (mCoverPath.isNullOrEmpty()) {
            mVideoInfo?.cover
        } else {
            mCoverPath
        }
        // This fills the inherited field itself, so the event below carries the original cover
        // when no new one was picked. The value stays for later save attempts.
        if (mNewCoverLocalPath.isNullOrEmpty()) {
            mNewCoverLocalPath = mVideoInfo?.cover
        }
        Logger.d("mCoverPath = $mCoverPath  mVideoInfo?.cover = ${mVideoInfo?.cover}  mNewCoverLocalPath = $mNewCoverLocalPath")
        // The start time is read back from the label, trimmed, and may be null if the view is
        // missing.
        val startTime = findViewById<TextView>(R.id.tv_live_start_time)?.text?.toString()?.trim()
        // The end time is not editable on this screen, so it is resent from the cached info.
        val paramsMap = EditLiveInfoParamsBuilder(applicationContext)
                .putVid(mVid)
                .putTitle(title)
                .putCover(cover)
                .putAddress(getLiveLocation())
                .putStartTime(startTime)
                .putEndTime(mVideoInfo?.end_time)
                .build()

        WebRetrofitManager.updateVideoInfo(applicationContext, mVid
                ?: "", paramsMap)
                .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<Any>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                FastToast.show(applicationContext, "保存成功")

                                // Posted before finish so that subscribers receive the new title,
                                // cover and start time for this vid.
                                EventBus.getDefault().post(UpdateLiveEvent(mVid, title, mNewCoverLocalPath, startTime))
                                finish()
                            }
                            else -> {
                                // On a rejected save the screen stays open with the edits intact.
                                FastToast.show(applicationContext, t.errorStr)
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        // A transport or parsing error also keeps the screen open so the user can
                        // retry.
                        FastToast.show(applicationContext, "保存异常，请稍后重试。")
                    }
                })
    }
}
