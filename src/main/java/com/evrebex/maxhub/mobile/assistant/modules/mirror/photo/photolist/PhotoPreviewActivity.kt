/*
 * Photo variant of the preview screen. The pager's pages come from PhotoPreviewFragmentAdapter
 * over originSelectedMediaInfos, and the choose label is made visible. The share button casts
 * currentSelectedMediaInfos, not the list the pager was built from.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.PhotoPreviewFragmentAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.enterPhotoCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected

class PhotoPreviewActivity : MediaPreviewActivity() {

    override fun setViewPagerPreviewAdapter(): FragmentStateAdapter {
        return PhotoPreviewFragmentAdapter(
            this,
            originSelectedMediaInfos
        )
    }

    override fun setListener() {
        // Only this subclass changes the label's visibility; VideoPreviewActivity leaves it as the
        // layout sets it.
        findViewById<TextView>(R.id.tvMediaPreviewChoose).visibility = View.VISIBLE

        findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            findViewById<Button>(R.id.btnStartShare).enterPhotoCastActivity(this, currentSelectedMediaInfos)
        })
    }
}
