/*
 * Contract for a media source: its MediaType plus the MediaInfo list that loadData returns.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

interface IMediaContent {

    fun getMediaType(): MediaType

    fun loadData() : List<MediaInfo>
}
