/*
 * Quick adapter for audio_list_item rows that shows each MediaInfo's name, its duration formatted
 * by TimeUtil, and a choice marker.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

class AudioAdapter(data: MutableList<MediaInfo>?) : BaseQuickAdapter<MediaInfo, BaseViewHolder>(R.layout.audio_list_item, data) {
    override fun convert(helper: BaseViewHolder, item: MediaInfo) {
        helper.setText(R.id.tvAudioLength, TimeUtil.getShowTime(item.duration,"time_short_type"))
        helper.setText(R.id.tvAudioName, item.name)
        // Both branches set the text and the selected state, because a recycled holder would
        // otherwise keep the marker of the item it showed before. For example, an item with
        // isSelected true and selectSortIndex 3 shows "3" in the selected state, while an
        // unselected item shows empty text.
        if (!item.isSelected){
            helper.getView<TextView>(R.id.tvAudioChoose).text = ""
            helper.getView<TextView>(R.id.tvAudioChoose).isSelected = false
        }else{
            helper.getView<TextView>(R.id.tvAudioChoose).text = item.selectSortIndex.toString()
            helper.getView<TextView>(R.id.tvAudioChoose).isSelected = true
        }
    }
}
