/*
 * Video variant of the preview screen. The pager's pages come from MediaPreviewFragmentAdapter
 * over originSelectedMediaInfos, and the share button casts currentSelectedMediaInfos through
 * enterVedioCastActivity.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.view.View
import android.widget.Button
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.MediaPreviewFragmentAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.enterVedioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected

class VideoPreviewActivity : MediaPreviewActivity() {

    override fun setListener() {
        // Unlike PhotoPreviewActivity, this listener setup leaves the choose label's visibility
        // unchanged.
        findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            findViewById<Button>(R.id.btnStartShare).enterVedioCastActivity(this, currentSelectedMediaInfos)
        })
    }

    override fun setViewPagerPreviewAdapter(): FragmentStateAdapter {
        return MediaPreviewFragmentAdapter(
            this,
            originSelectedMediaInfos
        )
    }
}
