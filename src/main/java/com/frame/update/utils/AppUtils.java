/*
 * Static helpers reading this app's own package data from the PackageManager: the full
 * PackageInfo, its versionName, and a channel string from the manifest's application meta-data.
 * Lookup failures are printed and turned into null or "" instead of exceptions.
 */
package com.frame.update.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.frame.H;

/**
 * 应用的版本和渠道
 */
public final class AppUtils {
    /**
     * 清单中渠道的meta-data名
     */
    private static final String CHANNEL_KEY = "UMENG_CHANNEL";

    private AppUtils() {
    }

    /**
     * 本应用的包信息(versionName、versionCode)，取不到时为null
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 本应用的versionName，取不到时为""
     */
    public static String getVersion() {
        PackageInfo pi = getPackageInfo(H.app());
        return pi == null ? "" : pi.versionName;
    }

    /**
     * 清单meta-data中的渠道名，没有时为""
     */
    public static String getChannel() {
        try {
            ApplicationInfo ai = H.app().getPackageManager()
                    .getApplicationInfo(H.app().getPackageName(), PackageManager.GET_META_DATA);
            // The value is fetched as an Object and passed through String.valueOf, so a number
            // declared in the manifest, e.g. 123, comes back as "123".
            if (ai.metaData != null && ai.metaData.get(CHANNEL_KEY) != null) {
                return String.valueOf(ai.metaData.get(CHANNEL_KEY));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
