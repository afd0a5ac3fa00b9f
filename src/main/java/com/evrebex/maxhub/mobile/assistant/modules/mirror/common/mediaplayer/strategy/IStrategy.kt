/*
 * Contract that lets MediaPlayerActivity stay independent of media type: each implementation
 * supplies its type's resources, texts and optional preview view, and routes list and item loading
 * to its own presenter calls.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy

import android.widget.ImageView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaPlayerActivity
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IPreviewView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.widget.IResourceStrategy

/**
 * [MediaPlayerActivity]内部策略,使用策略模式
 */
interface IStrategy {
    fun getResourceStrategy(): IResourceStrategy
    /**
     * Nullable because an implementation may offer no preview at all, as AudioStrategy does.
     */
    fun getFastForwardView(): IPreviewView?
    fun getShareFailedMsg(): String
    /**
     * The implementations here return true at most once per stored flag, so call it only where the
     * guide would really be shown.
     */
    fun isShowGuide(): Boolean
    fun getMediaTypeName(): String
    fun getMediaDesc(mediaInfo: MediaInfo): String
    /**
     * 加载资源列表
     */
    fun loadMediaData()
    /**
     * Expected to return the item at that index of the list loaded by loadMediaData.
     */
    fun loadMediaByPosition(position: Int): MediaInfo
    /**
     * 显示列表中的图片
     *
     * img: 需要显示图片的控件
     */
    fun loadThumbnail(context: MediaPlayerActivity, mediaInfo: MediaInfo, img: ImageView)
}
