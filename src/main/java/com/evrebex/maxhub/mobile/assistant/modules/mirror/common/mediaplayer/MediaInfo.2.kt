package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import android.util.Log

// 检查是否有下一个媒体信息
fun MediaInfo.hasNext(selectedMediaInfos: List<MediaInfo>): Boolean {
    // A missing item gives -1, which is true for any non-empty list.
    return selectedMediaInfos.indexOf(this) < selectedMediaInfos.size - 1
}

// 是否可选择此媒体信息
fun MediaInfo.canSelect(selectedMediaInfos: List<MediaInfo>): Boolean {
    return if (isSelected) {
        true
    } else {
        if (selectedMediaInfos.size >= maxSelectCount) {
            false
        } else {
            true
        }
    }
}

var maxSelectCount: Int = 99

// 获取最大可选择数量
fun MediaInfo.getMaxSelectCount(): Int {
    return maxSelectCount
}

fun MediaInfo.getMediaInfoIndex(
    mediaInfo: MediaInfo,
    selectedMediaInfos: List<MediaInfo>
): Int {
    var index = -1
    selectedMediaInfos.forEach { next ->
        index++
        if (next == mediaInfo) {
            return index
        }
    }
    return -1
}

// 处理选中媒体信息的顺序
fun sortSelect(mediaInfo: MediaInfo, selectedMediaInfos: MutableList<MediaInfo>) {
    if (!mediaInfo.isSelected) {
        // Orders are 1-based, so three selected items give the new one order 4.
        mediaInfo.selectSortIndex = getSelectMediaCount(selectedMediaInfos) + 1
        Log.d("MediaInfo.sortSelect", "选中 ${mediaInfo.selectSortIndex}")
        selectedMediaInfos.add(mediaInfo)
    } else {
        Log.d("MediaInfo.sortSelect", "取消选中 ${mediaInfo.selectSortIndex}")
        resetChosePosition(selectedMediaInfos, mediaInfo)
    }
}

// 移除取消选中的项，并重新编号其后的选中顺序
private fun resetChosePosition(
    selectedMediaInfos: MutableList<MediaInfo>,
    mediaInfo: MediaInfo
) {
    // The 1-based order is read before setDefaultSelectIndex runs, and removeAt assumes list
    // position equals order minus one.
    val deletePosition = mediaInfo.selectSortIndex
    mediaInfo.setDefaultSelectIndex()
    selectedMediaInfos.removeAt(deletePosition - 1)
    // Items after the removed one shift down, so they are renumbered from their new position.
    // Removing order 2 from three items gives the old third item order 2.
    selectedMediaInfos.forEachIndexed { index, info ->
        if (index >= deletePosition - 1) {
            info.selectSortIndex = index + 1
        }
    }
}

// 获取已选中媒体信息数量
fun getSelectMediaCount(selectedMediaInfos: List<MediaInfo>): Int {
    return selectedMediaInfos.count { it.isSelected }
}

// 检查是否有上一个媒体信息
fun MediaInfo.hasPre(selectedMediaInfos: List<MediaInfo>): Boolean {
    return selectedMediaInfos.indexOf(this) > 0
}
