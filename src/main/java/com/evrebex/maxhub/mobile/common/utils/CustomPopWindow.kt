/*
 * Wraps a PopupWindow so that show and dismiss check isShowing first, which makes repeated calls
 * do nothing. The nested builder collects the content view, size, focusability and outside-touch
 * setting. Its defaults are wrap-content size, focusable and outside-touchable. Each create() call
 * builds a new PopupWindow from the current builder values.
 */
package com.evrebex.maxhub.mobile.common.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * 对PopupWindow的封装，通过 [PopupWindowBuilder] 创建
 */
class CustomPopWindow private constructor(private val popupWindow: PopupWindow) {

    /**
     * 已经显示时不再重复显示
     */
    fun showAtLocation(parent: View, gravity: Int, x: Int, y: Int): CustomPopWindow {
        if (!popupWindow.isShowing) {
            popupWindow.showAtLocation(parent, gravity, x, y)
        }
        // Returns itself so that a show can be chained straight after create().
        return this
    }

    fun dissmiss() {
        if (popupWindow.isShowing) {
            popupWindow.dismiss()
        }
    }

    class PopupWindowBuilder(private val context: Context?) {
        private var contentView: View? = null
        /**
         * Width and height take either pixel values or the LayoutParams constants WRAP_CONTENT and
         * MATCH_PARENT; size() passes them through unchanged.
         */
        private var width = ViewGroup.LayoutParams.WRAP_CONTENT
        private var height = ViewGroup.LayoutParams.WRAP_CONTENT
        private var focusable = true
        private var outsideTouchable = true

        fun setView(view: View): PopupWindowBuilder {
            contentView = view
            return this
        }

        fun size(width: Int, height: Int): PopupWindowBuilder {
            this.width = width
            this.height = height
            return this
        }

        fun setFocusable(focusable: Boolean): PopupWindowBuilder {
            this.focusable = focusable
            return this
        }

        fun setOutsideTouchable(outsideTouchable: Boolean): PopupWindowBuilder {
            this.outsideTouchable = outsideTouchable
            return this
        }

        fun create(): CustomPopWindow {
            // When setView was never called, a new empty View made from the builder's context
            // becomes the content, so the popup shows nothing visible.
            val popupWindow = PopupWindow(contentView ?: View(context), width, height, focusable)
            // When outside touches are on, a touch outside the popup goes to the popup window
            // rather than to the window beneath; together with the background set next, such a
            // touch dismisses it.
            popupWindow.isOutsideTouchable = outsideTouchable
            // A background is needed for outside touches to dismiss the window.
            popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            return CustomPopWindow(popupWindow)
        }
    }
}
