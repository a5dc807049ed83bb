// Stands in for the Alibaba IM SDK: usage statistics (clicks per page), counted in memory.
package com.alibaba.util;

import android.app.Activity;

import com.alibaba.mobileim.kit.common.IMBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class CommitManager {
    private static final Map<String, Integer> clicks = new HashMap<String, Integer>();

    public static synchronized void commitClick(String pageName, String controlName) {
        String key = pageName + "/" + controlName;
        Integer count = clicks.get(key);
        clicks.put(key, count == null ? 1 : count + 1);
    }

    /** The page an IM activity created, else the activity's class name. */
    public static String getActivityPageName(Activity activity) {
        if (activity instanceof IMBaseActivity && ((IMBaseActivity) activity).getPageName() != null) {
            return ((IMBaseActivity) activity).getPageName();
        }
        return activity == null ? "" : activity.getClass().getSimpleName();
    }
}
