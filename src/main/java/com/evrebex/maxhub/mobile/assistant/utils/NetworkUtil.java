package com.evrebex.maxhub.mobile.assistant.utils;

import android.content.Context;

/**
 * Network checks of the app, answered by the screen share SDK's NetworkUtil.
 */
public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        return com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isWifiEnabled(Context context) {
        return com.evrebex.maxhub.screensharesdk.common.utils.NetworkUtil.isWifiEnabled(context);
    }
}
