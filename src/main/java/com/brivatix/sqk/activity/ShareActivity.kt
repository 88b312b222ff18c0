/*
 * Shows a share screen with a QR code for a fixed link inside a card, and lets the user send that
 * card as an image to WeChat or save it to the gallery. Each of the three actions looks up the
 * same card view and renders it to a bitmap through BitmapUtil on the RxJava io scheduler, then
 * continues on the main thread. The WeChat paths pass the bitmap to WeChatHelper with this
 * activity as the result listener. The save path first asks XPermissionsManager for storage
 * permissions. Errors in any chain are only printed as stack traces.
 */
package com.brivatix.sqk.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import com.brivatix.sqk.R
import com.brivatix.sqk.common.BitmapUtil
import com.brivatix.sqk.common.FastToast
import com.google.zxing.client.result.ParsedResultType
import com.kongqw.permissionslibrary.XPermissionsManager
import com.kongqw.permissionslibrary.listener.OnRequestPermissionsListener
import com.kongqw.wechathelper.WeChatHelper
import com.kongqw.wechathelper.enums.Scene
import com.kongqw.wechathelper.listener.OnWeChatShareListener
import com.mylhyl.zxing.scanner.encode.QREncode
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

class ShareActivity : BaseActivity(),
        OnWeChatShareListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_share)

        // 设置导航栏颜色
        setNavigationBarColor(Color.parseColor("#242A37"))

        findViewById<ImageButton>(R.id.ib_close).apply {
            setOnClickListener {
                finish()
            }
        }

        findViewById<AppCompatButton>(R.id.btn_share_wechat).apply {
            // 分享给微信好友
            setOnClickListener { shareToSession() }
        }

        findViewById<AppCompatButton>(R.id.btn_share_wechat_circle).apply {
            // 分享到微信朋友圈
            setOnClickListener { shareToTimeline() }
        }

        // 保存到本地
        findViewById<AppCompatButton>(R.id.btn_save_local).apply {
            setOnClickListener { saveBitmapToGallery() }
        }

        // 生成二维码
        val bitmap = QREncode.Builder(this)
                .setColor(Color.BLACK)
                .setParsedResultType(ParsedResultType.TEXT)
                .setContents(SHARE_URL)
                .setMargin(0)
                .build()
                .encodeAsBitmap()

        findViewById<ImageView>(R.id.iv_qr_code).setImageBitmap(bitmap)
    }

    /**
     * 分享到微信好友
     */
    private fun shareToSession() {
        // Observable.just evaluates findViewById right here on the calling thread. Only the map to
        // a bitmap runs on the io scheduler, and shareImage runs after observeOn on the main
        // thread.
        Observable.just(findViewById<CardView>(R.id.cv_share))
                .subscribeOn(Schedulers.io())
                .map { BitmapUtil.viewToBitmap(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { throwable -> throwable.printStackTrace() },
                        onComplete = {},
                        onNext = {
                            WeChatHelper.getInstance(applicationContext)
                                    .shareImage(it, Scene.Session, this)
                        }
                )
    }

    /**
     * 分享到微信朋友圈
     */
    private fun shareToTimeline() {
        // The same pipeline as shareToSession. The only difference is that Scene.Timeline is the
        // share target.
        Observable.just(findViewById<CardView>(R.id.cv_share))
                .subscribeOn(Schedulers.io())
                .map { BitmapUtil.viewToBitmap(it) }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(onError = { throwable -> throwable.printStackTrace() },
                        onComplete = {},
                        onNext = {
                            WeChatHelper.getInstance(applicationContext)
                                    .shareImage(it, Scene.Timeline, this)
                        }
                )
    }

    /**
     * 保存图片到相册
     */
    private fun saveBitmapToGallery() {
        val request = arrayListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        // Rendering and saving happen only inside onPermissionsAuthorized, so they wait until the
        // storage permissions are granted.
        XPermissionsManager.checkPermissions(1, request, object : OnRequestPermissionsListener {
            override fun onPermissionsAuthorized(requestCode: Int, permissions: ArrayList<String>) {
                Observable.just(findViewById<CardView>(R.id.cv_share))
                        .subscribeOn(Schedulers.io())
                        .map { BitmapUtil.viewToBitmap(it) }
                        .doOnNext {
                            // Saving sits in doOnNext before observeOn, so it runs on the io
                            // thread and the toast in onNext fires only after the save returns. If
                            // the save throws, onError prints the trace instead and no toast is
                            // shown.
                            BitmapUtil.saveBitmapToGallery(applicationContext, it)
                        }
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeBy(onError = { throwable -> throwable.printStackTrace() },
                                onComplete = {},
                                onNext = { FastToast.show(applicationContext, "保存成功") }
                        )
            }

            override fun onPermissionsNoAuthorization(requestCode: Int, lacksPermissions: ArrayList<String>) {

            }

        })
    }

    override fun onCheckLogin(): Boolean = true

    /**
     * These callbacks receive the outcome of both shareImage calls, because the activity passes
     * itself as the listener.
     */
    override fun onWeChatShareStart() {

    }

    override fun onWeChatShareSuccess(resp: SendMessageToWX.Resp?) {

    }

    override fun onWeChatShareAuthDenied(resp: SendMessageToWX.Resp?) {

    }

    override fun onWeChatShareCancel(resp: SendMessageToWX.Resp?) {

    }

    override fun onWeChatShareError(resp: SendMessageToWX.Resp?) {

    }

    override fun onWeChatShareSentFailed(resp: SendMessageToWX.Resp?) {

    }

    companion object {

        private const val SHARE_URL = "https://share.example/download/d1"

        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, ShareActivity::class.java))
        }
    }
}
