/*
 * Shows a bottom sheet of six share targets. When one is tapped, it sends the last link given to
 * share to a WeChat session or timeline, QQ or QZone, or copies the link to the clipboard. share
 * stores the link, thumbnail, title and text in fields and opens the sheet, and onItemClick reads
 * those fields later, so share must run before any tap. For the WeChat and QQ targets, the
 * thumbnail is fetched or read on an IO thread and re-encoded as a JPEG in one fixed file, and the
 * SDK call then runs on the main thread. The class also receives the SDK result callbacks, logging
 * the QQ ones and ignoring the WeChat ones.
 */
package com.brivatix.sqk

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.Toast

import androidx.fragment.app.FragmentActivity

import com.brivatix.sqk.common.ClipboardUtil
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.uilibrary.bean.ShareItem
import com.brivatix.sqk.uilibrary.view.BasicBottomDialogFragment
import com.brivatix.sqk.uilibrary.view.ShareDialog
import com.kongqw.qqhelper.QQHelper
import com.kongqw.qqhelper.share.listener.OnQQShareListener
import com.kongqw.wechathelper.WeChatHelper
import com.kongqw.wechathelper.enums.Scene
import com.kongqw.wechathelper.listener.OnWeChatShareListener
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import kotlin.text.startsWith

class ShareHelper(context: Context, private val activity: FragmentActivity) :
        ShareDialog.OnItemClickListener, OnWeChatShareListener, OnQQShareListener {

    /**
     * Built once in init and reused, so every share call shows the same dialog instance.
     */
    private val mBottomShareDialog: ShareDialog

    /**
     * Written by share and read by onItemClick; these keep their values until the next share call.
     */
    private var mUrl: String? = null
    private var mThumb: String? = null
    private var title: String? = null
    private var content: String? = null


    /**
     * A single fixed path used for every thumbnail, so each conversion truncates and overwrites
     * the previous image.
     */
    private val mSharePicTemp: String

    init {
        // Derived from context.filesDir; for example, a files dir of /data/x/files gives
        // /data/x/files/Share/share1.jpg.
        mSharePicTemp = String.format("%s/Share/share1.jpg", context.filesDir)
        val supportFragmentManager = activity.supportFragmentManager
        mBottomShareDialog = ShareDialog.Builder(supportFragmentManager)
                .setSpanCount(4)
                .setItems(ArrayList<ShareItem>().apply {
                    // The order of these items fixes the positions onItemClick switches on: 0 and
                    // 1 are WeChat, 2 and 3 are QQ, 4 only shows a toast, and 5 copies the link.
                    add(ShareItem(R.mipmap.ic_wechat, "微信"))
                    add(ShareItem(R.mipmap.ic_wechat_circle, "朋友圈"))
                    add(ShareItem(R.mipmap.ic_qq, "QQ"))
                    add(ShareItem(R.mipmap.ic_qq_zone, "QQ空间"))
                    add(ShareItem(R.mipmap.ic_weibo, "微博"))
                    add(ShareItem(R.mipmap.ic_copy_link, "复制链接"))
                })
                .setOnItemClickListener(this)
                .create()
    }

    /**
     * Only stores the arguments and shows the sheet; nulls are accepted here and are checked only
     * when an item is tapped.
     */
    fun share(url: String?, thumb: String?, title: String?, content: String?) {
        mUrl = url
        mThumb = thumb
        this.title = title
        this.content = content
        mBottomShareDialog.show()
    }

    // 分享面板条目点击，按位置分发到对应的分享渠道
    override fun onItemClick(dialog: BasicBottomDialogFragment, position: Int) {
        when (position) {
            0 -> {
                // The four SDK targets do nothing when the link or thumbnail is null or empty;
                // title and content are not checked and are asserted non-null with !!.
                if (!mUrl.isNullOrEmpty() && !mThumb.isNullOrEmpty()) {
                    shareWeChatSession(mUrl!!, mThumb!!, title!!, content!!)
                }
            }
            1 -> {
                if (!mUrl.isNullOrEmpty() && !mThumb.isNullOrEmpty()) {
                    shareWeChatTimeline(mUrl!!, mThumb!!, title!!, content!!)
                }
            }
            2 -> {
                if (!mUrl.isNullOrEmpty() && !mThumb.isNullOrEmpty()) {
                    shareToQQ(mUrl!!, mThumb!!, title!!, content!!)
                }
            }
            3 -> {
                if (!mUrl.isNullOrEmpty() && !mThumb.isNullOrEmpty()) {
                    shareToQZone(mUrl!!, mThumb!!, title!!, content!!)
                }
            }
            4 -> Toast.makeText(activity.applicationContext, "微博暂不支持", Toast.LENGTH_SHORT).show()
            5 -> {
                // Unlike the other targets, copy-link does not check mUrl before using it.
                ClipboardUtil.putTextIntoClip(activity, mUrl)
                Toast.makeText(activity.applicationContext, "复制成功", Toast.LENGTH_SHORT).show()
            }
        }
    }

    //微信
    fun shareWeChatSession(url: String, thumb: String, title: String, content: String) {

        // just("") only triggers the chain and its value is ignored. The thumbnail work runs on an
        // IO thread because it may do network and file I/O, and observeOn moves the WeChat call
        // back to the main thread.
        Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map {
                    // Downloads or reads the thumbnail and writes it to mSharePicTemp; the next
                    // step decodes that JPEG back into the Bitmap that shareWebPage takes.
                    getLocalImagePath(thumb)
                }
                .map {
                    BitmapFactory.decodeFile(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            WeChatHelper.getInstance(activity)
                                    .shareWebPage(it, Scene.Session, url, title, content, this)
                        },
                        onError = {
                            it.printStackTrace()
                            Logger.d("shareWeChatSession onError : ${it.message}")
                        },
                        onComplete = {
                            Logger.d("shareWeChatSession onComplete")
                        })
    }

    /**
     * Uses the same pipeline as shareWeChatSession, differing only in Scene.Timeline and in
     * logging nothing on completion.
     */
    fun shareWeChatTimeline(url: String, thumb: String, title: String, content: String) {
        Observable
                .just("")
                .subscribeOn(Schedulers.io())
                .map {
                    getLocalImagePath(thumb)
                }
                .map {
                    BitmapFactory.decodeFile(it)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            WeChatHelper.getInstance(activity)
                                    .shareWebPage(it, Scene.Timeline, url, title, content, this)
                        },
                        onError = {
                            it.printStackTrace()
                            Logger.d("shareWeChatTimeline onError : ${it.message}")
                        },
                        onComplete = {
                        })
    }

    /**
     * QQ receives the local file path rather than a Bitmap, built on the IO thread and handed over
     * on the main thread.
     */
    fun shareToQQ(url: String, thumb: String, title: String, content: String) {
        Observable.just("")
                .subscribeOn(Schedulers.io())
                .map {
                    // The elvis operator turns a null path from a failed download into an empty
                    // string, because an RxJava 2 map cannot emit null.
                    getLocalImagePath(thumb) ?: ""
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeBy(
                        onNext = {
                            QQHelper.getInstance().shareImageAndText(activity, title, content, url, it, this)
                        },
                        onError = {
                        },
                        onComplete = {
                        })
    }

    /**
     * Passes thumb through unchanged, with no local copy and no background thread, so the QQ
     * helper gets the original URL or path.
     */
    fun shareToQZone(url: String, thumb: String, title: String, content: String) {
        QQHelper.getInstance().shareToQZone(activity, title, content, url, thumb, this)
    }

    /**
     * Returns the absolute path of the re-encoded JPEG. It returns null if the download throws an
     * IOException and an empty string if no bitmap could be decoded. For http inputs it opens a
     * blocking connection, which is why callers run it on Schedulers.io().
     */
    private fun getLocalImagePath(imageUrl: String): String? {
        var bitmap: Bitmap?
        if (imageUrl.startsWith("http")) {
            var url: URL
            var conn: HttpURLConnection
            try {
                // Any string starting with "http", including https, is handled here; all other
                // strings are treated as local file paths.
                url = URL(imageUrl)
                conn = url.openConnection() as HttpURLConnection
                conn.doInput = true
                conn.connect()
                // use closes the input stream even if decoding throws; decodeStream yields null
                // for data that is not an image.
                bitmap = conn.inputStream.use { BitmapFactory.decodeStream(it) }
                conn.disconnect()
            } catch (e: IOException) {
                return null
            }

        } else {
            bitmap = BitmapFactory.decodeFile(imageUrl)
        }
        val sharePicFile = File(mSharePicTemp)
        if (!sharePicFile.parentFile.exists()) {
            sharePicFile.mkdirs()
        }
        if (sharePicFile.exists() && !sharePicFile.isFile) {
            sharePicFile.delete()
        }
        Logger.i("mSharePicTemp = $mSharePicTemp")
        // This check comes after the directory setup, so an empty string marks an undecodable
        // image while null marks a network failure.
        if (bitmap == null) {
            return ""
        }
        try {
            val stream = BufferedOutputStream(FileOutputStream(sharePicFile))
            // Encodes as JPEG at quality 80 out of 100, through a buffered stream that is flushed
            // before being closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream)
            stream.flush()
            stream.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return sharePicFile.absolutePath
    }

    /**
     * The WeChat result callbacks are required by OnWeChatShareListener and do nothing.
     */
    override fun onWeChatShareAuthDenied(resp: SendMessageToWX.Resp?) {
    }

    override fun onWeChatShareCancel(resp: SendMessageToWX.Resp?) {
    }

    override fun onWeChatShareError(resp: SendMessageToWX.Resp?) {
    }

    override fun onWeChatShareSentFailed(resp: SendMessageToWX.Resp?) {
    }

    override fun onWeChatShareStart() {
    }

    override fun onWeChatShareSuccess(resp: SendMessageToWX.Resp?) {
    }

    /**
     * The QQ result callbacks only write a debug log line.
     */
    override fun onQQShareCancel() {
        Logger.d("ShareHelper onQQShareCancel")
    }

    override fun onQQShareComplete(response: Any?) {
        Logger.d("ShareHelper onQQShareComplete : $response")
    }

    override fun onQQShareError(errorCode: Int?, errorMessage: String?, errorDetail: String?) {
        Logger.d("ShareHelper onQQShareError($errorCode ," + "$errorMessage ," + "$errorDetail)")
    }

    override fun onQQShareStart() {
        Logger.d("ShareHelper onQQShareStart")
    }
}
