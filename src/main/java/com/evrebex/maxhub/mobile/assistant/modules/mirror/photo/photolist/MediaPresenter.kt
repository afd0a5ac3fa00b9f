/*
 * Picks a media content source by an int type, then loads its items on the io scheduler and hands
 * the list to the attached view on the main thread. initMedia must run before loadDatas. If it
 * hasn't, the lateinit read fails inside the create block, and the error path emits an empty list
 * instead of crashing.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import com.evrebex.maxhub.mobile.assistant.modules.media.IMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaManager
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.hazz.kotlinmvp.base.BasePresenter

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import javax.inject.Inject

class MediaPresenter @Inject constructor() : BasePresenter<MediaContract.View>(), MediaContract.Presenter {


    private lateinit var iMediaContent: IMediaContent


    override fun initMedia(mediaType: Int) {
        // MediaType.valueOf turns the int code into a MediaType before the content source is
        // looked up.
        iMediaContent = MediaManager.getMediaContentByType(MediaType.valueOf(mediaType))
    }

    /**
     * The subscription is passed to addSubscription so the base presenter can hold it alongside
     * its other subscriptions.
     */
    override fun loadDatas() {
        // loadData runs once on the io scheduler and emits a single list, an empty one if it fails;
        // the result is delivered on the main thread.
        Observable.create(ObservableOnSubscribe<MutableList<MediaInfo>> {
            it.onNext(iMediaContent.loadData().toMutableList())
        })
            .onErrorReturnItem(mutableListOf())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // rootView is nullable, so a result that arrives after the view has detached is
                // dropped.
                rootView?.onLoadDataResult(it)
            }.let(::addSubscription)

    }
}
