/*
 * Declares the MVP contract for the audio list screen: loadAudio fetches the list, and the view
 * receives it together with a success flag.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.audiolist

import android.graphics.drawable.BitmapDrawable

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.hazz.kotlinmvp.base.IBaseView
import com.hazz.kotlinmvp.base.IPresenter

interface AudioListContract {
    interface View : IBaseView {
        fun onLoadAudioResult(isSuccess:Boolean,audioList:List<MediaInfo>)
    }

    interface Presenter : IPresenter<View> {
        /**
         * Album art is returned directly, looked up by album id, and may be null.
         */
        fun getAudioImage(albumId:Int): BitmapDrawable?
        fun loadAudio()
    }

}
