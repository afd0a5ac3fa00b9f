/*
 * Implements the audio list presenter by delegating to the AudioManager singleton and keeps no
 * state of its own.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.audio.audiolist

import android.graphics.drawable.BitmapDrawable

import com.evrebex.maxhub.mobile.assistant.modules.media.audio.AudioManager
import com.hazz.kotlinmvp.base.BasePresenter

import javax.inject.Inject

class AudioListPresenter @Inject constructor() : BasePresenter<AudioListContract.View>(), AudioListContract.Presenter {

    override fun getAudioImage(albumId: Int) : BitmapDrawable?{
        return AudioManager.getAudioImage(albumId)
    }

    override fun loadAudio() {
        // Passing true forces a reload, and success is always reported as true; if no view is
        // attached, the result is dropped.
        val audioList = AudioManager.loadAudioInfos(true)
        getRootView()?.onLoadAudioResult(true,audioList)
    }
}
