/*
 * Feeds a ViewPager2 from a caller-supplied list of HomePagerInfo, handing back each entry's
 * already-built fragment by list position, and the page count follows the list's current size.
 */
package com.evrebex.maxhub.mobile.assistant.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class HomePagerAdapter(
    fragmentActivity: FragmentActivity,
    //fragment数据
    var fragments: MutableList<HomePagerInfo>
) :
    FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount() = fragments.size
    override fun createFragment(position: Int): Fragment = fragments[position].fragment
}
