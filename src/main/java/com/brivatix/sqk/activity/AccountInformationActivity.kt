/*
 * Lets the user view and change their avatar and nickname. The AccountInfo passed as a
 * Serializable extra fills the views and seeds an EditPersonalInformationParamsBuilder. The
 * builder then holds the current avatar and nickname, so every save sends both. A nickname edit
 * goes from a dialog straight to editPersonalInformation. An avatar change runs through these
 * steps: dialog choice, permission check with code 0 or 1, picture selector with code 188,
 * onActivityResult, file upload, then editPersonalInformation with the returned image URL.
 */
package com.brivatix.sqk.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.bumptech.glide.Glide
import com.brivatix.sqk.PictureSelectorHelper
import com.brivatix.sqk.R
import com.brivatix.sqk.common.FastToast
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.network.MyObserver
import com.brivatix.sqk.network.RetrofitManager
import com.brivatix.sqk.network.WebRetrofitManager
import com.brivatix.sqk.network.bean.AccountInfo
import com.brivatix.sqk.network.bean.UploadImageInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.builder.EditPersonalInformationParamsBuilder
import com.brivatix.sqk.uilibrary.view.BottomListDialog
import com.brivatix.sqk.uilibrary.view.EditAccountInformationDialog
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File

class AccountInformationActivity : BaseActivity(), OnRequestPermissionsListener {

    override fun onCheckLogin(): Boolean = true

    /**
     * lateinit: it is assigned once in onCreate and read by both edit flows, so neither flow may
     * run before onCreate has finished.
     */
    private lateinit var mInformationParamsBuilder: EditPersonalInformationParamsBuilder

    /**
     * This is null when the launching intent carries no AccountInfo extra or carries one of
     * another type, because the cast below is a safe cast.
     */
    private var mAccountInfo: AccountInfo? = null

    companion object {

        private const val EXTRA_ACCOUNT_INFO = "EXTRA_ACCOUNT_INFO"

        @JvmStatic
        fun startActivity(context: Context?, accountInfo: AccountInfo) {
            // AccountInfo travels as a Serializable extra and is read back with
            // getSerializableExtra in onCreate. A null context starts nothing.
            context?.startActivity(Intent(context, AccountInformationActivity::class.java)
                    .putExtra(EXTRA_ACCOUNT_INFO, accountInfo))
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_information)
        mAccountInfo = intent.getSerializableExtra(EXTRA_ACCOUNT_INFO) as? AccountInfo
        setNavigationBarColor(Color.parseColor("#191D26"))
        findViewById<ImageButton>(R.id.ib_close)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // 初始化数据
        val accountInfo = mAccountInfo
        // apply is called on a nullable receiver without ?., so the block runs even when
        // accountInfo is null. The views then get null texts, but the builder is still created and
        // the lateinit field is always initialized.
        accountInfo.apply {
            // 初始化头像
            showAvatar(accountInfo?.avatar)
            // 初始化昵称
            findViewById<TextView>(R.id.tv_nickname)?.text = accountInfo?.nickname
            // 初始化手机号
            findViewById<TextView>(R.id.tv_telephone_number)?.text = accountInfo?.phone
            // The builder starts with the values shown on screen. A later nickname save therefore
            // re-sends the original avatar, and an avatar save re-sends the current nickname.
            mInformationParamsBuilder = EditPersonalInformationParamsBuilder(this@AccountInformationActivity.applicationContext)
                    .putAvatar(accountInfo?.avatar)
                    .putNickName(accountInfo?.nickname ?: null)
        }
    }

    private fun showAvatar(avatar: String?) {
        // Glide shows icon_avatar while loading and when loading fails, so a null value or a
        // broken URL still leaves a picture. The same method shows a server URL from onCreate and
        // a local file path after picking.
        Glide.with(this)
                .load(avatar)
                .placeholder(R.drawable.icon_avatar)
                .error(R.drawable.icon_avatar)
                .centerCrop()
                .into(findViewById<CircleImageView>(R.id.iv_avatar))
    }

    fun choseAvatar(view: View) {
        val itemList: ArrayList<String> = ArrayList()
        itemList.add("拍照")
        itemList.add("本地相册")
        // Item positions double as permission request codes. 0 (camera) asks for camera and
        // storage permissions, while 1 (gallery) asks only for storage. The answer arrives with
        // the same code in onPermissionsAuthorized or onPermissionsNoAuthorization.
        BottomListDialog.Builder(supportFragmentManager)
                .setItems(itemList)
                .setOnItemClickListener(object : BottomListDialog.OnItemClickListener{
                    override fun onItemClick(dialog: BottomListDialog, position: Int) {
                        when (position) {
                            0 -> {  // 拍照
                                XPermissionsManager.checkPermissions(0, arrayListOf(
                                        Manifest.permission.CAMERA,
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), this@AccountInformationActivity)
                            }
                            1 -> {  // 本地相册
                                XPermissionsManager.checkPermissions(1, arrayListOf(
                                        Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), this@AccountInformationActivity)
                            }
                        }
                    }
                })
                .create()
                .show()
    }

