/*
 * Wraps each WebRetrofitMethods call in one RxJava pipeline, so callers, Java ones included
 * through @JvmStatic, get an Observable that does its network work off the main thread and reports
 * back on it. Each method seeds the chain with Observable.just of an argument and moves
 * subscription to the io scheduler. Its flatMap then builds the service from getInstance(context)
 * and returns that service's Observable, and the results switch to the Android main thread.
 * Nothing runs until subscription, and every subscription builds the service again.
 */
package com.brivatix.sqk.network

import android.content.Context

import com.brivatix.sqk.network.bean.ImageCodeInfo
import com.brivatix.sqk.network.bean.RechargeRecordsListInfo
import com.brivatix.sqk.network.bean.RegisterInfo
import com.brivatix.sqk.network.bean.SMSCodeInfo
import com.brivatix.sqk.network.bean.VideoInfo
import com.brivatix.sqk.network.bean.base.BaseResponse

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.util.HashMap

object WebRetrofitManager : BaseRetrofitManager() {

    @JvmStatic
    fun checkPhoneNumber(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        // subscribeOn sits upstream of flatMap, so both create and the request start on an io
        // thread. observeOn then delivers the BaseResponse, or any error from the request, on the
        // main thread. The value emitted by just is not used here, because the lambda reads the
        // captured params.
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).checkPhoneNumber(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getImageCaptcha(context: Context, time: Long): Observable<BaseResponse<ImageCodeInfo>> {
        // Here the emitted value is used: time passes through just into the lambda as it and
        // becomes the {time} path segment of the captcha URL.
        return Observable.just(time)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).getImageCaptcha(it) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getSmsCaptcha(context: Context, params: HashMap<String, String>): Observable<BaseResponse<SMSCodeInfo>> {
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).getSmsCaptcha(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun checkSmsCaptcha(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).checkSmsCaptcha(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun register(context: Context, params: HashMap<String, String>): Observable<BaseResponse<RegisterInfo>> {
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).register(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun changePassword(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).changePassword(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun editPersonalInformation(context: Context, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        return Observable.just(params)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).editPersonalInformation(params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun deleteLive(context: Context, vid: String, param: HashMap<String, String>) : Observable<BaseResponse<Any>>{
        // The chain is seeded with vid, but the lambda reads both vid and param from the closure.
        // vid fills the {vid} path segment and param becomes query parameters.
        return Observable.just(vid)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).deleteLive(vid, param) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getVideoInfo(context: Context, vid: String, param: HashMap<String, String>): Observable<BaseResponse<VideoInfo>> {
        return Observable.just(vid)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).getVideoInfo(vid, param) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun updateVideoInfo(context: Context, vid: String, params: HashMap<String, String>): Observable<BaseResponse<Any>> {
        // vid fills the path segment, while params travel form-encoded in the POST body rather
        // than in the URL.
        return Observable.just(vid)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).updateVideoInfo(vid, params) }
                .observeOn(AndroidSchedulers.mainThread())
    }

    @JvmStatic
    fun getRechargeRecords(context: Context, page : Int, param: HashMap<String, String>) : Observable<BaseResponse<RechargeRecordsListInfo>> {
        // page flows through the chain as it and fills the {page} path segment, so each page of
        // records is a separate request, with param appended as query parameters.
        return Observable.just(page)
                .subscribeOn(Schedulers.io())
                .flatMap { getInstance(context).create(WebRetrofitMethods::class.java).getRechargeRecords(it, param) }
                .observeOn(AndroidSchedulers.mainThread())
    }
}
