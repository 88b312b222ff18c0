package com.brivatix.update

import com.brivatix.update.bean.DataInfo
import io.reactivex.Observable
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Retrofit service of the update host: the version check and the download of the new package.
 */
interface UpdateRetrofitMethods {

    /**
     * The answer is the bare object {"version":{...}}, without the envelope of the app's API.
     */
    @GET("update/check")
    fun checkUpdate(
        @Query("versionCode") versionCode: Int,
        @Query("versionName") versionName: String
    ): Observable<DataInfo>

    /**
     * Streaming, so the package is written to the file as it arrives instead of being held in
     * memory. A relative url is resolved against the update host.
     */
    @Streaming
    @GET
    fun download(@Url url: String): Observable<ResponseBody>
}
