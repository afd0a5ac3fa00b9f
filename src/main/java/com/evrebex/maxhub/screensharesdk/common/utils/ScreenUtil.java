package com.evrebex.maxhub.screensharesdk.common.utils;

import android.content.Context;

/**
 * Size of the screen area available to the app, in pixels.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
