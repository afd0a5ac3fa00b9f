/*
 * Reports whether the current screen has a display cutout, and answers false whenever the cutout
 * cannot be read.
 */
package com.evrebex.maxhub.mobile.common.utils

import android.app.Activity
import android.content.Context
import android.os.Build

object DeviceNotchUtils {

    /**
     * 屏幕是否有刘海：窗口已附着时，从窗口的 insets 读取 display cutout（Android P 起）
     */
    @JvmStatic
    fun hasNotchInScreen(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false
        }
        // Non-Activity contexts, and windows not yet attached (their rootWindowInsets is null),
        // give false, so call this after the view is attached.
        val insets = (context as? Activity)?.window?.decorView?.rootWindowInsets ?: return false
        return insets.displayCutout != null
    }
}
