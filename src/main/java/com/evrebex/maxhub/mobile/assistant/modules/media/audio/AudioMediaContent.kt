/*
 * Exposes audio as an IMediaContent source that reports MediaType.AUDIO and loads through
 * AudioManager, forcing a fresh reload on every loadData call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.audio

import com.evrebex.maxhub.mobile.assistant.modules.media.IMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

class AudioMediaContent: IMediaContent {
    override fun getMediaType(): MediaType{
        return MediaType.AUDIO
    }

    override fun loadData(): List<MediaInfo> {
        return AudioManager.loadAudioInfos(true)
    }
}
