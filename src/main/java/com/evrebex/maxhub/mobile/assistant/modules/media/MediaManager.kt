/*
 * Maps a media type to a content object for that type, building a new instance on each call.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.media.audio.AudioMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.audio.PhotoMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.video.VideoMediaContent

/**
 * 按媒体类型给出对应的媒体内容
 */
object MediaManager {

    fun getMediaContentByType(mediaType: MediaType): IMediaContent {
        // Any type other than VIDEO, AUDIO and PHOTO throws IllegalArgumentException naming that
        // type.
        return when (mediaType) {
            MediaType.VIDEO -> VideoMediaContent()
            MediaType.AUDIO -> AudioMediaContent()
            MediaType.PHOTO -> PhotoMediaContent()
            else -> throw IllegalArgumentException("no media content for $mediaType")
        }
    }
}
