/*
 * Supplies a ViewPager2 with one PhotoPreviewFragment per MediaInfo in the given list.
 */
package com.evrebex.maxhub.mobile.assistant.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist.PhotoPreviewFragment

/**
 * @program: PhotoPreviewFragmentAdapter
 * @description:图片预览界面
 **/
class PhotoPreviewFragmentAdapter(
    fragmentActivity: FragmentActivity, private var mediaInfos: MutableList<MediaInfo>
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = mediaInfos.size
    /**
     * FragmentStateAdapter may destroy off-screen pages and call this again later, so each call
     * builds a new fragment for that position.
     */
    override fun createFragment(position: Int): Fragment = PhotoPreviewFragment(mediaInfos[position])
}
