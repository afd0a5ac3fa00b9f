/*
 * Casts a local video or audio item to a shared screen through the screen-share SDK's media cast
 * manager and passes that manager's playback callbacks on to the attached view. The listener
 * registered at construction re-posts each event onto App.handler before touching the view. A
 * start request first stops any current playback and retries until the manager is idle or ended,
 * then logs an analytics event and hands the item over. Playback commands are forwarded unchanged.
 * The list loaders read on the io scheduler and deliver to the view.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.media.audio.AudioManager
import com.evrebex.maxhub.mobile.assistant.modules.media.video.VideoManager
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent
import com.evrebex.maxhub.mobile.common.analyze.FridayAnalyzeProxy
import com.evrebex.maxhub.mobile.common.utils.RLog
import com.evrebex.maxhub.screensharesdk.ScreenShare
import com.evrebex.maxhub.screensharesdk.media.MediaCastManager
import com.evrebex.maxhub.screensharesdk.media.MediaStatus
import com.hazz.kotlinmvp.base.BasePresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import javax.inject.Inject

class MediaPresenter @Inject constructor() : BasePresenter<MediaContract.View>(), MediaContract.Presenter {

    /**
     * Set by attachMediaInfo or requestMediaShow; resumeMediaShow reads it, so calling that first
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var mediaInfo: MediaInfo
    private val mediaCastManager: MediaCastManager = ScreenShare.getInstance().mediaCastManager

    /**
     * Written on the handler thread by onMediaPlayTime and sent as the "duration" field of the
     * share analytics event.
     */
    private var playProgress = 0 //记录视频播放的进度
    /**
     * One-shot switch: when the view sets it false, the next onExit is swallowed and the flag goes
     * back to true, so exactly one exit notice is skipped.
     */
    private var needStartNext:Boolean = true

    init {
        mediaCastManager.setMediaCastManagerListener(object : MediaCastManager.OnMediaCastManagerListener {
            override fun onSessionAuditError() {
                RLog.i(TAG, "onSessionAuditError not yet implemented")
            }

            override fun onRequestDenied() {
                RLog.i(TAG, "onRequestDenied not yet implemented")
            }

            override fun onMediaPlay() {
                // Listener callbacks are re-posted through App.handler so the view is always
                // touched on that handler's thread. The status is the one of this notice: read
                // when the post runs, two notices could both see the last one's (and an exit would
                // start the next item twice).
                val mediaStatus = getMediaStatus()
                App.handler.post {
                    rootView?.onMediaStatusChange(mediaStatus)
                }
            }

            override fun onOutOfRange(){
                App.handler.post {
                    rootView?.onMediaPlayOutOfRange()
                }
            }

            override fun onMediaPause() {
                val mediaStatus = getMediaStatus()
                App.handler.post {
                    rootView?.onMediaStatusChange(mediaStatus)
                }
            }

            override fun onMediaPlayTime(currentTime: Int) {
                App.handler.post {
                    rootView?.onMediaPlayTimeUpdate(currentTime)
                    playProgress = currentTime
                }
            }

            override fun onMediaFail() {
                App.handler.post {
                    rootView?.onMediaFail()
                }
            }

            // Unlike the other callbacks, this one can return before posting anything, depending
            // on needStartNext.
            override fun onExit() {
                if(!needStartNext){
                    needStartNext = true
                    return
                }
                val mediaStatus = getMediaStatus()
                App.handler.post {
                    rootView?.onMediaStatusChange(mediaStatus)
                }
            }
        })
    }

    override fun attachMediaInfo(mediaInfo:MediaInfo) {
        this.mediaInfo = mediaInfo
    }

    override fun requestMediaShow(mediaInfo: MediaInfo) {
        this.mediaInfo = mediaInfo
        // Only IDLE and END start a new item; any other status is logged and the request is
        // dropped.
        when(mediaCastManager.mediaStatus) {
            MediaStatus.PLAYING ,MediaStatus.PAUSE -> {
                // Playback is stopped first, and this method calls itself again after 500 ms. It
                // keeps looping every 500 ms until the manager reports IDLE or END.
                mediaCastManager.exitMediaShow()
                App.handler.postDelayed({
                    requestMediaShow(mediaInfo)
                },500)
            }

            MediaStatus.IDLE,MediaStatus.END -> {
                // The map records the progress of the previous item, since playProgress is not
                // reset here, along with the new item's resolution and duration.
                val map = mutableMapOf<String, Any>().apply {
                    put("duration",playProgress.toString())
                    put("res",mediaInfo.resolution.toString())
                    put("video_duration",mediaInfo.duration.toString())
                }
                if(mediaInfo.fileType == MediaContent.VIDEO){
                    map["video_duration"] = mediaInfo.duration.toString()
                    FridayAnalyzeProxy.onEvent("VIDEO_SHARE", map)
                }else if (mediaInfo.fileType == MediaContent.AUDIO){
                    map["audio_duration"] = mediaInfo.duration.toString()
                    FridayAnalyzeProxy.onEvent("AUDIO_SHARE", map)
                }
                // The event is sent before the SDK request, so it is logged even if the cast later
                // fails.
                mediaCastManager.requestMediaShow(mediaInfo)
            }

            else -> RLog.e("requestMediaShow()  no response")
        }

    }

    override fun showCurrentMediaAgain(){
        mediaCastManager.replay()
    }

    override fun exitMediaShow() {
        mediaCastManager.exitMediaShow()
    }

    override fun setNeedStartNext(needStartNext: Boolean) {
        this.needStartNext = needStartNext
    }

    override fun pauseMediaShow() {
        mediaCastManager.sendPausePlay()
    }

    /**
     * Resuming sends the same VIDEO_SHARE or AUDIO_SHARE event as a fresh start, built from the
     * current playProgress and mediaInfo. A fileType that is neither video nor audio sends no
     * event.
     */
    override fun resumeMediaShow() {
        mediaCastManager.sendStartPlay()
        val map = mutableMapOf<String, Any>().apply {
            put("duration",playProgress.toString())
            put("res",mediaInfo.resolution.toString())
            put("video_duration",mediaInfo.duration.toString())
        }
        if(mediaInfo.fileType == MediaContent.VIDEO){
            map["video_duration"] = mediaInfo.duration.toString()
            FridayAnalyzeProxy.onEvent("VIDEO_SHARE", map)
        }else if (mediaInfo.fileType == MediaContent.AUDIO ){
            map["audio_duration"] = mediaInfo.duration.toString()
            FridayAnalyzeProxy.onEvent("AUDIO_SHARE", map)
        }
    }

    override fun changeProgress(progress: Int) {
        // The duration comes from the manager's current item, not from mediaInfo.
        val baseFileInfo = mediaCastManager.mediaInfo
        // 这里进行除法需要将其自动转化成double类型的
        mediaCastManager.sendMediaProgress(progress*1.0 / baseFileInfo.duration)
    }

    /**
     * True raises the volume one step and false lowers it one step.
     */
    override fun changeSound(isAddOrMinux: Boolean) {
         if(isAddOrMinux){
             mediaCastManager.sendAddSound()
         }else {
             mediaCastManager.sendMinuxSound()
         }
    }

    /**
     * Reads the manager's live status on each call. The listener also uses it to capture the
     * status at the time of each notice.
     */
    override fun getMediaStatus(): MediaStatus{
        return mediaCastManager.mediaStatus
    }

    /**
     * A null list or a failed load is emitted as an empty list. Loading runs on the io scheduler,
     * and the result is delivered on the main thread.
     */
    override fun loadVideoList() = Observable.create<List<MediaInfo>> { emitter ->
        val mediaInfoList = VideoManager.loadVideoInfos()
        RLog.d(TAG, "mediaInfoList:: $mediaInfoList")
        mediaInfoList?.let {
            emitter.onNext(it)
        }?: emitter.onNext(ArrayList())
    }
        .onErrorReturnItem(ArrayList())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { mediaInfoList ->
            rootView?.onLoadMediaResult(mediaInfoList)
        }
        .run(this::addSubscription)

    /**
     * Works the same way as loadVideoList but reads from AudioManager.loadAudioInfos(true). Both
     * deliver their result through onLoadMediaResult.
     */
    override fun loadAudioList() = Observable.create<List<MediaInfo>> { emitter ->
        val mediaInfoList = AudioManager.loadAudioInfos(true)
        RLog.d("mediaInfoList:: $mediaInfoList")
        mediaInfoList?.let {
            emitter.onNext(it)
        }?: emitter.onNext(ArrayList())
    }
        .onErrorReturnItem(ArrayList())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { mediaInfoList ->
            rootView?.onLoadMediaResult(mediaInfoList)
        }
        .run(this::addSubscription)

    /**
     * Reloads the whole video list on the calling thread. It throws if the list is null or if
     * position is outside its range.
     */
    override fun loadVideoByPosition(position: Int): MediaInfo {
        val mediaInfoList = VideoManager.loadVideoInfos()
        return mediaInfoList?.get(position)!!
    }

    /**
     * Same as loadVideoByPosition for audio. It fails the same way on a null list or a bad index.
     */
    override fun loadAudioByPosition(position: Int): MediaInfo {
        val mediaInfoList = AudioManager.loadAudioInfos(true)
        return mediaInfoList!![position]
    }

    companion object {
        private const val TAG = "MediaPresenter"
    }
}
