/*
 * Generic RecyclerView adapter over a mutable list passed in by the caller. Subclasses build a VH
 * from the inflated resId layout and bind each item, and VH offers helpers that set text, images,
 * visibility and checks by view id. The list is held by reference, not copied, so changes made
 * elsewhere show up in getItemCount.
 */
package com.evrebex.maxhub.mobile.assistant.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evrebex.maxhub.mobile.assistant.utils.loadImage

/**
 * 通用适配器 尚不支持多类型
 */
abstract class BaseAdapter<T>(val context: Context, val resId: Int, data: MutableList<T>) : RecyclerView.Adapter<BaseAdapter.VH>() {

    private var datas = data

    override fun getItemCount() = datas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // attachToRoot is false because RecyclerView attaches the item view itself; parent only
        // supplies the layout params.
        val root = LayoutInflater.from(context).inflate(resId, parent, false)
        return onCreateVh(root)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        onBindView(holder, datas[position], position)
    }

    abstract fun onCreateVh(itemView: View): VH

    /**
     * 重要的是这里没有点击事件，需要外界在 [onCreateVh] 中实现点击含带
     */
    abstract fun onBindView(holder: VH, t: T, position: Int)

    open class VH(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun text(id: Int, text: String) = itemView.findViewById<TextView>(id).setText(text)

        fun thumImg(id: Int, path: String?) {
            val iv = itemView.findViewById<ImageView>(id)
            // A null path loads nothing, so the view keeps whatever image it showed before.
            path?.let { iv.loadImage(itemView.context, it) }
        }

        /**
         * 设置某个 View 的显隐
         */
        fun visible(id: Int, visible: Boolean) {
            val v = itemView.findViewById<View>(id)
            if (visible) {
                v.visibility = View.VISIBLE
            } else {
                v.visibility = View.GONE
            }
        }

        /**
         * 设置选中
         */
        fun check(id: Int, check: Boolean) {
            val box = itemView.findViewById<CheckBox>(id)
            box.isChecked = check
        }
    }


    /**
     * 添加数据
     */
    fun addData(t: T) {
        datas.add(t)
        // A size of 1 after the add means the list was empty, so the whole list is refreshed.
        // Otherwise only the new position is reported, e.g. going from 4 to 5 items reports an
        // insert at position 4.
        if (datas.size > 1) {
            notifyItemInserted(datas.size - 1)
        } else {
            notifyDataSetChanged()
        }
    }

    /**
     * 添加数据
     */
    fun addData(ts: List<T>) {
        datas.addAll(ts)
        notifyDataSetChanged()
    }

    /**
     * 获取所有数据
     */
    fun getAllData(): List<T> = datas

    /**
     * 清除所有数据
     */
    fun clearAllData() {
        datas.clear()
    }

    /**
     * 移除某条数据并通知。An item already gone from the shared list refreshes the whole list.
     */
    fun removeData(t: T) {
        // indexOf uses equals, so only the first matching item is removed.
        val index = datas.indexOf(t)
        if (index < 0) {
            notifyDataSetChanged()
            return
        }
        datas.removeAt(index)
        notifyItemRemoved(index)
    }

    override fun getItemId(position: Int): Long {
        // Ids equal positions, so an item's id changes whenever items before it are added or
        // removed.
        return position.toLong()
    }
}
