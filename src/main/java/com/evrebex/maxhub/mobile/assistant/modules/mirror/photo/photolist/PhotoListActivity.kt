/*
 * Sets up the photo grid of the media list screen and its two buttons. Tapping a thumbnail or its
 * choose mark hands the item and its position to onChooseClick. The preview text opens
 * PhotoPreviewActivity with the current selection, and the share button starts casting that
 * selection. mediaInfos and selectedMediaInfos are inherited from MediaListActivity, and
 * VideoListActivity reuses this grid, replacing only setListener.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.PhotoAndVideoListAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.enterPhotoCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected
import com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist.PhotoItemDecoration
import org.jetbrains.anko.startActivity

/**
 * 照片列表
 */
open class PhotoListActivity : MediaListActivity() {

    override fun initRecycleView() {
        val rcMediaList = findViewById<RecyclerView>(R.id.rcMediaList)
        // Four columns per row.
        rcMediaList.layoutManager = GridLayoutManager(this, 4)
        rcMediaList.itemAnimator = DefaultItemAnimator()
        rcMediaList.setHasFixedSize(true)
        rcMediaList.itemAnimator = null
        rcMediaList.addItemDecoration(
            PhotoItemDecoration(
                resources.getDimension(R.dimen.px_3).toInt(),
                resources.getDimension(R.dimen.px_3).toInt()
            )
        )

        // The adapter is given the same mediaInfos list that the click handler indexes by
        // position, so a position maps to the item shown only while both use that list.
        mediaAdapter = PhotoAndVideoListAdapter(mediaInfos)
        mediaAdapter.setOnItemChildClickListener { _, view, position ->
            val mediaInfo = mediaInfos[position]
            when (view.id) {
                R.id.tvMediaChoose,
                R.id.ivPhotoThumbnail -> {
                    onChooseClick(mediaInfo, position)
                }
            }
        }
        rcMediaList.adapter = mediaAdapter
    }

    override fun setListener() {
        //预览
        findViewById<TextView>(R.id.tvPreviewPhoto).setOnClickListener {
            // Nothing opens while the selection is null or empty. The selection is passed under
            // the key kSellectMedias.
            if (!selectedMediaInfos.isNullOrEmpty()) {
                //去预览界面
                startActivity<PhotoPreviewActivity>("kSellectMedias" to selectedMediaInfos)
            }
        }

        //开始投屏
        findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            findViewById<Button>(R.id.btnStartShare).enterPhotoCastActivity(this, selectedMediaInfos)
        })
    }

}
