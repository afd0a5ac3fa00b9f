/*
 * Binds each MediaInfo of a playlist to a media_list_item row. Videos get a loaded thumbnail and a
 * description from the injected IStrategy, while audio gets a square music icon and no
 * description. The title colour depends on whether the item equals the current selection and on
 * the landscape flag. Callers set both of these through setSelectPage and setIsLandScape.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.strategy.IStrategy
import com.evrebex.maxhub.mobile.assistant.utils.loadImage
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

/**
 * @program: MediaPlayerListAdapter
 * @description:列表显示播放内容的数据播放列表
 **/
class MediaPlayerListAdapter(
    data: MutableList<MediaInfo>,
    var strategy: IStrategy,
) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.media_list_item, data) {
    /**
     * Being lateinit, this must be set through setSelectPage before the first row is bound, since
     * convert compares every item with it and reading it unset throws.
     */
    private lateinit var selectInfo: MediaInfo
    private var isLandScape: Boolean = false
    override fun convert(helper: BaseViewHolder, mediaInfo: MediaInfo) {

        if (mediaInfo.isVideo()) {
            helper.getView<ImageView>(R.id.ivMediaThumbnail).loadImage(context, mediaInfo.uri)
            helper.getView<TextView>(R.id.tvMediaDescInfo).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tvMediaDescInfo).text = strategy.getMediaDesc(mediaInfo)
        } else if (mediaInfo.isAudio()) {
            helper.getView<ImageView>(R.id.ivMediaThumbnail).apply {
                val layoutParams = this.layoutParams
                // getDimension returns pixels as a float, which toInt truncates; width and height
                // both use px_96, so the music image is square.
                layoutParams.width = this@MediaPlayerListAdapter.context.resources.getDimension(R.dimen.px_96).toInt()
                layoutParams.height = this@MediaPlayerListAdapter.context.resources.getDimension(R.dimen.px_96).toInt()
                this.layoutParams = layoutParams
                background = this@MediaPlayerListAdapter.context.getDrawable(R.mipmap.music_list_96_img)
            }
            helper.getView<TextView>(R.id.tvMediaDescInfo).visibility = View.GONE
        }
        helper.getView<TextView>(R.id.tvMediaName).apply {
            text = mediaInfo.name
            // Selection wins over orientation: a selected title gets the highlight colour in both
            // orientations, and otherwise it is white in landscape and the main text colour in
            // portrait.
            if (selectInfo == mediaInfo) {
                setTextColor(this@MediaPlayerListAdapter.context.resources.getColor(R.color.normal_text_selected_color))
            } else {
                if (isLandScape) {
                    setTextColor(this@MediaPlayerListAdapter.context.resources.getColor(R.color.white))
                } else {
                    //默认文字颜色
                    setTextColor(this@MediaPlayerListAdapter.context.resources.getColor(R.color.text_main_color))
                }
            }
        }
        helper.setText(R.id.tvDuration, TimeUtil.getShowTime(mediaInfo.duration, "time_short_type"))
    }

    /**
     * Only stores the selection; titles already on screen keep their colour until their rows are
     * rebound, for example after notifyDataSetChanged.
     */
    fun setSelectPage(mediaInfo: MediaInfo) {
        this.selectInfo = mediaInfo
    }

    /**
     * Chooses white over the main text colour for unselected titles, and like setSelectPage it
     * takes effect only on the next bind.
     */
    fun setIsLandScape(landScape: Boolean) {
        this.isLandScape = landScape
    }
}
