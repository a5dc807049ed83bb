// Stands in for the Alibaba IM SDK: starts the IM's media screens.
package com.alibaba.mobileim.utility;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

public class IMMediaTools {
    /** The short video recorder, shipped apart from the IM. */
    private static final String RECORD_VIDEO_ACTIVITY = "com.im.IMRecordVideoActivity";

    /** Starts the recorder; its result goes to the fragment when there is one, else the activity. */
    public static void startShortVideoActivity(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent().setClassName(activity, RECORD_VIDEO_ACTIVITY);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
