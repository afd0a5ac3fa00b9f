/*
 * Starts the system settings screen for this app's own package from the given Activity, and opens
 * the general settings screen if that fails.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public class PermissionPageUtils {

    /**
     * 打开本应用的系统设置页（权限在那里设置），没有该页面时打开系统设置
     */
    public static void jumpPermissionPage(Activity activity) {
        // The URI has the scheme package and this app's package name as its body, with no
        // fragment, so the details screen opens for this app.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This second start has no try block, so if no activity handles the general settings
            // action either, the ActivityNotFoundException reaches the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
