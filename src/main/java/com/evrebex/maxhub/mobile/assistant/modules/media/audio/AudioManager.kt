package com.evrebex.maxhub.mobile.assistant.modules.media.audio

import android.graphics.drawable.BitmapDrawable

import com.evrebex.maxhub.mobile.assistant.modules.app.App
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

object AudioManager {
    private const val TAG = "AudioManager"

    private var mAudioInfos : List<MediaInfo>? = null

    /**
     * Returns the cached list; a null cache or isUpdate true reloads it from AudioHelper first,
     * otherwise the earlier result is reused. No list from AudioHelper gives an empty one.
     */
    fun loadAudioInfos(isUpdate : Boolean): List<MediaInfo> {
        if (mAudioInfos == null || isUpdate){
            mAudioInfos = AudioHelper.loadAudioInfos()
        }
        return mAudioInfos ?: emptyList()
    }

    fun getAudioImage(albumId:Int): BitmapDrawable?{
        val resources = App.instance.resources
        return AudioHelper.getAudioImage(resources, albumId)
    }


}
