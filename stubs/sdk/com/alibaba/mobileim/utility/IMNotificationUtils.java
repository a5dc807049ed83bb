// Stands in for the Alibaba IM SDK: the IM's short messages to the user.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.widget.Toast;

public class IMNotificationUtils {
    public static void showToast(String text, Context context) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(int resId, Context context) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
