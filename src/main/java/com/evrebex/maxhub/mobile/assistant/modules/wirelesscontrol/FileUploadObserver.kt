/*
 * Adapts an RxJava Observer to two upload callbacks: each emitted item goes to onUploadSuccess and
 * an error goes to onUploadFail. Subscription and completion are ignored, so the Disposable is not
 * kept.
 */
package com.evrebex.maxhub.mobile.assistant.modules.wirelesscontrol

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * 文件上传的结果：每个结果回调onUploadSuccess，出错回调onUploadFail
 */
abstract class FileUploadObserver<T> : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        onUploadSuccess(t)
    }

    override fun onError(e: Throwable) {
        onUploadFail(e)
    }

    override fun onComplete() {
    }

    abstract fun onUploadSuccess(t: T)

    abstract fun onUploadFail(e: Throwable)
}
