/*
 * Sets the spacing between RecyclerView items, split evenly across grid columns or put before
 * every item after the first in a linear list. Items with no adapter position get no offset.
 */
package com.evrebex.maxhub.mobile.assistant.modules.mirror.video.videolist

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项之间的间距：网格中列与列之间为photoHorSpace、行与行之间为photoVertSpace（边缘不留），
 * 线性列表中相邻两项之间按方向取其一
 */
class PhotoItemDecoration(private val photoHorSpace: Int, private val photoVertSpace: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        // GridLayoutManager extends LinearLayoutManager, so the grid case has to be tested first.
        when (val layoutManager = parent.layoutManager) {
            is GridLayoutManager -> {
                val spanCount = layoutManager.spanCount
                val column = position % spanCount
                // Each column gives up the same width, so the columns stay equal.
                outRect.left = column * photoHorSpace / spanCount
                outRect.right = photoHorSpace - (column + 1) * photoHorSpace / spanCount
                // Only the first row has no top gap.
                outRect.top = if (position >= spanCount) photoVertSpace else 0
            }
            is LinearLayoutManager -> {
                // The first item gets no offset, so spacing sits only between items.
                if (position > 0) {
                    if (layoutManager.orientation == RecyclerView.HORIZONTAL) {
                        outRect.left = photoHorSpace
                    } else {
                        outRect.top = photoVertSpace
                    }
                }
            }
        }
    }
}
