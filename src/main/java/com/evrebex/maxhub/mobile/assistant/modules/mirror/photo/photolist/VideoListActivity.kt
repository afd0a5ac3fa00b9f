/*
 * Keeps the photo grid of PhotoListActivity and changes only where the buttons lead. Preview opens
 * VideoPreviewActivity and sharing goes through enterVedioCastActivity, each with the selected
 * items.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.view.View
import android.widget.Button
import android.widget.TextView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.modules.home.enterVedioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected
import org.jetbrains.anko.startActivity

class VideoListActivity : PhotoListActivity() {

    override fun setListener() {
        //预览
        findViewById<TextView>(R.id.tvPreviewPhoto).setOnClickListener {
            // A null or empty selection opens nothing. The list goes under the same kSellectMedias
            // key the photo list uses.
            if (!selectedMediaInfos.isNullOrEmpty()) {
                //去预览界面
                startActivity<VideoPreviewActivity>(
                    "kSellectMedias" to selectedMediaInfos
                )
            }
        }

        //开始投屏
        findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            findViewById<Button>(R.id.btnStartShare).enterVedioCastActivity(this, selectedMediaInfos)
        })
    }

}
