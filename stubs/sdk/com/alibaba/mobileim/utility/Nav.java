// Stands in for the Alibaba IM SDK: opens a page given by url.
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.channel.util.WxLog;

public class Nav {
    private static final String TAG = "Nav";

    /** Starts the intent for a result with that request code; nothing to open it is logged. */
    public static void startActivityWithUri(Activity activity, PackageManager packageManager, Intent intent,
                                            int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            WxLog.i(TAG, "no activity for " + intent.getData());
        }
    }

    public static void startActivityWithUri(Fragment fragment, PackageManager packageManager, Intent intent,
                                            int requestCode) {
        try {
            fragment.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            WxLog.i(TAG, "no activity for " + intent.getData());
        }
    }
}
