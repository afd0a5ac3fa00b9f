/*
 * Holds the thumbnail, selection badge and duration views of a photo or video grid cell and fills
 * them from a MediaInfo in setMediaView. The class is open and extends BaseAdapter.VH, so adapters
 * built on that base can use it directly or subclass it.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.utils.loadImage
import com.evrebex.maxhub.mobile.assistant.utils.TimeUtil

/**
 * @program: MediaViewHolder
 * @description:多媒体公用viewholder
 **/
open class MediaViewHolder(itemView: View) : BaseAdapter.VH(itemView) {
      var thumImg: ImageView = itemView.findViewById(R.id.ivPhotoThumbnail)
      var tvChoose: TextView = itemView.findViewById(R.id.tvMediaChoose)
      var tvMediaLength: TextView = itemView.findViewById(R.id.tvMediaLength)
     fun setMediaView(mediaInfo: MediaInfo) {
        thumImg.setTag(R.id.ivPhotoThumbnail,mediaInfo.uri)
        if (mediaInfo.uri != null&&thumImg.getTag(R.id.ivPhotoThumbnail)==mediaInfo.uri) {
            thumImg.loadImage(itemView.context, mediaInfo.uri)
        }
        // Only videos and photos touch tvMediaLength; for any other kind of item it is left as it
        // was.
        if (mediaInfo.isVideo()) {
            tvMediaLength.visibility = View.VISIBLE
            tvMediaLength.text = TimeUtil.getShowTime(mediaInfo.duration,"time_short_type")
        } else if (mediaInfo.isPhoto()) {
            tvMediaLength.visibility = View.GONE
        }
        // An unselected item gets an empty, unselected badge, and a selected one shows
        // selectSortIndex as text, so an index of 3 shows "3".
        if (!mediaInfo.isSelected) {
            tvChoose.text = ""
            tvChoose.isSelected = false
        } else {
            tvChoose.isSelected = true
            tvChoose.text = mediaInfo.selectSortIndex.toString()
        }
    }
}