    fun onEditNickname(view: View) {
        // The dialog starts from the text currently shown rather than from mAccountInfo, so it
        // includes earlier edits made on this screen. Input is limited to 12 characters.
        EditAccountInformationDialog.Builder(supportFragmentManager)
                .setCurrentContent(findViewById<TextView>(R.id.tv_nickname)?.text?.toString())
                .setHintText("请输入昵称")
                .setContentMaxLength(12)
                .setInputType(EditAccountInformationDialog.EditInputType.NICKNAME)
                .setOnConfirmClickListener(object : EditAccountInformationDialog.OnConfirmClickListener {
                    override fun onConfirmClickListener(content: String?) {
                        // The trimmed value is shown and stored in the builder before the request
                        // is sent, so the screen updates without waiting for the reply. For
                        // example, an entry of "  Kai " becomes "Kai" in both places.
                        findViewById<TextView>(R.id.tv_nickname)?.text = content?.trim()
                        mInformationParamsBuilder.putNickName(content?.trim())
                        // build() sends whatever avatar the builder currently holds together with
                        // the new nickname.
                        WebRetrofitManager.editPersonalInformation(applicationContext, mInformationParamsBuilder.build())
                                .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                                    override fun onSuccess(t: BaseResponse<Any>) {
                                        when (t.status) {
                                            ResponseStatus.SUCCESS -> {     // 昵称修改成功
                                                FastToast.show(applicationContext, "昵称修改成功")
                                            }
                                            else -> {
                                                FastToast.show(applicationContext, t.errorStr)
                                            }
                                        }
                                    }

                                    override fun onFail(e: Throwable) {
                                        e.printStackTrace()
                                        FastToast.show(applicationContext, "昵称修改异常")
                                    }
                                })
                    }
                })
                .create()
                .show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks return here, so nothing is shown or uploaded.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            // openCameraGetAvatarImage and openGalleryGetAvatarImage both use 188, so camera and
            // gallery results land in this one branch.
            188 -> { // 图片选择
                // 结果回调
                val avatar = PictureSelectorHelper.getSelectResult(data).first()
                // The local image is shown before the upload starts, so the new picture appears
                // while the upload is still running.
                showAvatar(avatar)
                uploadAvatar(avatar)
            }
        }
    }
    
    override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
        when (requestCode) {
            0 -> { // 拍照
                // 权限申请通过
                PictureSelectorHelper
                        .openCameraGetAvatarImage(this, 188)
            }
            1 -> {  // 本地相册
                // 权限申请通过
                PictureSelectorHelper
                        .openGalleryGetAvatarImage(this, 188)
            }
        }
    }

    /**
     * A denial only shows a toast chosen by the same request code, and the picker is not opened.
     */
    override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: ArrayList<String>) {
        when (requestCode) {
            0 -> { // 拍照
                // 权限申请被拒绝
                FastToast.show(applicationContext, "摄像头权限被拒绝")
            }
            1 -> {  // 本地相册
                // 权限申请被拒绝
                FastToast.show(applicationContext, "读取SD卡权限被拒绝")
            }
        }
    }

    private fun uploadAvatar(path: String) {
        val avatar = File(path)
        // The picked path must name an existing regular file. A missing file or a directory stops
        // here with a toast, and no request is made.
        if (!avatar.exists() || !avatar.isFile) {
            FastToast.show(applicationContext, "请重新选择头像上传")
            return
        }
        // Two requests run in sequence: the file upload first, then, only when its status is
        // SUCCESS, the profile update that stores the returned image address.
        RetrofitManager.uploadCover(applicationContext, avatar)
                .subscribe(object : MyObserver<BaseResponse<UploadImageInfo>>() {
                    override fun onSuccess(t: BaseResponse<UploadImageInfo>) {
                        Logger.i("error string : " + t.errorStr)
                        when (t.status) {
                            ResponseStatus.SUCCESS -> {     // 头像上传成功
                                // t.data?.img is the image address from the upload reply; if data
                                // is null, the builder receives null for the avatar.
                                mInformationParamsBuilder.putAvatar(t.data?.img)
                                WebRetrofitManager.editPersonalInformation(applicationContext, mInformationParamsBuilder.build())
                                        .subscribe(object : MyObserver<BaseResponse<Any>>(mLoading) {
                                            override fun onSuccess(t: BaseResponse<Any>) {
                                                when (t.status) {
                                                    ResponseStatus.SUCCESS -> {     // 头像修改成功
                                                        FastToast.show(applicationContext, "头像修改成功")
                                                    }
                                                    else -> {
                                                        FastToast.show(applicationContext, t.errorStr)
                                                    }
                                                }
                                            }

                                            override fun onFail(e: Throwable) {
                                                e.printStackTrace()
                                                FastToast.show(applicationContext, "头像修改异常")
                                            }
                                        })
                            }
                            else -> {
                                FastToast.show(applicationContext, t.errorStr)
                            }
                        }
                    }

                    // Errors reported for the upload end here, and the profile update is never
                    // sent.
                    override fun onFail(e: Throwable) {
                        e.printStackTrace()
                        FastToast.show(applicationContext, "头像上传异常，请稍后重试。")
                    }
                })
    }
}
