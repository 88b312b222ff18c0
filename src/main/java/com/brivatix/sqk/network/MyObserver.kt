/*
 * Base RxJava Observer that turns stream events into onSuccess, onFail and onFinish calls and
 * shows or hides an optional loading indicator around the request.
 */
package com.brivatix.sqk.network

import android.os.Looper
import com.brivatix.sqk.network.interfaces.ILoading
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class MyObserver<T> : Observer<T> {
    private var mILoading: ILoading? = null
    constructor() : super() {}

    constructor(loading: ILoading?) : this() {
        mILoading = loading
    }

    override fun onSubscribe(d: Disposable) {
        mILoading?.onLoadingShow()
    }

    override fun onNext(t: T) {
        onSuccess(t)
    }

    override fun onComplete() {
        onFinish()
        mILoading?.onLoadingDismiss()
    }

    /**
     * Loading is dismissed before onFail here, while onComplete dismisses it after onFinish;
     * onFinish runs last on the error path.
     */
    override fun onError(e: Throwable) {
        mILoading?.onLoadingDismiss()
        onFail(e)
        onFinish()
    }

    private val isMainThread: Boolean
        private get() = Looper.myLooper() == Looper.getMainLooper()

    abstract fun onSuccess(t: T)
    abstract fun onFail(e: Throwable)
    open fun onFinish() {
        //不处理
    }


}
