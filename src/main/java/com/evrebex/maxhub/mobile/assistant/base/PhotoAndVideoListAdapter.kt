/*
 * Binds MediaInfo items to photo_voide_list_item grid cells with the same rules as
 * MediaViewHolder.setMediaView: a thumbnail from the uri, a duration only for videos, and a badge
 * showing selectSortIndex for selected items. Taps are not handled here; they reach the caller as
 * child clicks.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.loadImage
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

class PhotoAndVideoListAdapter(data: MutableList<MediaInfo>?) :
    BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.photo_voide_list_item, data) {

    init {
        // Registers the badge and thumbnail as child-click targets, so a child-click listener set
        // on this adapter fires for taps on either view.
        addChildClickViewIds(R.id.tvMediaChoose,R.id.ivPhotoThumbnail)
    }
    override fun convert(helper: BaseViewHolder, mediaInfo: MediaInfo) {
        if (mediaInfo.uri != null) {
            helper.getView<ImageView>(R.id.ivPhotoThumbnail).loadImage(context, mediaInfo.uri)
        }
        if (mediaInfo.isVideo()) {
            helper.getView<TextView>(R.id.tvMediaLength).visibility = View.VISIBLE
            helper.getView<TextView>(R.id.tvMediaLength).text = TimeUtil.getShowTime(mediaInfo.duration,"time_short_type")
        } else if (mediaInfo.isPhoto()) {
            helper.getView<TextView>(R.id.tvMediaLength).visibility = View.GONE
        }
        // The badge text and its selected state always change together: empty and unselected, or
        // the sort index and selected.
        if (!mediaInfo.isSelected) {
            helper.getView<TextView>(R.id.tvMediaChoose).text = ""
            helper.getView<TextView>(R.id.tvMediaChoose).isSelected = false
        } else {
            helper.getView<TextView>(R.id.tvMediaChoose).text = mediaInfo.selectSortIndex.toString()
            helper.getView<TextView>(R.id.tvMediaChoose).isSelected = true
        }
    }
}
