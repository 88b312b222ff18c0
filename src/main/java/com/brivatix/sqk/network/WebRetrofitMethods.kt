/*
 * Declares the v2 endpoints under the reg, captcha, account and live paths as a Retrofit service
 * that WebRetrofitManager creates and calls. Map parameters go out as form fields on POST calls
 * and as query parameters on GET calls. Single values fill the {name} segments of the path. Each
 * method returns an Observable of the BaseResponse wrapper.
 */
package com.brivatix.sqk.network

import com.brivatix.sqk.network.bean.ImageCodeInfo
import com.brivatix.sqk.network.bean.RechargeRecordsListInfo
import com.brivatix.sqk.network.bean.RegisterInfo
import com.brivatix.sqk.network.bean.SMSCodeInfo
import com.brivatix.sqk.network.bean.VideoInfo
import com.brivatix.sqk.network.bean.base.BaseResponse

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.QueryMap

interface WebRetrofitMethods {

    @POST("client/v2/reg/check_phone")
    @FormUrlEncoded
    fun checkPhoneNumber(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * time is the only variable part of this path. Retrofit substitutes its string form for
     * {time}, and it rejects the call if the value is null, because path parameters cannot be
     * null.
     */
    @GET("client/v2/captcha/index/125/42/4/{time}")
    fun getImageCaptcha(@Path("time") time: Long?): Observable<BaseResponse<ImageCodeInfo>>

    @POST("client/v2/reg/get_note")
    @FormUrlEncoded
    fun getSmsCaptcha(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<SMSCodeInfo>>

    @POST("client/v2/reg/check_note")
    @FormUrlEncoded
    fun checkSmsCaptcha(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @POST("client/v2/reg/add")
    @FormUrlEncoded
    fun register(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<RegisterInfo>>

    @POST("client/v2/account/setpass")
    @FormUrlEncoded
    fun changePassword(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @POST("client/v2/account/set_userinfo")
    @FormUrlEncoded
    fun editPersonalInformation(@FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * vid is URL-encoded before it is placed in the path, so characters such as a slash inside it
     * cannot add path segments.
     */
    @GET("client/v2/live/delvideo/{vid}")
    fun deleteLive(@Path("vid") vid: String, @QueryMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    @GET("client/v2/live/get_video_info/{vid}")
    fun getVideoInfo(@Path("vid") vid: String, @QueryMap param: HashMap<String, String>): Observable<BaseResponse<VideoInfo>>

    /**
     * Combines a path segment taken from vid with a form-encoded body built from param. The last
     * segment of the path is fixed.
     */
    @POST("client/v2/live/edit/{vid}/1")
    @FormUrlEncoded
    fun updateVideoInfo(@Path("vid") vid: String, @FieldMap param: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * page fills the last path segment, so paging is carried in the URL itself and not in the
     * query map.
     */
    @GET("client/v2/account/trade/2/{page}")
    fun getRechargeRecords(@Path("page") page: Int?, @QueryMap param: HashMap<String, String>): Observable<BaseResponse<RechargeRecordsListInfo>>
}
