/*
 * Loads video metadata on an IO thread and reports it to the attached view on the main thread.
 * loadVideoList requires an attached view, and the subscription is handed to the base presenter
 * through addSubscription.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist

import com.evrebex.maxhub.mobile.assistant.modules.media.video.VideoManager
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.hazz.kotlinmvp.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class VideoListPresenter @Inject constructor() : BasePresenter<VideoListContract.View>(), VideoListContract.Presenter {
    companion object {
        private const val TAG = "VideoListPresenter"
    }

    override fun loadVideoList() {
        checkViewAttached()
        Observable.create<MutableList<MediaInfo>> {
            val list = VideoManager.loadVideoInfos()
            RLog.d(TAG, "checkForLoadVideoList::${list}")
            // When loadVideoInfos returns null nothing is emitted, so the view gets no callback at
            // all.
            list?.run {
                it.onNext(this@run.toMutableList())
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    rootView?.onLoadVideoListResult(true, it)
                }, {
                    // An exception thrown while loading arrives here and reports failure with a
                    // null list.
                    rootView?.onLoadVideoListResult(false, null)
                }).apply(::addSubscription)
    }
}
