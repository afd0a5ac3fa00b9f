/*
 * Presenter that loads the photo list off the main thread and drives casting of a chosen photo
 * through the screen-share SDK's photo cast manager, relaying the manager's callbacks to the view.
 * attachView must run first, because it sets the lateinit manager that detachView and every
 * request method use. requestPhotoShow registers the listener, while exitPhotoBrowse and
 * detachView clear it. Listener callbacks post their view updates through App.handler and skip
 * them when no view is attached.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photobrowser

import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.media.photo.PhotoManager
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.GlobalCastMediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo
import com.evrebex.maxhub.screensharesdk.photo.PhotoCastManager
import com.hazz.kotlinmvp.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class PhotoBrowserPresenter @Inject constructor() : BasePresenter<PhotoBrowserContract.View>(), PhotoBrowserContract.Presenter {
    companion object {
        private const val TAG = "PhotoBrowserPresenter"
    }

    /**
     * Set only in attachView; any request or detachView before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var photoCastManager: PhotoCastManager

    /**
     * Registered by requestPhotoShow; every view call below uses rootView?. so a callback arriving
     * after detach does nothing.
     */
    private val mOnPhotoCastManagerListener = object : PhotoCastManager.OnPhotoCastManagerListener {
        override fun onSessionAuditError() {
            RLog.i(TAG, "onSessionAuditError not yet implemented")
        }

        override fun onRequestDenied() {
            RLog.i(TAG, "onRequestDenied not yet implemented")
        }

        override fun onPhotoSuccess() {
            App.handler.post {
                rootView?.onPhotoBrowseSuccess()
            }
        }

        override fun onPhotoFail() {
            App.handler.post {
                // The mirror flag goes back to false before the error is shown, undoing the true
                // set in requestPhotoShow.
                rootView?.onMirrorSateChange(false)
                rootView?.onPhotoBrowseError()
            }
        }

        override fun onOutOfRange(limit: Int) {
            // limit is not forwarded; the view only learns that the range was exceeded.
            App.handler.post {
                rootView?.onMirrorSateChange(false)
                rootView?. onPhotoBrowseOfRange()
            }
        }

        override fun onScale(centerX: Double, centerY: Double, scale: Double) {
            App.handler.post {
                rootView?. changePhotoScale(centerX, centerY, scale)
            }
        }

        override fun onExit() {
            App.handler.post {
                rootView?.exitFromServer()
            }
        }

    }

    override fun attachView(rootView: PhotoBrowserContract.View) {
        super.attachView(rootView)
        photoCastManager = ScreenShare.getInstance().photoCastManager
    }

    override fun detachView() {
        super.detachView()
        // Stops SDK callbacks from reaching this presenter once the view is gone.
        photoCastManager.setOnPhotoCastManagerListener(null)
    }

    override fun loadPhotos() {
        Observable.create(ObservableOnSubscribe<List<MediaInfo>> { e ->
            val photoInfos = PhotoManager.loadPhotoInfos()
            RLog.d("photoInfos:: " + photoInfos)
            // Emits a single list and never calls onComplete; a null result throws at the !!
            // inside the subscribe block.
            e.onNext(photoInfos!!)
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe{ photoInfos ->
                    checkViewAttached()
                    rootView?.onLoadPhotoResult(photoInfos)
                }.apply { addSubscription(this) }
    }



    override fun requestPhotoShow(photo: BaseFileInfo) {
        // Set before the duplicate check, so a skipped request still leaves the listener
        // registered.
        photoCastManager.setOnPhotoCastManagerListener(mOnPhotoCastManagerListener)
        // Skip when this photo is already being cast
        GlobalCastMediaInfo.getCastingMedia()?.apply {
            // Matching by uri against the globally casting media means a repeat tap neither
            // changes the view state nor sends a new request.
            if (uri == photo.uri) {
                RLog.d(" 当前正在投递 ")
                return
            }
        }
        RLog.d(" 投递照片 $photo ")
        // The view is marked mirroring before the request; onPhotoFail and onOutOfRange set it
        // back to false.
        rootView?.onMirrorSateChange(true)
        photoCastManager.requestPhotoShow(photo)
    }

    override fun requestPhotoScaleChange(centerX: Double, centerY: Double, scale: Double) {
        photoCastManager.requestPhotoScaleChange(centerX, centerY, scale)
    }

    override fun exitPhotoBrowse() {
        rootView?.onMirrorSateChange(false)
        photoCastManager.exitPhotoBrowse()
        // Cleared after the exit request, so later manager callbacks no longer reach the view.
        photoCastManager.setOnPhotoCastManagerListener(null)
    }

    override fun loadPartPhotoInfos(position: IntArray): MutableList<MediaInfo>? {
        // Runs synchronously on the caller's thread, unlike loadPhotos, and passes the position
        // array straight to PhotoManager.
        return PhotoManager.loadPhotoInfos(position) as MutableList<MediaInfo>
    }

    override fun loadAllPhotoInfos(): MutableList<MediaInfo>? {
        return PhotoManager.loadPhotoInfos() as MutableList<MediaInfo>
    }

}
