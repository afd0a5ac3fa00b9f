/*
 * Pairs a media item with its 1-based position in the selection order. Helpers find the entry for
 * an item and renumber a list after it changes.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo

/**
 * 数据标记
 */
data class MediaSelectInfo(
    var selectIndex: Int, var mediaInfo: MediaInfo
) {

    override fun equals(other: Any?): Boolean {
        // Two entries are equal when their media uris match, whatever their selectIndex.
        return if (other === this) true else if (other is MediaSelectInfo) other.mediaInfo.uri == mediaInfo.uri else false
    }

    override fun hashCode(): Int {
        var
                result = selectIndex.hashCode()
        result = result * 31 + mediaInfo.hashCode()
        return result
    }

    companion object {
        fun getSelectMedia(
            selectInfo: MutableList<MediaSelectInfo>,
            mediaInfo: MediaInfo
        ): MediaSelectInfo? {
            return selectInfo.firstOrNull { it -> it.mediaInfo == mediaInfo }
        }

        fun resetIndex(mediaSelectDatas: MutableList<MediaSelectInfo>) {
            for ((index, data) in mediaSelectDatas.withIndex()) {
                // For example, a list of three entries gets 1, 2 and 3 in list order.
                data.selectIndex = index + 1
            }
        }
    }


}
