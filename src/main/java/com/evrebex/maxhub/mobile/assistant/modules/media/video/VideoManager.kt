/*
 * Loads the video list from VideoHelper once and reuses it afterwards; a null result is not
 * cached, so the next call tries the load again.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media.video

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

object VideoManager {

    private var mVideoInfos : List<MediaInfo>? = null

    fun loadVideoInfos(): List<MediaInfo>? {
        if (mVideoInfos == null){
            mVideoInfos = VideoHelper.loadVideoInfos()
        }
        return mVideoInfos
    }

}
