// Stands in for the Alibaba IM SDK: where the IM keeps its files (its cache).
package com.alibaba.wxlib.config;

import android.content.Context;

import com.alibaba.wxlib.util.SysUtil;

import java.io.File;

public class StorageConstant {
    private static final String DIR_NAME = "ywfiles";

    /** The IM's file folder on external storage, else in the app's files; ends with a separator. */
    public static String getFilePath() {
        Context context = SysUtil.getApplication();
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, DIR_NAME).getAbsolutePath() + File.separator;
    }
}
