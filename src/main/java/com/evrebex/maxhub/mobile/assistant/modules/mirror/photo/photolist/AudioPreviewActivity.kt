/*
 * Previews picked audio items in a pager and lets the user share from the preview. It reuses
 * MediaPreviewActivity and changes only the share action and the pager adapter.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.view.View
import android.widget.Button
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.MediaPreviewFragmentAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.enterAudioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected

class AudioPreviewActivity : MediaPreviewActivity() {

    override fun setListener() {
        // Sharing sends currentSelectedMediaInfos, the selection as it stands in the preview.
        this.findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            this@AudioPreviewActivity.findViewById<Button>(R.id.btnStartShare).enterAudioCastActivity(this@AudioPreviewActivity, currentSelectedMediaInfos)
        })
    }

    override fun setViewPagerPreviewAdapter(): FragmentStateAdapter {
        // The pager always pages over originSelectedMediaInfos, the list the screen received.
        return MediaPreviewFragmentAdapter(this, originSelectedMediaInfos)
    }
}
