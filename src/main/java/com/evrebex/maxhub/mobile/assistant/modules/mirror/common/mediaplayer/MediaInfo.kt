/*
 * Describes one media file on top of BaseFileInfo and tracks multi-selection order. Identity rests
 * on the URI alone, so list lookups such as indexOf match by URI. Selection is kept in two places
 * that must agree: each item's 1-based selectSortIndex and its position in the caller's selected
 * list. sortSelect appends items, or removes and renumbers them, to keep that rule.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer

import android.net.Uri
import android.util.Log

import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.MediaContent

import com.evrebex.maxhub.screensharesdk.common.base.BaseFileInfo

import java.io.Serializable

class MediaInfo : BaseFileInfo(), Serializable {

    var title : String?          = null
    var mimeType : String?       = null
    var id : Long                = 0
    var albumId : Int            = 0
    // 资源是系统支持
    var isSystemSupport: Boolean = false

    /**
     * 分辨率(宽x高) 1920x1080
     */
    var resolution: String?      = null

    // 文件类型: 1 视频, 2 音频, 3 图片
    fun isVideo(): Boolean
                        = getFileType() == MediaContent.VIDEO

    fun isAudio(): Boolean
                        = getFileType() == MediaContent.AUDIO

    fun isPhoto(): Boolean
                        = getFileType() == MediaContent.PHOTO

    // 选择排序, 默认 -1
    var selectSortIndex : Int = -1

    /**
     * defaultSelectIndex (-1) means unselected; a selected item carries its 1-based place in the
     * selection.
     */
    val isSelected: Boolean
        get() = selectSortIndex != defaultSelectIndex

    fun setDefaultSelectIndex(){
        selectSortIndex = defaultSelectIndex
    }

    /**
     * Uses only the URI, like equals, so equal items hash alike; adding 31 shifts every hash by
     * the same amount.
     */
    override fun hashCode(): Int {
        return getUri().hashCode() + 31
    }

    /**
     * 如果URI一致，就认为逻辑上是同一枚文件
     */
    override fun equals(other: Any?): Boolean {
        if (other === this){
            return true
        }
        if (other is MediaInfo){
            // Title, id, type and selection index are ignored, so two entries with the same URI
            // compare equal.
            return other.getUri() == getUri()
        }
        return false
    }

    override fun toString(): String {
        return "MediaInfo(album_id=$albumId, id=$id, isSystemSupport=$isSystemSupport, resolution=$resolution, mimeType=$mimeType, title=$title)" + "path = ${getUri()}" + " fileType = ${getFileType()}"
    }


    /**
     * Builder 设计模式
     */
    class Builder(): Serializable {
        /**
         * Every setter changes this one instance and build returns it without copying, so setters
         * called after build still change the built object.
         */
        private val mMediaInfo = MediaInfo()

        fun setName(name: String):Builder{
            mMediaInfo.mName = name
            return this
        }

        fun setUri(uri: Uri):Builder{
            mMediaInfo.setUri(uri)
            return this
        }
        fun setId(id:Long):Builder{
            mMediaInfo.id = id
            return this
        }

        fun setTitle(title:String):Builder{
            mMediaInfo.title = title
            return this
        }

        fun setMimeType(mimeType: String):Builder{
            mMediaInfo.mimeType=mimeType
            return this
        }
        fun setDuration(duration:Long):Builder{
            mMediaInfo.setDuration(duration)
            return this
        }
        fun setIsSystemSupport(support:Boolean):Builder{
            mMediaInfo.isSystemSupport = support
            return this
        }
        fun setGrounpId(grounpId:Long):Builder{
            // Goes through setGroupId, while setGroupId below writes mGroupId directly;
            // setFileType and setMediaType differ in the same way.
            mMediaInfo.setGroupId(grounpId)
            return this
        }
        fun setResolution(res:String):Builder{
            mMediaInfo.resolution = res
            return this
        }
        fun setAlbumId(albumId:Int):Builder{
            mMediaInfo.albumId = albumId
            return this
        }

        fun setSize(size:Long):Builder{
            mMediaInfo.mSize = size
            return this
        }

        fun setDate(date:Long):Builder{
            mMediaInfo.mDate = date
            return this
        }

        fun setFileType(type:Int):Builder{
            mMediaInfo.mFileType = type
            return this
        }

        fun setGroupId(id:Long):Builder{
            mMediaInfo.mGroupId = id
            return this
        }

        fun setMediaType(fileType: Int): Builder {
            mMediaInfo.setFileType(fileType)
            return this
        }

        fun setIsGroupLast(isGroupLast: Boolean): Builder {
            mMediaInfo.mIsGroupLast = isGroupLast
            return this
        }

        fun build(): MediaInfo {
            return mMediaInfo
        }
    }

    companion object {
        // 最大可选数
        const val maxSlectCount   : Int = 99
        const val defaultSelectIndex : Int = -1
        const val kCurrentMedia = "kCurrentMedia"
        const val kSellectMedias = "kSellectMedias"
    }
}

// 检查是否有下一个媒体信息
fun MediaInfo.hasNext(selectedMediaInfos: List<MediaInfo>): Boolean {
    // An item missing from the list gives -1, so the result is true for any non-empty list; in [A,
    // B, C], C gives 2 < 2, which is false.
    return selectedMediaInfos.indexOf(this) < selectedMediaInfos.size - 1
}

// 是否可选择此媒体信息
fun canSelect(mediaInfo: MediaInfo, selectedMediaInfos: List<MediaInfo>): Boolean {
    // An item that is already selected always passes, so it can be deselected. Otherwise the list
    // size is compared with the top-level maxSelectCount, so at 99 entries new picks are refused.
    return if (mediaInfo.isSelected) {
        true
    } else {
        if (selectedMediaInfos.size >= maxSelectCount) {
            false
        } else {
            true
        }
    }
}

/**
 * This is mutable and is read by canSelect and getMaxSelectCount; the companion's maxSlectCount
 * constant is not consulted.
 */
var maxSelectCount: Int = 99

// 获取最大可选择数量
fun MediaInfo.getMaxSelectCount(): Int {
    return maxSelectCount
}

fun MediaInfo.getMediaInfoIndex(
    mediaInfo: MediaInfo,
    selectedMediaInfos: List<MediaInfo>
): Int {
    // Starts at -1 and increments before comparing, so a match at the first element returns 0;
    // matching uses URI equality, as indexOf does.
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
        // Numbering from the selected count plus one keeps the index equal to the item's 1-based
        // position once appended: with two items selected, it becomes 3 at list position 2.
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
    // Relies on selectSortIndex being the item's 1-based list position; if it is not, removeAt
    // drops a different item or throws.
    val deletePosition = mediaInfo.selectSortIndex
    mediaInfo.setDefaultSelectIndex()
    selectedMediaInfos.removeAt(deletePosition - 1)
    // Renumbers the items from the removed slot onward: removing B from [A1, B2, C3] leaves [A,
    // C], and C becomes 2.
    selectedMediaInfos.forEachIndexed { index, info ->
        if (index >= deletePosition - 1) {
            info.selectSortIndex = index + 1
        }
    }
}

// 获取已选中媒体信息数量
fun getSelectMediaCount(selectedMediaInfos: List<MediaInfo>): Int {
    // Counts only items flagged as selected, so entries still at -1 in the list are not included.
    return selectedMediaInfos.count { it.isSelected }
}

// 检查是否有上一个媒体信息
fun MediaInfo.hasPre(selectedMediaInfos: List<MediaInfo>): Boolean {
    // A missing item gives -1 and the first item gives 0, and both return false.
    return selectedMediaInfos.indexOf(this) > 0
}
