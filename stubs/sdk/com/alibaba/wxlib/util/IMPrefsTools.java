// Stands in for the Alibaba IM SDK: the IM's own preferences.
package com.alibaba.wxlib.util;

import android.content.Context;

public class IMPrefsTools {
    private static final String PREFS_NAME = "ywPrefsTools";

    public static boolean getBooleanPrefs(Context context, String key) {
        return getBooleanPrefs(context, key, false);
    }

    public static boolean getBooleanPrefs(Context context, String key, boolean defValue) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(key, defValue);
    }

    public static void setBooleanPrefs(Context context, String key, boolean value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
    }
}
