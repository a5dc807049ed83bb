// Stands in for the Alibaba IM SDK: device helpers.
package com.alibaba.mobileim.utility;

import android.os.Environment;

import java.io.File;

public class IMUtil {
    /** Free space on external storage in MB, -1 when it is not mounted. */
    public static long getSDFreeSize() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return -1;
        }
        File dir = Environment.getExternalStorageDirectory();
        if (!dir.exists()) {
            return -1;
        }
        return dir.getUsableSpace() / 1024 / 1024;
    }
}
