/*
 * Pages through a list of MediaInfo in a ViewPager2, building a new MediaPreviewFragment for a
 * position whenever the pager asks, with the page count taken from the list's size.
 */
package com.evrebex.maxhub.mobile.assistant.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.MediaPreviewFragment

class MediaPreviewFragmentAdapter(
    fragmentActivity: FragmentActivity, private var mediaInfos: MutableList<MediaInfo>
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = mediaInfos.size
    override fun createFragment(position: Int): Fragment = MediaPreviewFragment(mediaInfos[position])
}
