// Stands in for the Alibaba IM SDK: helpers of the IM's screens.
package com.alibaba.mobileim.kit.common;

import android.content.Context;

public class IMUtility {
    /**
     * Whether the host is the one travel app a restore workaround is for. Apps that sign in with
     * their own app key never are.
     */
    public static boolean isTrip(Context context) {
        return false;
    }
}
