/*
 * Fills the strip of preview thumbnails in media_thum_preview_item rows. For each item, convert
 * draws the thumbnail and duration through setUi, then marks the frame selected when the item
 * equals the one given to setSelectPage. Videos and audio show a formatted duration and photos
 * hide it. Videos and photos load their image from the uri, and audio shows a bundled music icon.
 * The selection starts as null, so no row is highlighted until setSelectPage is called.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.loadImage
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

/**
 * @program: MediaThumPreviewPreviewAdapter
 * @description:用于底部预览页面的恶列表
 **/
class MediaThumPreviewPreviewAdapter(
    data: MutableList<MediaInfo>,
) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.media_thum_preview_item, data) {

    //当前选中项
    private var selectInfo: MediaInfo? = null

    override fun convert(helper: BaseViewHolder, mediaInfo: MediaInfo) {

        setUi(mediaInfo, helper)
        //根据当前播放项设置item选中
        helper.getView<FrameLayout>(R.id.flMediaPreview).isSelected = mediaInfo == selectInfo
    }

    /**
     *@description: 设置Item界面显示
     *@param:mediaInfo  媒体数据
     * holder
     */
    private fun setUi(
        mediaInfo: MediaInfo,
        holder: BaseViewHolder
    ) {

        if (mediaInfo.isVideo()) {
            holder.getView<TextView>(R.id.tvMediaPreviewLength).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tvMediaPreviewLength).text =
                TimeUtil.getShowTime(mediaInfo.duration,"time_short_type")
            // Without a uri no image is requested, so the thumbnail is not changed.
            if (mediaInfo.uri != null) {

                holder.getView<ImageView>(R.id.ivMediaPreviewThumbnail)
                    .loadImage(context, mediaInfo.uri)
            }

        } else if (mediaInfo.isPhoto()) {
            holder.getView<TextView>(R.id.tvMediaPreviewLength).visibility = View.GONE
            if (mediaInfo.uri != null) {

                holder.getView<ImageView>(R.id.ivMediaPreviewThumbnail)
                    .loadImage(context, mediaInfo.uri)
            }
        } else if (mediaInfo.isAudio()) {
            holder.getView<TextView>(R.id.tvMediaPreviewLength).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tvMediaPreviewLength).text =
                TimeUtil.getShowTime(mediaInfo.duration,"time_short_type")
            // The uri is only checked here, not loaded: audio rows with a uri get the bundled
            // music image, and rows without one get no image call.
            if (mediaInfo.uri != null) {
                holder.getView<ImageView>(R.id.ivMediaPreviewThumbnail)
                    .setImageResource(R.mipmap.music_list_96_img)
            }
        }
    }

    /**
     * Stores the item to highlight; because convert compares with ==, any MediaInfo that
     * MediaInfo.equals accepts as equal also matches, and rows change only when they are rebound.
     */
    fun setSelectPage(mediaInfo: MediaInfo) {
        this.selectInfo = mediaInfo
    }
}
