/*
 * Abstract preview screen for a list of selected media that arrives in the intent. A ViewPager2
 * shows the full pages from an adapter that a subclass supplies, while a horizontal thumbnail
 * strip shows the same list. Swiping pages and tapping thumbnails both update currentMediaInfo,
 * the highlighted thumbnail, the choose label and the cast button count. Subclasses provide the
 * pager adapter and their own listeners; both are asked for during onCreate, the adapter first.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.photo.photolist

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.evrebex.maxhub.mobile.assistant.R
import com.evrebex.maxhub.mobile.assistant.base.MediaThumPreviewPreviewAdapter
import com.evrebex.maxhub.mobile.assistant.modules.home.showSelectView
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.MediaInfo
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.getSelectMediaCount
import com.evrebex.maxhub.mobile.assistant.modules.mirror.common.mediaplayer.sortSelect
import com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist.PhotoItemDecoration
import com.evrebex.maxhub.mobile.assistant.modules.wiget.PageTitleView
import com.evrebex.maxhub.mobile.assistant.modules.wiget.onclick

/**
 * 媒体预览页面
 */
abstract class MediaPreviewActivity : FragmentActivity() {


    protected lateinit var viewPagerPreviewAdapter: FragmentStateAdapter
    /**
     * Both the pager and the thumbnail positions index into this list, so the two must stay in the
     * same order.
     */
    protected var originSelectedMediaInfos = mutableListOf<MediaInfo>()
    /**
     * Starts as a separate list holding the same elements as the origin list. The choose toggle
     * passes it to sortSelect.
     */
    protected var currentSelectedMediaInfos = mutableListOf<MediaInfo>()
    /**
     * Assigned in initView only after the empty check. showSelectUI reads it, so it cannot run
     * earlier.
     */
    protected lateinit var currentMediaInfo: MediaInfo

    private lateinit var adapter: MediaThumPreviewPreviewAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_preview_layout)
        initView()
    }




    private fun initView() {

        // Precondition: the extra must hold a serializable list of MediaInfo. The cast is
        // unchecked.
        originSelectedMediaInfos = intent.getSerializableExtra("kSellectMedias") as MutableList<MediaInfo>
        currentSelectedMediaInfos.addAll(originSelectedMediaInfos)
        Log.d("MediaPreviewActivity", originSelectedMediaInfos.toString())
        // An empty list closes the screen before index 0 is read below; the return skips all view
        // setup, including setListener.
        if (originSelectedMediaInfos.isEmpty()) {
            finish()
            return
        }


        findViewById<PageTitleView>(R.id.pageTitleView).onclick(this)

        // Must run before setSelectPage below, because it creates the thumbnail adapter.
        setMediaPreview()
        findViewById<TextView>(R.id.tvPreviewPhoto).visibility = View.GONE

        findViewById<Button>(R.id.btnStartShare).isSelected = true
        currentMediaInfo = originSelectedMediaInfos[0]
        adapter.setSelectPage(currentMediaInfo)
        showSelectUI()

        findViewById<TextView>(R.id.tvMediaPreviewChoose)
            .setOnClickListener { onChooseClick() }
        setListener()


    }


    /**
     * Called last in initView, after both adapters and the click handlers exist.
     */
    abstract fun setListener()


    /**
     * Toggles the current item through sortSelect, then refreshes the labels and redraws the pages
     * so they show the new state.
     */
    private fun onChooseClick() {
        sortSelect(currentMediaInfo, currentSelectedMediaInfos)
        showSelectUI()
        viewPagerPreviewAdapter.notifyDataSetChanged()
        findViewById<ViewPager2>(R.id.vpMediaPreview).adapter?.notifyDataSetChanged()
    }


    private fun setMediaPreview() {
        viewPagerPreviewAdapter = setViewPagerPreviewAdapter()

        //对外类设置预览适配器
        findViewById<ViewPager2>(R.id.vpMediaPreview).adapter = viewPagerPreviewAdapter


        findViewById<ViewPager2>(R.id.vpMediaPreview).registerOnPageChangeCallback(
            object :
                ViewPager2.OnPageChangeCallback() {
                override fun onPageSelected(position: Int) {
                    // Assumes the pager pages map one-to-one, in order, onto
                    // originSelectedMediaInfos; more pages than items would throw here.
                    currentMediaInfo = originSelectedMediaInfos[position]
                    showSelectUI()
                    adapter.setSelectPage(currentMediaInfo)
                    findViewById<RecyclerView>(R.id.rvThumMediaPreview).scrollToPosition(position)
                    adapter.notifyDataSetChanged()
                }
            })
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.rvThumMediaPreview).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rvThumMediaPreview).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.rvThumMediaPreview).animation = null


        findViewById<RecyclerView>(R.id.rvThumMediaPreview).addItemDecoration(
            PhotoItemDecoration(
                photoHorSpace = resources.getDimension(R.dimen.px_4).toInt(),
                photoVertSpace = resources.getDimension(R.dimen.px_4).toInt()
            )
        )
        // Built on the same list as the pager, so thumbnail position n matches page n.
        adapter = MediaThumPreviewPreviewAdapter(originSelectedMediaInfos)


        adapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Setting currentItem fires onPageSelected only when the page actually changes.
                // The explicit setSelectPage below still highlights the tapped thumbnail when it
                // is already current.
                findViewById<ViewPager2>(R.id.vpMediaPreview).currentItem = position
                val mediaInfo = originSelectedMediaInfos[position]
                (adapter as MediaThumPreviewPreviewAdapter).setSelectPage(mediaInfo)
            }
        })

        findViewById<RecyclerView>(R.id.rvThumMediaPreview).adapter = adapter

    }


    @SuppressLint("SetTextI18n")
    private fun showSelectUI() {

        // Counted over the origin list. For example, 3 selected items make the button selected
        // with the text cast label + "(3)"; 0 items leave it unselected with the plain label.
        val isShow = getSelectMediaCount(originSelectedMediaInfos) > 0
        findViewById<Button>(R.id.btnStartShare).isSelected = isShow

        if (isShow) {
            findViewById<Button>(R.id.btnStartShare).text = getString(R.string.media_list_cast) +
                    "(" + getSelectMediaCount(originSelectedMediaInfos) + ")"
        } else {
            findViewById<Button>(R.id.btnStartShare).text = getString(R.string.media_list_cast)
        }
        findViewById<TextView>(R.id.tvMediaPreviewChoose).showSelectView(currentMediaInfo)


    }

    /**
     * Called once, from setMediaPreview; the result is stored and attached to the pager.
     */
    protected abstract fun setViewPagerPreviewAdapter(): FragmentStateAdapter


}
