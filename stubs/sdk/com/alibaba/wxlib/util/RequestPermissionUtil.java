// Stands in for the Alibaba IM SDK: runtime permission checks before the IM reads files.
package com.alibaba.wxlib.util;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.Fragment;

public class RequestPermissionUtil {
    private static final int READ_SDCARD_REQUEST_CODE = 0x5d;

    /**
     * Granted: onSuccess at once. Not granted: asks the user and reports onError; the caller tries
     * again once the user allowed it.
     */
    public static void requestReadSdCardPermission(Fragment fragment, IWxCallback callback) {
        String permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        if (fragment.getActivity().checkPermission(permission, Process.myPid(), Process.myUid())
                == PackageManager.PERMISSION_GRANTED) {
            callback.onSuccess();
        } else {
            fragment.requestPermissions(new String[]{permission}, READ_SDCARD_REQUEST_CODE);
            callback.onError(PackageManager.PERMISSION_DENIED, permission);
        }
    }
}
