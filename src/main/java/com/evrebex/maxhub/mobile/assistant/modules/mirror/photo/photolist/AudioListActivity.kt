/*
 * Shows the loaded audio items as a vertical list where the user can pick items one by one or
 * toggle all of them at once, then preview or share the picks. It builds on MediaListActivity and
 * works on the same two lists: mediaInfos holds every item and selectedMediaInfos holds the picks
 * in order. Each change to the selection is followed by showPreAndShareView and an adapter
 * refresh, so the counters and item views stay in step with the lists.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.AudioAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.enterAudioCastActivity
import com.evrebex.maxhub.mobile.assistant.modules.home.setClickWithCheckConnectWhenSelected
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.canSelect
import org.jetbrains.anko.startActivity

class AudioListActivity : MediaListActivity() {

    companion object {
        private const val TAG = "AudioListActivity"
    }

    override fun initRecycleView() {
        findViewById<RelativeLayout>(R.id.rlMediaListChooseAll).visibility = View.VISIBLE
        // The choose-all toggle flips its own selected state. When it turns on, it adds every
        // selectable item and shows the new total, for example "7". When it turns off, it clears
        // the whole selection and its text.
        findViewById<TextView>(R.id.ivAudioListChooseAll).setOnClickListener {
            val ivAudioListChooseAll = findViewById<TextView>(R.id.ivAudioListChooseAll)
            ivAudioListChooseAll.isSelected = !ivAudioListChooseAll.isSelected
            if (findViewById<TextView>(R.id.ivAudioListChooseAll).isSelected) {
                setAudioListSelect(true)
                findViewById<TextView>(R.id.ivAudioListChooseAll).text =
                    selectedMediaInfos.size.toString()
            } else {
                setAudioListSelect(false)
                findViewById<TextView>(R.id.ivAudioListChooseAll).text = ""
            }
            showPreAndShareView()
            mediaAdapter.notifyDataSetChanged()
        }
        findViewById<RecyclerView>(R.id.rcMediaList).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcMediaList).itemAnimator =
            DefaultItemAnimator()
        // The adapter is built on mediaInfos itself rather than a copy, so the
        // notifyDataSetChanged calls after the list changes show the new contents.
        mediaAdapter = AudioAdapter(mediaInfos)
        findViewById<RecyclerView>(R.id.rcMediaList).adapter = mediaAdapter
        mediaAdapter.setOnItemClickListener(OnItemClickListener { _, _, i ->
            val mediaInfo = mediaInfos[i]
            onChooseClick(mediaInfo, i)
            // This runs after onChooseClick so the toggle reflects the selection after the tap.
            updateChooseStatus()
        })
    }

    /**
     * Keeps the choose-all toggle in step with single taps. With 5 items and 5 selected it shows
     * "5" and is on. With 4 selected it is blank and off.
     */
    private fun updateChooseStatus() {
        if (selectedMediaInfos.size == mediaInfos.size) {
            findViewById<TextView>(R.id.ivAudioListChooseAll).text = selectedMediaInfos.size.toString()
            findViewById<TextView>(R.id.ivAudioListChooseAll).isSelected = true
        } else {
            findViewById<TextView>(R.id.ivAudioListChooseAll).text = ""
            findViewById<TextView>(R.id.ivAudioListChooseAll).isSelected = false
        }
    }

    private fun setAudioListSelect(select: Boolean) {
        if (select) {
            // Numbering continues after any existing picks. With 2 already selected, the first
            // newly added item gets index 3, then 4, and so on. Items that were already picked
            // keep their index.
            var startIndex = selectedMediaInfos.size + 1
            mediaInfos.forEach {
                // both conditions are always evaluated
                if (!it.isSelected and canSelect(it, selectedMediaInfos)) {
                    it.selectSortIndex = startIndex++
                    selectedMediaInfos.add(it)
                }
            }
            Log.d(TAG, "startIndex $startIndex  ${selectedMediaInfos.size}")
        } else {
            // Each item's index is reset before the list is emptied so that no item keeps a stale
            // position.
            selectedMediaInfos.forEach {
                it.setDefaultSelectIndex()
            }
            selectedMediaInfos.clear()
        }
    }

    override fun setListener() {
        findViewById<TextView>(R.id.tvPreviewPhoto).setOnClickListener {
            // Preview only opens when something is picked. The list is passed under the key
            // "kSellectMedias".
            if (selectedMediaInfos.isNotEmpty()) {
                this@AudioListActivity.startActivity<AudioPreviewActivity>("kSellectMedias" to selectedMediaInfos)
            }
        }
        // The share click goes through setClickWithCheckConnectWhenSelected, and the wrapped
        // listener hands the current selection to enterAudioCastActivity.
        findViewById<Button>(R.id.btnStartShare).setClickWithCheckConnectWhenSelected(this, View.OnClickListener {
            this@AudioListActivity.findViewById<Button>(R.id.btnStartShare).enterAudioCastActivity(this@AudioListActivity, selectedMediaInfos)
        })
    }
}
