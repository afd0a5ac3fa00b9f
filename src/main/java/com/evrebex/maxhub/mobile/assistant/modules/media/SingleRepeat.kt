/*
 * Repeat-one mode: it always returns the current item and ignores the list; switching mode moves
 * on to RoomPlay.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

object SingleRepeat : PlayMode() {

    override fun next(): PlayMode {
        return RoomPlay
    }

    override fun getPlayModeMediaInfo(
        selectedMediaInfos: MutableList<MediaInfo>,
        currentMediaInfo: MediaInfo
    ): MediaInfo {
        return currentMediaInfo
    }

}
