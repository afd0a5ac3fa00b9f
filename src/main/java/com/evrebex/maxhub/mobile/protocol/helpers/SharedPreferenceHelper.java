package com.evrebex.maxhub.mobile.protocol.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the protocol's own small settings in a private preference file.
 */
public class SharedPreferenceHelper {

    private static final String PREFERENCE_NAME = "protocol_settings";

    private static final String KEY_UUID = "uuid";

    /**
     * @return the stored client id, or null when none has been saved
     */
    public static String getUUID(Context context) {
        return getPreferences(context).getString(KEY_UUID, null);
    }

    public static void saveUUID(Context context, String uuid) {
        getPreferences(context).edit().putString(KEY_UUID, uuid).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }
}
