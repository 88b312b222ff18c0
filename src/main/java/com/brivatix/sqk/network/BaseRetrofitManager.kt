/*
 * Supplies one shared Retrofit instance and tracks subscriptions by key so they can be cancelled
 * in groups. getInstance builds the Retrofit lazily through Instance on the first call. add
 * gathers Disposables under a key in a CompositeDisposable, and remove disposes that group.
 */
package com.brivatix.sqk.network

import android.content.Context
import androidx.collection.ArrayMap
import com.brivatix.sqk.common.Logger
import com.brivatix.sqk.network.converter.CustomGsonConverterFactory
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory

open class BaseRetrofitManager {
    companion object {
        private var cachedRetrofit: Retrofit? = null
        @JvmStatic
        fun getInstance(context: Context): Retrofit {
            if (null == this.cachedRetrofit) {
                synchronized(this) {
                    // Checked again inside the lock so two threads racing past the first check
                    // build only one Retrofit; later calls return it whatever context they pass.
                    if (null == this.cachedRetrofit) {
                        this.cachedRetrofit = Instance.getRetrofit(context)
                    }
                }
            }
            return this.cachedRetrofit!!
        }
    }
    private val netManager = ArrayMap<String, CompositeDisposable>()

    /**
     * The first add for a key creates its CompositeDisposable; later adds join the same group.
     */
    fun add(key: String, disposable: Disposable) {
        if (netManager.containsKey(key)) {
            netManager[key]?.add(disposable)
        } else {
            val composite = CompositeDisposable()
            composite.add(disposable)
            netManager.put(key, composite)
        }
    }

    /**
     * clear disposes every Disposable in the group before the key is dropped; an unknown key is
     * ignored.
     */
    fun remove(key: String) {
        if (netManager.containsKey(key)) {
            netManager[key]?.clear()
            netManager.remove(key)
        }
    }

    private object Instance {

        internal fun getRetrofit(context: Context) : Retrofit {
            Logger.i("BaseRetrofitManager  getRetrofit")

            val builder = OkHttpClient.Builder()
            builder.retryOnConnectionFailure(true)

            // All three timeouts come from NetworkConfig and are read as seconds.
            builder.connectTimeout(NetworkConfig.TIME_OUT_CONNECT, TimeUnit.SECONDS)
            builder.writeTimeout(NetworkConfig.TIME_OUT_WRITE, TimeUnit.SECONDS)
            builder.readTimeout(NetworkConfig.TIME_OUT_READ, TimeUnit.SECONDS)

            val retrofitBuilder = Retrofit.Builder()
            // Retrofit rejects a base URL whose path does not end in a slash, so an override
            // through the brivatix.server property must keep the trailing slash.
            retrofitBuilder.baseUrl(NetworkConfig.API_HOST)
            retrofitBuilder.client(builder.build())
            // Lets service methods return RxJava 2 types, which a MyObserver can subscribe to.
            retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            retrofitBuilder.addConverterFactory(CustomGsonConverterFactory.create())
            return retrofitBuilder.build()
        }
    }
}
