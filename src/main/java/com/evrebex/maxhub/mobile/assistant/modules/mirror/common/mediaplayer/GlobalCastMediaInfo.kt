/*
 * Keeps process-wide state for the item being cast and the selection it came from.
 * saveCastingMediaInfo sets both, the is*Casting checks read the current item's file type, and
 * reset clears both. Before any save, or after reset, every check returns false and both getters
 * return null.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import com.evrebex.maxhub.mobile.common.utils.RLog

object GlobalCastMediaInfo {

    private var currentCastMediaInfo: MediaInfo? = null
    private var selectedMediaInfos: List<MediaInfo>? = null

    /**
     * 保存投屏文件信息
     */
    fun saveCastingMediaInfo(mediaInfo: MediaInfo, selectedMediaInfos: List<MediaInfo>) {
        this.currentCastMediaInfo = mediaInfo
        // The list reference is stored as given, so later changes to a mutable list that was
        // passed in are visible here.
        this.selectedMediaInfos = selectedMediaInfos
        RLog.d("GlobalCastMediaInfo 进入投屏,保存记录  $currentCastMediaInfo")
    }

    /**
     * 是否投屏图片
     */
    fun isPhotoCasting(): Boolean {
        return this.getCastingMedia()?.isPhoto() ?: false
    }

    /**
     * 是否投屏视频
     */
    fun isVideoCasting(): Boolean {
        return this.getCastingMedia()?.isVideo() ?: false
    }

    /**
     * 是否投屏音频
     */
    fun isAudioCasting(): Boolean {
        return this.getCastingMedia()?.isAudio() ?: false
    }

    /**
     * 获取当前投屏文件
     */
    fun getCastingMedia(): MediaInfo? {
        return currentCastMediaInfo
    }

    fun getSelectMediaInfo(): List<MediaInfo>? {
        return selectedMediaInfos
    }

    /**
     * 退出投屏，重置信息
     */
    fun reset() {
        RLog.d("GlobalCastMediaInfo 退出投屏")
        this.currentCastMediaInfo = null
        this.selectedMediaInfos = null
    }
}
