/*
 * Play mode that walks the selected list in order and wraps back to the start; switching mode
 * moves on to SingleRepeat.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

object ListRepeat : PlayMode() {

    override fun next(): PlayMode {
        return SingleRepeat
    }

    override fun getPlayModeMediaInfo(
        selectedMediaInfos: MutableList<MediaInfo>,
        currentMediaInfo: MediaInfo
    ): MediaInfo {
        val currentIndex: Int = selectedMediaInfos.indexOf(currentMediaInfo)
        // With size 3 and the current item at index 2, 2 >= 2 wraps to index 0; an absent current
        // item gives -1, which also lands on index 0.
        if (currentIndex >= selectedMediaInfos.size - 1) {
            return selectedMediaInfos[0]
        }
        return selectedMediaInfos[currentIndex + 1]
    }
}
