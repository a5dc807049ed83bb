/*
 * Debug logging under a fixed tag, switched by a static flag.
 */
package com.frame.common.utils;

import android.util.Log;

/**
 * 框架日志
 */
public class LogUtil {
    public static boolean isDebug = true;
    public static String TAG = "SCBCFrame";

    public static void v(String msg) {
        if (isDebug) {
            // A null message is logged as the text "null".
            Log.v(TAG, msg == null ? "null" : msg);
        }
    }
}
