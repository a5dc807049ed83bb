// Stands in for the Alibaba IM SDK: the base of the IM's activities.
package com.alibaba.mobileim.kit.common;

import android.support.v4.app.FragmentActivity;

public class IMBaseActivity extends FragmentActivity {
    private boolean needTBS;
    private String pageName;

    /** Whether the page's usage is counted. */
    public void setNeedTBS(boolean needTBS) {
        this.needTBS = needTBS;
    }

    /** Names the page for the usage statistics. */
    public void createPage(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return needTBS ? pageName : null;
    }
}
