/*
 * Exposes videos as an IMediaContent source that reports MediaType.VIDEO and reads VideoManager's
 * cached list.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.video

import com.evrebex.maxhub.mobile.assistant.modules.media.IMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

class VideoMediaContent: IMediaContent {
    override fun getMediaType(): MediaType{
        return MediaType.VIDEO
    }

    override fun loadData(): List<MediaInfo> {
        // The list is loaded only once and then reused; a null load ends in a
        // NullPointerException.
        return VideoManager.loadVideoInfos()?: throw NullPointerException()
    }
}
