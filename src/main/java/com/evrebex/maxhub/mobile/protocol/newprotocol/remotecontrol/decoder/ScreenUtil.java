/*
 * Reads the default display's real metrics again on every call and returns their width or height
 * in pixels.
 */
package com.evrebex.maxhub.mobile.protocol.newprotocol.remotecontrol.decoder;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Size of the whole display, system bars included.
 */
public class ScreenUtil {

    public static int getRealWidth(Context context) {
        return getRealMetrics(context).widthPixels;
    }

    public static int getRealHeight(Context context) {
        return getRealMetrics(context).heightPixels;
    }

    private static DisplayMetrics getRealMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Unlike getMetrics, getRealMetrics includes the system bars. Width and height follow the
        // current rotation, so they swap when the device turns.
        windowManager.getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }
}
