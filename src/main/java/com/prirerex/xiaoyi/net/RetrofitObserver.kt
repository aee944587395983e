/*
 * Observer for ApiServerResponse: it hands its Disposable to a BaseActivity or BaseFragment owner,
 * then on the main thread routes each response by code, and any error to onNetError.
 */
package com.prirerex.xiaoyi.net

import androidx.lifecycle.LifecycleOwner
import com.prirerex.xiaoyi.base.BaseActivity
import com.prirerex.xiaoyi.base.BaseFragment
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class RetrofitObserver<T : Any>(private val owner: LifecycleOwner) : Observer<T> {
    override fun onSubscribe(d: Disposable) {
        when (owner) {
            is BaseActivity -> owner.addSubscribe(d)
            is BaseFragment -> owner.addSubscribe(d)
        }
    }

    /**
     * Only code 1 counts as success; a T that is not a BaseResponse casts to null and so always
     * goes to onServiceError.
     */
    override fun onNext(t: T) = if ((t as? BaseResponse<*>)?.code == 1) onSuccess(t) else onServiceError(t)

    override fun onError(e: Throwable) = onNetError(e)

    override fun onComplete() {}

    abstract fun onSuccess(response: T)
    abstract fun onServiceError(response: T)
    abstract fun onNetError(e: Throwable)
}
