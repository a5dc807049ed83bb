// Stands in for the Alibaba IM SDK: the base of the IM's fragments.
package com.alibaba.mobileim.kit.common;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class IMBaseFragment extends Fragment {
    /** True when the fragment consumed the back press. */
    public boolean onBackPressed() {
        return false;
    }

    /** True when the fragment handled the new intent. */
    public boolean onNewIntent(Intent intent) {
        return false;
    }
}
