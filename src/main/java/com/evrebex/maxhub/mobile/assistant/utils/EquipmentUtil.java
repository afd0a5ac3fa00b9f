/*
 * Reads the device's ANDROID_ID from secure settings and maps a null result to an empty string, so
 * callers need no null check.
 */
package com.evrebex.maxhub.mobile.assistant.utils;

import android.content.Context;
import android.provider.Settings;

public class EquipmentUtil {

    /**
     * 设备的ANDROID_ID，取不到时为空字符串（不会返回null）
     */
    public static String getAndroidId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }
}
