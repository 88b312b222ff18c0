package com.brivatix.sqk.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.RadioGroup

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.bumptech.glide.Glide
import com.brivatix.sqk.PictureSelectorHelper
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.VibrateUtils
import com.brivatix.sqk.common.event.RefreshLiveListEvent
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.UploadImageInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.bean.enums.ScreenOrientation
import com.brivatix.sqk.network.bean.enums.WatchType
import com.brivatix.sqk.network.builder.CreateLiveParamsBuilder
import com.brivatix.sqk.uilibrary.helper.TimePickerHelper
import com.brivatix.sqk.uilibrary.util.AnimationHelper
import com.brivatix.sqk.uilibrary.view.BasicDialog
import com.brivatix.sqk.uilibrary.view.BottomListDialog
import com.brivatix.sqk.view.CashierInputFilter
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener

import kotlinx.android.synthetic.main.activity_create_live.*

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class CreateLiveActivity : BaseActivity(), OnRequestPermissionsListener,
    RadioGroup.OnCheckedChangeListener, OnTimeSelectListener {
    private var mTimePickerView: TimePickerView? = null

    // cover
    protected var mNewCoverLocalPath: String? = null
    protected var mCoverPath: String? = null
    private var mWatchType: WatchType = WatchType.FREE
    private var mScreenOrientation: ScreenOrientation = ScreenOrientation.LANDSCAPE
    private var mLiveStartData: Date? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_create_live)
        ib_close?.setOnClickListener { finish() }
        setNavigationBarColor(Color.parseColor("#242A37"))

        // The picker is built once and reused for every start-time selection and re-prompt.
        mTimePickerView = TimePickerHelper.getTimePicker(this, cl, this)

        val filters = arrayOf<InputFilter>(CashierInputFilter())
        et_live_price?.filters = filters

        // live config
        rg_live_screen_orientation?.setOnCheckedChangeListener(this)
        rg_live_permission?.setOnCheckedChangeListener(this)
        btn_confirm?.setOnClickListener { createLive() }
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        // The same listener serves both radio groups, so the group is compared first. Orientation
        // ids that don't match leave the current value unchanged.
        if (group == rg_live_screen_orientation) {
            when (checkedId) {
                R.id.rb_live_screen_landscape -> mScreenOrientation = ScreenOrientation.LANDSCAPE
                R.id.rb_live_screen_portrait -> mScreenOrientation = ScreenOrientation.PORTRAIT
            }
        } else if (group == rg_live_permission) {
            when (checkedId) {
                // Only the price or password group that matches the chosen watch type is shown.
                // Any value entered in a hidden group is ignored by checkConfig.
                R.id.rb_live_permission_free, R.id.rb_free -> {
                    mWatchType = WatchType.FREE
                    group_price?.visibility = View.GONE
                    group_password?.visibility = View.GONE
                }
                R.id.rb_live_permission_paid, R.id.rb_paid -> {
                    mWatchType = WatchType.PAID
                    group_price?.visibility = View.VISIBLE
                    group_password?.visibility = View.GONE
                }
                R.id.rb_live_permission_password, R.id.rb_password -> {
                    mWatchType = WatchType.PASSWORD
                    group_price?.visibility = View.GONE
                    group_password?.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // Request code 188 is shared by the camera and gallery launches in
            // onPermissionsAuthorized, so both sources end up here. Only the first selected path
            // is used.
            188 -> {
                val coverPath = PictureSelectorHelper.getSelectResult(data).first()
                // The preview is shown before the upload finishes. If the upload fails, the new
                // image is on screen while mCoverPath still holds the earlier URL, or null.
                showCover(coverPath)
                uploadCover(coverPath)
            }
        }
    }

    private fun showCover(coverPath: String) {
        Glide.with(this)
            .load(coverPath)
            .centerCrop()
            .into(iv_live_cover)
    }

    /**
     * 选择直播封面
     */
    fun choseCover(view: View) {
        val fragmentManager = supportFragmentManager
        val builder = BottomListDialog.Builder(fragmentManager)
        val items = ArrayList<String>()
        items.add("拍照")
        items.add("本地相册")
        builder.setItems(items)
            .setOnItemClickListener(object : BottomListDialog.OnItemClickListener {
                override fun onItemClick(dialog: BottomListDialog, position: Int) {
                    when (position) {
                        0 -> {
                            val permissions = arrayListOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            // Request code 0 means camera. It must match the branches in
                            // onPermissionsAuthorized and onPermissionsNoAuthorization.
                            XPermissionsManager.checkPermissions(
                                0,
                                permissions,
                                this@CreateLiveActivity
                            )
                        }
                        1 -> {
                            val permissions = arrayListOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                            // Request code 1 means gallery. The camera permission is not needed
                            // for this path.
                            XPermissionsManager.checkPermissions(
                                1,
                                permissions,
                                this@CreateLiveActivity
                            )
                        }
                    }
                }
            })

        val dialog = builder.create()
        dialog.show()
    }

    fun setStartTime(view: View) {
        mTimePickerView?.setTitleText("开始时间")
        mTimePickerView?.show()
    }

    override fun onTimeSelect(date: Date?, v: View?) {
        // A null date from the picker is ignored, and the previous selection is kept.
        if (null != date) {
            mLiveStartData = date
            tv_live_start_time?.text =
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date)
            // The time is checked as soon as it is picked, to warn early. The result is ignored
            // here, so a past time still stays in mLiveStartData until checkConfig rejects it.
            checkStartTime(date)
        }
    }

    override fun onPermissionsAuthorized(
        requestCode: Int,
        permissions: ArrayList<String>
    ) {
        when (requestCode) {
            0 -> {
                PictureSelectorHelper.openCameraGetSingleImage(
                    this@CreateLiveActivity,
                    188
                )
            }
            1 -> {
                PictureSelectorHelper.openGalleryGetSingleImage(
                    this@CreateLiveActivity,
                    188
                )
            }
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
     * 校验基本信息
     */
    private fun checkConfig(): CreateLiveParamsBuilder? {
        // Checks run in a fixed order: title, start time, address, then the pay or password
        // fields. The first failure shakes the view or shows feedback and returns null, so later
        // fields are not checked.
        val builder = CreateLiveParamsBuilder(applicationContext)
        //title
        val title = getLiveTitle()
        if (title.isEmpty()) {
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_name)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        builder.putTitle(title)

        // The cover is optional. Null is passed on when no upload has succeeded.
        builder.putCover(mCoverPath)

        // 开始时间
        if (!checkStartTime(mLiveStartData)) {
            AnimationHelper.getInstance(applicationContext).shakeView(tv_live_start_time)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        // The same pattern as the on-screen label is used, so the submitted time matches what the
        // user saw, to the minute.
        builder.putStartTime(
            SimpleDateFormat(
                "yyyy-MM-dd HH:mm",
                Locale.getDefault()
            ).format(mLiveStartData)
        )

        // The end time is always sent as an empty string, because this screen only collects a
        // start time.
        builder.putEndTime("")

        // 地点
        val address = getLiveLocation()
        if (address.isEmpty()) {
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_address)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return null
        }
        builder.putAddress(address)

        builder.putScreenDisplayDirection(mScreenOrientation)

        // live payInfo
        when (mWatchType) {
            WatchType.PAID -> {
                val price = getLivePrice()
                if (!checkPrice(price)) return null
                // The price is sent in hundredths, rounded to a whole number, so an entry of 12.5
                // becomes 1250.0 and 19.99 1999.0 before it is turned into a string. checkPrice has
                // already rejected null, so the !! cannot throw here.
                builder.putPayMoney(Math.round(price!! * 100).toDouble().toString())
            }
            WatchType.PASSWORD -> {
                val password = getLivePassword()
                if (!checkPassword(password)) return null
                builder.putWatchPassword(password)
            }
            else -> {
            }
        }
        builder.putWatchType(mWatchType)
        return builder
    }

    /**
     * Both getters return an empty string when the view or its text is missing, so callers only
     * need an isEmpty check.
     */
    protected fun getLiveTitle(): String {
        return et_live_name?.text?.toString()?.trim() ?: ""
    }

    protected fun getLiveLocation(): String {
        return et_live_address?.text?.toString()?.trim() ?: ""
    }

    /**
     * 拿直播间密码
     */
    private fun getLivePassword(): String {
        return et_live_password?.text?.toString()?.trim() ?: ""
    }

    /**
     * 拿直播间价格
     */
    private fun getLivePrice(): Double? {
        try {
            // Returns null for empty or non-numeric text, so checkPrice can treat both cases as
            // missing input.
            return et_live_price?.text?.toString()?.trim()?.toDouble()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun checkStartTime(startTime: Date?): Boolean {
        // A missing start time counts as 0 ms, so an unset time fails this check the same way a
        // past time does. The dialog's right button reopens the picker so the user can choose
        // again.
        if ((startTime?.time ?: 0) < System.currentTimeMillis()) {
            BasicDialog.Builder(this)
                .setTitle("直播开始时间应大于当前时间\n请重新选择")
                .setRightButton { _, _ ->
                    mTimePickerView?.show()
                }.create()
                .show()
            return false
        }
        return true
    }

    private fun checkPrice(price: Double?): Boolean {
        if (price == null) {
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_price)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return false
        }
        // Accepted prices run from 0.01 to 5000 inclusive. A value such as 0.001 is rejected.
        if (0.01f > price) {
            FastToast.show(applicationContext, "金额不能小于0")
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_price)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return false
        }
        if (5000 < price) {
            FastToast.show(applicationContext, "金额不能大于5000")
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_price)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return false
        }
        return true
    }

    private fun checkPassword(password: String?): Boolean {
        // After this null-or-empty check the smart cast lets password.length be read without a
        // null check.
        if (password.isNullOrEmpty()) {
            FastToast.show(applicationContext, "请输入密码")
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_password)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return false
        }
        // The password must be exactly 4 characters after trimming. Both emptiness and length are
        // checked because they show different messages.
        if (4 != password.length) {
            FastToast.show(applicationContext, "密码必须为4位")
            AnimationHelper.getInstance(applicationContext).shakeView(et_live_password)
            VibrateUtils.getInstance(applicationContext).vibrate(100)
            return false
        }
        return true
    }

    /**
     * Always returns true for this screen.
     */
    override fun onCheckLogin(): Boolean {
        return true
    }

    /**
     * 创建直播
     */
    private fun createLive() {
        // A null result means validation failed and the user has already been told, so no request
        // is sent.
        checkConfig()?.also { builder ->
            RetrofitManager.createLive(applicationContext, builder.build())
                .subscribe(object : MyObserver<BaseResponse<LiveInfo>>(mLoading) {
                    override fun onSuccess(t: BaseResponse<LiveInfo>) {
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {
                                FastToast.show(applicationContext, "创建成功")
                                EventBus.getDefault().post(RefreshLiveListEvent())
                                finish()
                            }
                            else -> {
                                FastToast.show(applicationContext, "创建失败:${t.errorStr}")
                            }
                        }
                    }

                    override fun onFail(e: Throwable) {
                        FastToast.show(applicationContext, "创建异常：${e.message}")
                    }
                })
        }
    }

    /**
     * 上传直播间封面
     */
    private fun uploadCover(filePath: String) {
        val file = File(filePath)
        if (!file.exists() || !file.isFile) {
            FastToast.show(applicationContext, "请重新选择封面上传")
            return
        }
        // The loading view is dismissed in onComplete.
        mLoading?.show("正在上传封面...")
        RetrofitManager.uploadCover(applicationContext, file)
            .subscribe(object : MyObserver<BaseResponse<UploadImageInfo>>() {
                override fun onSuccess(t: BaseResponse<UploadImageInfo>) {
                    Logger.i("error string : ${t.errorStr}")
                    when (t.status) {
                        ResponseStatus.SUCCESS -> {
                            // A successful status with no image URL returns without a toast and
                            // leaves the previous cover values untouched.
                            val coverUrl = t.data?.img ?: return
                            FastToast.show(applicationContext, "封面上传成功")
                            // mCoverPath holds the uploaded URL that is sent with the live.
                            // mNewCoverLocalPath keeps the local file that produced it.
                            mCoverPath = coverUrl
                            mNewCoverLocalPath = filePath
                        }
                        else -> {
                            FastToast.show(applicationContext, "封面上传失败：${t.errorStr}")
                        }
                    }
                }

                override fun onFail(e: Throwable) {
                    e.printStackTrace()
                    FastToast.show(applicationContext, "封面上传异常，请稍后重试。")
                }

                override fun onComplete() {
                    super.onComplete()
                    mLoading?.dismiss()
                }
            })
    }

    companion object {
        /**
         * 打开创建直播界面
         */
        @JvmStatic
        fun startActivity(context: Context?) {
            // A null context is ignored, and nothing is started.
            context?.also {
                it.startActivity(Intent(context, CreateLiveActivity::class.java))
            }
        }
    }
}
