/*
 * Exposes photos as an IMediaContent source that reports MediaType.PHOTO, with loadData delegating
 * to PhotoManager.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.audio

import com.evrebex.maxhub.mobile.assistant.modules.media.IMediaContent
import com.evrebex.maxhub.mobile.assistant.modules.media.MediaType
import com.evrebex.maxhub.mobile.assistant.modules.media.photo.PhotoManager
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

class PhotoMediaContent: IMediaContent {
    override fun getMediaType(): MediaType{
        return MediaType.PHOTO
    }

    override fun loadData(): List<MediaInfo> {
        // The no-argument PhotoManager.loadPhotoInfos always reloads and refreshes its cache, and
        // a null result becomes a NullPointerException here.
        return PhotoManager.loadPhotoInfos()?: throw NullPointerException()
    }
}
