/*
 * Changes how an activity window shows its system bars, using decor-view visibility flags and
 * window layout flags.
 */
package com.evrebex.maxhub.mobile.common.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

object WindowUtils {

    /**
     * 设置虚拟导航栏是否显示
     *
     * @param window
     * @param show   是否显示
     */
    fun setNavigationVisible(window: Window, show: Boolean) {
        // Hiding uses sticky immersive mode, so a swipe shows the navigation bar only briefly.
        // Showing assigns LAYOUT_STABLE alone, which replaces every visibility flag set earlier,
        // the hide flag included.
        if (!show) {
            window.decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        } else {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        }

    }

    /**
     * 将状态栏设为全屏，可以隐藏电池等信息
     *
     * @param window
     */
    fun setFullScreen(window: Window) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }
}
