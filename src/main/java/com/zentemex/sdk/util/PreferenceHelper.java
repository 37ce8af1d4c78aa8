/*
 * Holds one SharedPreferences file named wancms_sdk, opened through the application context, and
 * reads and writes string values in it.
 */
package com.zentemex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SDK 的本地存储
 */
public class PreferenceHelper {
    private static PreferenceHelper instance;
    private SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("wancms_sdk", Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    /**
     * 未保存时返回 ""
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getString right afterwards already sees the new value.
        preferences.edit().putString(key, value).apply();
    }
}
