/*
 * Inflates universal_viewpager_layout into this LinearLayout and passes settings on to its two
 * child views, which it finds through Kotlin synthetic properties. Every constructor calls init,
 * so both views exist before any setter runs. Adapter, page, background and scroll lock go to
 * viewpager; setCanScroll needs it to be a ScrollViewPager. Size, background, visibility and
 * content of the bottom bar go to llBottomView.
 */
package com.evrebex.maxhub.tv

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter

import com.evrebex.maxhub.mobile.assistant.R

import kotlinx.android.synthetic.main.universal_viewpager_layout.view.*

class ViewPagerHanlder : LinearLayout {

    constructor(context: Context?) : super(context) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context, attrs, defStyleAttr
    ) {
        init()
    }

    constructor(
        context: Context?,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init()
    }

    private fun init() {
        // Passing this as the root adds the layout's views as children of this LinearLayout, where
        // the synthetic viewpager and llBottomView properties then look them up.
        View.inflate(context, R.layout.universal_viewpager_layout, this)
    }

    /**
     * ViewPager宽高参数
     */
    fun setViewPagerParams(params: ViewGroup.LayoutParams) {
        // Only width and height are copied, so the existing params object keeps its other fields,
        // such as margins or weight. Assigning it back makes the view request a new layout.
        val layoutParams = viewpager.layoutParams
        layoutParams.width = params.width
        layoutParams.height = params.height
        viewpager.layoutParams = layoutParams
    }

    /**
     * 设置底部按钮栏的宽高
     */
    fun setBottomViewParams(params: ViewGroup.LayoutParams) {
        val layoutParams = llBottomView.layoutParams
        layoutParams.width = params.width
        layoutParams.height = params.height
        llBottomView.layoutParams = layoutParams
    }

    // viewpager 适配器
    fun setAdapter(pagerAdapter: PagerAdapter) {
        viewpager.adapter = pagerAdapter
    }

    fun setViewPagerBackground(color: Int) {
        viewpager.setBackgroundColor(color)
    }

    /**
     * 设置底部栏背景色
     */
    fun setBottomBackground(color: Int) {
        llBottomView.setBackgroundColor(color)
    }

    /**
     * 添加viewpager底部view，会先移除底部栏原有的view
     */
    fun addBottomView(viewGroup: ViewGroup, params: ViewGroup.LayoutParams) {
        llBottomView.removeAllViews()
        llBottomView.addView(viewGroup, params)
    }

    /**
     * 设置底部栏显示状态
     */
    fun setBottomVisibility(visibility: Int) {
        llBottomView.visibility = visibility
    }

    /**
     * 设置当前位置 可以用于初始化位置
     */
    fun setCurrentItem(itemIndex: Int) {
        viewpager.currentItem = itemIndex
    }

    /**
     * 禁止/启用viewpager滑动
     */
    fun setCanScroll(canScroll: Boolean) {
        viewpager.setCanScroll(canScroll)
    }

}
