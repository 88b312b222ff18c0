/*
 * Wraps remote calls of the RetrofitMethods service in RxJava Observables that make the request on
 * the io scheduler and deliver results on the Android main thread. Every method uses the same
 * chain: Observable.just emits the input once, flatMap swaps it for the service call made through
 * getInstance(context), and observeOn moves downstream callbacks to the main thread. Some methods
 * add a doOnNext step that writes the response into LoginCache or DataCache on the io thread
 * before subscribers see it. Apart from the eager steps in uploadCover, no request runs until the
 * returned Observable is subscribed.
 */
package com.brivatix.sqk.network

import android.content.Context

import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.common.PicUtils
import com.brivatix.sqk.network.bean.AccountInfo
import com.brivatix.sqk.network.bean.ConfigInfo
import com.brivatix.sqk.network.bean.LiveDetailsInfo
import com.brivatix.sqk.network.bean.LiveInfo
import com.brivatix.sqk.network.bean.LiveListInfo
import com.brivatix.sqk.network.bean.MeetingInfo
import com.brivatix.sqk.network.bean.MeetingListInfo
import com.brivatix.sqk.network.bean.TouristJoinMeetingInfo
import com.brivatix.sqk.network.bean.UploadImageInfo
import com.brivatix.sqk.network.bean.UserInfo
import com.brivatix.sqk.network.bean.WechatOrderInfo
import com.brivatix.sqk.network.bean.base.BaseResponse
import com.brivatix.sqk.network.bean.enums.ResponseStatus
import com.brivatix.sqk.network.cache.DataCache
import com.brivatix.sqk.network.cache.LoginCache

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

/**
 * Singleton with no fields of its own. Each method gets a fresh service proxy from
 * getInstance(context) inside flatMap, so the proxy is created per subscription on the io thread.
 */
object RetrofitManager : BaseRetrofitManager() {

    /**
     * JvmStatic lets Java call these methods as statics. Login caches the user only when status is
     * SUCCESS and data is non-null, so a failed login leaves any earlier cached user and session
     * in place.
     */
    @JvmStatic
    fun login(context: Context, params: HashMap<String, String>): Observable<BaseResponse<UserInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).login(params) }
            .doOnNext { response ->
                if (response.status == ResponseStatus.SUCCESS && response.data != null) {
                    // Both writes happen on the io thread before observeOn, so a main-thread
                    // subscriber already sees the cached session. The session id that uploadCover
                    // reads later comes from kk_s here.
                    LoginCache.getInstance(context).userInfo = response.data
                    LoginCache.getInstance(context).sessionId = response.data!!.kk_s
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both caches are cleared on any emitted response, whatever its status. A request that errors
     * emits no item and skips doOnNext, so the caches stay intact.
     */
    @JvmStatic
    fun logout(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).logout(params) }
            .doOnNext { response ->
                LoginCache.getInstance(context).clear()
                DataCache.getInstance(context).clear()
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getConfig(context: Context, params: HashMap<String, String>): Observable<BaseResponse<ConfigInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getConfig(params) }
            .doOnNext { response ->
                if (response.status == ResponseStatus.SUCCESS && response.data != null) {
                    // Config is stored in LoginCache next to the user, not in DataCache.
                    LoginCache.getInstance(context).configInfo = response.data
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getAccountInfo(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<AccountInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getAccountInfo(params) }
            .doOnNext { response ->
                if (response.status == ResponseStatus.SUCCESS && response.data != null) {
                    // Account info goes to DataCache. A non-SUCCESS or empty response keeps the
                    // previously cached value.
                    DataCache.getInstance(context).accountInfo = response.data
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Plain pass-through: the response reaches the subscriber unchanged and nothing is cached.
     * getMeetingList below works the same way.
     */
    @JvmStatic
    fun getLiveList(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<LiveListInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getLiveList(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getMeetingList(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<MeetingListInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getMeetingList(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Converts the file to JPEG on the io thread and uploads it as a multipart part, authenticated
     * by the cached session id.
     */
    @JvmStatic
    fun uploadCover(context: Context, file: File): Observable<BaseResponse<UploadImageInfo>> {
        // Read when uploadCover is called, not when the Observable is subscribed, so login must
        // have stored the session first. A later login does not update an Observable that was
        // already built. The log line below also runs at call time.
        val sessionId = LoginCache.getInstance(context).sessionId
        Logger.i("file = ${file.path}  file.length() = ${file.length()}")
        // These locals are shared by the doOnNext and flatMap lambdas. For the single emitted
        // item, doOnNext fills them before flatMap reads them, and a resubscription overwrites
        // them.
        var requestFile: RequestBody? = null
        var body: MultipartBody.Part? = null
        // The empty string only makes the chain emit exactly once; map ignores its value.
        return Observable.just("")
            .subscribeOn(Schedulers.io())
            .map { PicUtils.convertToJpg(context, file) }
            .doOnNext { jpgPath ->
                requestFile = RequestBody.create(MediaType.parse("image/jpeg"), File(jpgPath))
                // The part is always named "cover" with file name "cover.jpg", whatever the source
                // file was called. For example, photo.png is converted and sent as cover.jpg with
                // type image/jpeg.
                body = MultipartBody.Part.createFormData(
                    "cover", "cover.jpg", requestFile
                )
            }
            .flatMap {
                // Receives both the raw request body and the part built above. If flatMap ran
                // before doOnNext, both would still be null.
                getInstance(context).create(RetrofitMethods::class.java).uploadCover(
                    sessionId, requestFile, body
                )
            }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Like the other methods without doOnNext, this returns the server response without touching
     * any cache.
     */
    @JvmStatic
    fun createMeeting(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<MeetingInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).createMeeting(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun createLive(context: Context, params: HashMap<String, String>): Observable<BaseResponse<LiveInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).createLive(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun prepareLive(context: Context, params: HashMap<String, String>): Observable<BaseResponse<LiveInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).prepareLive(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun startLive(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).startLive(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun bannedSpeakAll(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).bannedSpeakAll(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun allowVisitorChat(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).allowVisitorChat(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getMeetingInfo(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<MeetingInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getMeetingInfo(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun searchMeeting(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<MeetingInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).searchMeeting(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Observable.just holds a reference to the caller's map, not a copy. Changes made to params
     * after this call but before subscription are therefore what the service receives.
     */
    @JvmStatic
    fun joinOrLeaveMeeting(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).joinOrLeaveMeeting(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun startOrFinishMeeting(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<Any>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).startOrFinishMeeting(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getMeetingUserInfo(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<UserInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getMeetingUserInfo(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The result is handed straight to the subscriber. Unlike login, nothing from it is stored in
     * LoginCache.
     */
    @JvmStatic
    fun touristJoinMeeting(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<TouristJoinMeetingInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).touristJoinMeeting(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getUserInfo(context: Context, params: HashMap<String, String>): Observable<BaseResponse<UserInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getUserInfo(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getLiveDetail(
        context: Context,
        params: HashMap<String, String>
    ): Observable<BaseResponse<LiveDetailsInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).getLiveDetail(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * The order info reaches the main-thread subscriber uncached. observeOn also moves error
     * delivery, so a failed request reaches onError on the main thread.
     */
    @JvmStatic
    fun createOrder(context: Context, params: HashMap<String, String>): Observable<BaseResponse<WechatOrderInfo>> {
        return Observable.just(params)
            .subscribeOn(Schedulers.io())
            .flatMap { params -> getInstance(context).create(RetrofitMethods::class.java).createOrder(params) }
            .observeOn(AndroidSchedulers.mainThread())
    }
}
