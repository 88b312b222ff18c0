/*
 * Declares the client's v1 HTTP endpoints, plus one v2 payment call, as a Retrofit service
 * interface, so no request code is written by hand. Each caller passes a string map. It goes out
 * as query parameters on GET calls or as a form-encoded body on POST calls. Each method returns an
 * RxJava Observable that emits the server's BaseResponse wrapper around a typed payload. Relative
 * paths resolve against the base URL of whichever Retrofit instance creates the interface.
 */
package com.brivatix.sqk.network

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

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * An implementation is obtained by passing this interface's class to create, the way
 * WebRetrofitManager does for its sibling interface.
 */
interface RetrofitMethods {

    /**
     * Form-encoded POST: every entry of the map becomes a name=value field in the request body
     * rather than in the URL.
     */
    @POST("client/v1/login/login")
    @FormUrlEncoded
    fun login(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<UserInfo>>

    /**
     * GET calls like this one put each map entry on the URL as a query parameter, and an empty map
     * sends the bare path.
     */
    @GET("client/v1/login/logout")
    fun logout(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/account/get_public_info")
    fun getUserInfo(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<UserInfo>>

    @GET("client/v1/account/index")
    fun getAccountInfo(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<AccountInfo>>

    @GET("client/v1/live/index")
    fun getLiveList(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<LiveListInfo>>

    @POST("client/v1/live/add")
    @FormUrlEncoded
    fun createLive(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<LiveInfo>>

    @GET("client/v1/live/get_video_info")
    fun prepareLive(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<LiveInfo>>

    @POST("client/v1/live/start")
    @FormUrlEncoded
    fun startLive(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/live/shutup_all")
    fun bannedSpeakAll(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/live/allow_visitor_send")
    fun allowVisitorChat(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/datareport/data")
    fun getLiveDetail(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<LiveDetailsInfo>>

    @POST("client/v1/meeting/add")
    @FormUrlEncoded
    fun createMeeting(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<MeetingInfo>>

    @GET("client/v1/meeting/set_meeting_status")
    fun startOrFinishMeeting(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/meeting/get_meeting_info")
    fun getMeetingInfo(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<MeetingInfo>>

    @GET("client/v1/meeting/index")
    fun getMeetingList(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<MeetingListInfo>>

    @GET("client/v1/meeting/search")
    fun searchMeeting(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<MeetingInfo>>

    @GET("client/v1/meeting/join")
    fun joinOrLeaveMeeting(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v1/meetvistor/join")
    fun touristJoinMeeting(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<TouristJoinMeetingInfo>>

    @GET("client/v1/meetvistor/get_meet_user")
    fun getMeetingUserInfo(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<UserInfo>>

    @GET("client/v1/deploy/info")
    fun getConfig(@QueryMap param: HashMap<String, String>): Observable<BaseResponse<ConfigInfo>>

    /**
     * The path already fixes name=cover in the query string, and Retrofit appends kk_s from
     * sessionId after it. The body holds a part named cover built from description, plus the data
     * part, which carries its own name and headers inside MultipartBody.Part. A null sessionId or
     * part is left out of the request instead of being sent empty.
     */
    @Multipart
    @POST("client/v1/image/upload?name=cover")
    fun uploadCover(@Query("kk_s") sessionId: String?, @Part("cover")description: RequestBody?, @Part data: MultipartBody.Part?):
            Observable<BaseResponse<UploadImageInfo>>

    /**
     * Unlike its neighbours, this call posts to a v2 path and decodes the payload as
     * WechatOrderInfo.
     */
    @POST("client/v2/payment/pay_wx_app_order")
    @FormUrlEncoded
    fun createOrder(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<WechatOrderInfo>>


}
