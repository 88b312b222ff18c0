package com.brivatix.sqk.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.brivatix.sqk.PictureSelectorHelper
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.common.event.RefreshMeetingListEvent
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.MeetingInfo
import com.brivatix.sqk.network.bean.UploadImageInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.CreateMeetingParamsBuilder
import com.brivatix.sqk.uilibrary.helper.TimePickerHelper
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.brivatix.sqk.uilibrary.view.BottomListDialog
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class CreateMeetActivity : BaseActivity(), OnRequestPermissionsListener, OnTimeSelectListener {

    companion object {
        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CreateMeetActivity::class.java))
        }
    }

    private var mCoverPath: String? = null
    private var mTimePickerView: TimePickerView? = null
    private var mLiveStartData: Date? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_meet)
        findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener { finish() }
        setNavigationBarColor(Color.parseColor("#242A37"))
        mTimePickerView = TimePickerHelper.getTimePicker(this, findViewById(R.id.cl), this)
    }

    /**
     * Any result other than RESULT_OK, including a cancelled picker, returns early and leaves the
     * preview and mCoverPath unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }

        when (requestCode) {
            // 188 is the request code passed to both picker launches in onPermissionsAuthorized,
            // so camera and gallery results both arrive here.
            188 -> {
                val selectResult =
                    PictureSelectorHelper.getSelectResult(data)
                // first() throws when the selection is empty, and the cast throws if the element
                // is not a String.
                val path = selectResult.first() as String
                val bitmap = BitmapFactory.decodeFile(path)
                findViewById<ImageView>(R.id.iv_meet_cover).setImageBitmap(bitmap)
                // The preview is shown before the upload finishes. The previous cover is dropped
                // here, so a failed upload leaves no cover rather than one the user no longer sees.
                mCoverPath = null
                uploadCover(path)
            }
        }
    }

    fun choseCover(view: View) {
        val supportFragmentManager = supportFragmentManager
        BottomListDialog.Builder(supportFragmentManager)
            .setItems(ArrayList<String>().apply {
                add("拍照")
                add("本地相册")
            })
            .setOnItemClickListener(object : BottomListDialog.OnItemClickListener {
                override fun onItemClick(dialog: BottomListDialog, position: Int) {
                    when (position) {
                        0 -> XPermissionsManager.checkPermissions(
                            0,
                            arrayListOf(
                                Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            this@CreateMeetActivity
                        )
                        1 -> XPermissionsManager.checkPermissions(
                            1,
                            arrayListOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ), this@CreateMeetActivity
                        )
                    }

                }
            }).create().show()
    }

    fun setStartTime(view: View) {
        mTimePickerView?.setTitleText("开始时间")
        mTimePickerView?.show()
    }

    override fun onTimeSelect(date: Date?, v: View?) {
        if (date != null) {
            this.mLiveStartData = date
            val view = findViewById<TextView>(R.id.tv_meet_start_time)
            view?.text = SimpleDateFormat(
                "yyyy-MM-dd HH:mm", Locale.getDefault()
            ).format(date)

            // The time is stored and displayed before validation, so a past time stays in
            // mLiveStartData and is checked again in checkConfig.
            checkStartTime(date)
        }
    }

    private fun checkStartTime(date: Date?): Boolean {
        // 如果开始时间小于当前时间，提示用户重选。
        if ((date?.time ?: 0) < System.currentTimeMillis()) {
            // Confirming the dialog reopens the time picker, so the user stays in the pick loop
            // until a future time is chosen.
            BasicDialog.Builder(this)
                .setTitle("会议开始时间应大于当前时间\n请重新选择")
                .setRightButton { dialog, which ->
                    mTimePickerView?.show()
                }.create().show()
            return false
        }

        return true
    }

    /**
     * Request code 0 comes from the "拍照" item and 1 from "本地相册" in choseCover.
     */
    override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
        when (requestCode) {
            0 -> PictureSelectorHelper.openCameraGetSingleImage(
                this,
                188
            )
            1 -> PictureSelectorHelper.openGalleryGetSingleImage(
                this,
                188
            )
        }
    }

    override fun onPermissionsNoAuthorization(
        requestCode: Int,
        lacksPermissions: ArrayList<String>
    ) {
        when (requestCode) {
            0 -> FastToast.show(applicationContext, "摄像头权限被拒绝")
            1 -> FastToast.show(applicationContext, "读取SD卡权限被拒绝")
        }
    }

    /**
     * Checks run in order title, cover, start time; the first one that fails shakes its view,
     * vibrates for 100 ms and returns null, so only one problem is flagged per tap.
     */
    private fun checkConfig(): CreateMeetingParamsBuilder? {
        val applicationContext = applicationContext
        val paramBuilder = CreateMeetingParamsBuilder(applicationContext)
        // 会议标题
        val meetingTitle = getMeetingTitle()
        if (meetingTitle.isEmpty()) {
            AnimationHelper.getInstance(applicationContext)
                .shakeView(findViewById(R.id.et_meet_name))
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        paramBuilder.putMeetingName(meetingTitle)

        // 封面
        val coverPath = mCoverPath
        // mCoverPath is set only after a successful upload, so picking an image is not enough; the
        // meeting cannot be created until the upload has returned a URL.
        if (coverPath == null) {
            AnimationHelper.getInstance(applicationContext).shakeView(
                findViewById(R.id.iv_meet_cover)
            )
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        paramBuilder.putCover(coverPath)

        // 开始时间
        if (!checkStartTime(mLiveStartData)) {
            AnimationHelper.getInstance(applicationContext).shakeView(
                findViewById(R.id.tv_meet_start_time)
            )
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        // The format matches the one used for display, for example 2030-05-01 14:30, in the
        // device's default locale.
        paramBuilder.putStartTime(
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm",
                Locale.getDefault()
            ).format(
                mLiveStartData
            )
        )

        return paramBuilder
    }

    fun createMeet(view: View) {
        // A null builder means validation failed and the user has already been alerted, so nothing
        // is sent.
        val builder = checkConfig() ?: return
        RetrofitManager.createMeeting(applicationContext, builder.build()).subscribe(object :
            MyObserver<BaseResponse<MeetingInfo>>(mLoading) {
            override fun onSuccess(t: BaseResponse<MeetingInfo>) {
                when (t.status) {
                    ResponseStatus.SUCCESS -> {
                        // The meeting list is told to refresh before this screen closes, so the
                        // new meeting appears there.
                        EventBus.getDefault().post(RefreshMeetingListEvent())
                        FastToast.show(applicationContext, "创建成功")
                        finish()
                    }
                    else -> {
                        FastToast.show(applicationContext, "创建失败：" + t.errorStr)
                    }
                }
            }

            override fun onFail(e: Throwable) {
                FastToast.show(applicationContext, "创建异常：${e.message}")
            }
        })
    }

    /**
     * 获取会议名称。
     */
    private fun getMeetingTitle(): String {
        val editText = findViewById<AppCompatEditText>(R.id.et_meet_name)
        // The title is trimmed, so input made only of spaces counts as empty.
        return editText.text.toString().trim()
    }

    /**
     * 上传封面，成功后保存封面地址用于创建会议。
     */
    private fun uploadCover(path: String) {
        val file = File(path)
        // A path that does not exist or is a directory is rejected before the loading indicator is
        // shown, so no dismiss is needed.
        if (!file.exists() || !file.isFile) {
            FastToast.show(applicationContext, "请重新选择封面上传")
            return
        }

        mLoading?.show("正在上传封面...")

        RetrofitManager.uploadCover(applicationContext, file).subscribe(object :
            MyObserver<BaseResponse<UploadImageInfo>>() {
            override fun onSuccess(t: BaseResponse<UploadImageInfo>) {
                Logger.i("error string : " + t.errorStr)
                when (t.status) {
                    ResponseStatus.SUCCESS -> {
                        // A SUCCESS status without an img value still shows "上传成功" but leaves
                        // mCoverPath unchanged.
                        t.data?.img?.let {
                            mCoverPath = it
                        }
                        FastToast.show(applicationContext, "上传成功")
                    }
                    else -> {
                        FastToast.show(applicationContext, "封面上传失败：" + t.errorStr)
                    }
                }
            }

            override fun onFail(e: Throwable) {
                e.printStackTrace()
                FastToast.show(applicationContext, "封面上传异常，请稍后重试。")
            }

            // The loading indicator is dismissed in onComplete, so it closes on both success and
            // failure paths.
            override fun onComplete() {
                super.onComplete()
                mLoading?.dismiss()
            }
        })
    }

    /**
     * Returning true marks this screen as one that needs a login check in BaseActivity.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }

}
