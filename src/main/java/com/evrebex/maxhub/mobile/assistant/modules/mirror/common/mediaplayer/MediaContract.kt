/*
 * Declares the MVP contract for media playback. The presenter loads video or audio lists, shows,
 * pauses, resumes or exits an item, and changes progress or sound, while the view receives the
 * loaded list, status changes, play time and failure callbacks.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import com.evrebex.maxhub.screensharesdk.media.MediaStatus
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface MediaContract {
    interface View : IBaseView {
        fun onLoadMediaResult(mediaInfos:List<MediaInfo>)
        fun onExitByServer()
        /**
         * 文件无法播放
         */
        fun onMediaFail()

        /**
         * 播放超出范围
         */
        fun onMediaPlayOutOfRange()

        fun onMediaPlayTimeUpdate(time: Int)

        fun onMediaStatusChange(mediaStatus: MediaStatus)
    }

    interface Presenter : IPresenter<View> {
        fun attachMediaInfo(mediaInfo: MediaInfo)
        fun loadVideoList()
        /**
         * Position lookups return a non-null MediaInfo, so an implementation must either resolve
         * the position or throw.
         */
        fun loadVideoByPosition(position:Int):MediaInfo
        fun loadAudioList()
        fun loadAudioByPosition(position:Int):MediaInfo

        fun requestMediaShow(mediaInfo: MediaInfo)
        fun resumeMediaShow()
        fun pauseMediaShow()
        fun exitMediaShow()
        fun showCurrentMediaAgain()
        fun setNeedStartNext(needStartNext: Boolean)
        fun changeProgress(progress: Int)
        fun changeSound(isAddOrMinux: Boolean)


        fun getMediaStatus() : MediaStatus
    }
}
