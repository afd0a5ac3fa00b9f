/*
 * A tab item that inflates an icon-and-label layout into itself. It reads its starting text, icon
 * and selected state from TabView XML attributes, and setters change them later. Selection is set
 * on both child views, so selector drawables and text colours switch together.
 */
package com.evrebex.maxhub.mobile.assistant.modules.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.evrebex.maxhub.mobile.assistant.R
import kotlinx.android.synthetic.main.home_tab_view_layout.view.*

class HomeTabView : LinearLayout {
    // Only this constructor skips init, so no layout is inflated and no attributes are read.
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(attrs)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(attrs)
    }

    private fun init(attrs: AttributeSet?) {
        View.inflate(context, R.layout.home_tab_view_layout, this)
        val array = context.obtainStyledAttributes(attrs, R.styleable.TabView)
        val tabText = array.getString(R.styleable.TabView_tabText)
        val isSelect = array.getBoolean(R.styleable.TabView_tabSelected, false)
        // Without a tabImage attribute, the icon falls back to control_unfold_icon; without
        // tabSelected, the tab starts unselected.
        val image = array.getResourceId(R.styleable.TabView_tabImage, R.mipmap.control_unfold_icon)
        tvHomeTab.text = tabText
        ivHomeTab.setImageResource(image)
        setSelect(isSelect)
        // The TypedArray is recycled only after every value has been read from it.
        array.recycle()
    }

    fun setImage(imgId: Int) {
        ivHomeTab.setImageResource(imgId)
    }

    fun setText(tabText: String) {
        tvHomeTab.text = tabText
    }

    fun setSelect(select: Boolean) {
        ivHomeTab.isSelected = select
        tvHomeTab.isSelected = select
    }
}
