/*
 * A ViewPager whose swiping can be switched off. While canScroll is false, both touch hooks return
 * false, so the pager neither intercepts nor handles touches and leaves them to its children and
 * parents.
 */
package com.evrebex.maxhub.tv

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent

import androidx.viewpager.widget.ViewPager

class ScrollViewPager : ViewPager {
    /**
     * Defaults to true, so the pager swipes normally until setCanScroll(false) is called.
     */
    private var canScroll = true

    fun setCanScroll(scroll: Boolean) {
        canScroll = scroll
    }

    constructor(context: Context) : super(context)

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {

        if (canScroll) {
            return super.onInterceptTouchEvent(ev)
        } else {
            return false;
        }
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (canScroll) {
            return super.onTouchEvent(ev)
        } else {
            return false
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )


}
