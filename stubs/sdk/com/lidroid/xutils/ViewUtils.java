/*
 * Stand-in for the xUtils view injection (com.lidroid.xutils.ViewUtils), which no package registry
 * serves. xUtils binds fields and methods that carry its annotations; no class of this app carries
 * them, so injecting an activity has nothing to bind.
 */
package com.lidroid.xutils;

import android.app.Activity;

public class ViewUtils {

    /**
     * Binds the activity's annotated views; the app has none, so nothing changes.
     */
    public static void inject(Activity activity) {
    }
}
