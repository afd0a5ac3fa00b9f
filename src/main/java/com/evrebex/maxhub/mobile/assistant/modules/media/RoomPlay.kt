/*
 * Shuffle mode: it picks any index in [0, size) with kotlin.random, so the current item may come
 * up again, and the current index is only logged. Switching mode moves on to ListRepeat.
 */
package com.evrebex.maxhub.mobile.assistant.modules.media

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.common.utils.RLog
import kotlin.random.Random

/**
 * 随机播放策略
 */
object RoomPlay : PlayMode() {

    override fun next(): PlayMode {
        return ListRepeat
    }

    override fun getPlayModeMediaInfo(
        selectedMediaInfos: MutableList<MediaInfo>,
        currentMediaInfo: MediaInfo
    ): MediaInfo {
        val currentIndex: Int = selectedMediaInfos.indexOf(currentMediaInfo)
        // nextInt needs a non-empty list; with size 0 it throws IllegalArgumentException.
        val randomIndex = Random.nextInt(0, selectedMediaInfos.size)
        RLog.d("RandomMediaStrategy currentIndex $currentIndex  randomIndex $randomIndex")
        return selectedMediaInfos[randomIndex]
    }
}
