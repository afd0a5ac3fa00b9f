/*
 * Base of the play-mode strategies. next forms the cycle ListRepeat, SingleRepeat, RoomPlay and
 * back to ListRepeat. getPlayModeMediaInfo lets each mode pick the item to play after
 * currentMediaInfo. getPreMedia and getNextMedia ignore the mode: each steps one place in list
 * order and returns null when hasPre or hasNext rejects the move, with no wrap-around of its own.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.hasNext
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.hasPre
import com.evrebex.maxhub.mobile.common.utils.RLog

sealed class PlayMode {

    abstract fun next(): PlayMode

    abstract fun getPlayModeMediaInfo(selectedMediaInfos: MutableList<MediaInfo>, currentMediaInfo: MediaInfo): MediaInfo

    fun getPreMedia(originSelectedMediaInfos: MutableList<MediaInfo>, currentMediaInfo: MediaInfo): MediaInfo? {
        if (!currentMediaInfo.hasPre(originSelectedMediaInfos)) {
            RLog.d("no pre media ")
            return null
        }
        // indexOf finds the first match, so a duplicated item resolves to its earliest position.
        val currentIndex: Int = originSelectedMediaInfos.indexOf(currentMediaInfo)
        return originSelectedMediaInfos[currentIndex - 1]
    }

    fun getNextMedia(originSelectedMediaInfos: MutableList<MediaInfo>, currentMediaInfo: MediaInfo): MediaInfo? {
        if (!currentMediaInfo.hasNext(originSelectedMediaInfos)) {
            RLog.d("no next media ")
            return null
        }
        val currentIndex: Int = originSelectedMediaInfos.indexOf(currentMediaInfo)
        return originSelectedMediaInfos[currentIndex + 1]
    }

}
