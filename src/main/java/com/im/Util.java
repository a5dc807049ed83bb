/*
 * Static helpers for an Android app. They format byte counts, inspect a camera's flash and pick
 * camera facings, build or render views, and test whether the installed APK ships a native library
 * for this device's CPU. The facing helpers share CAMERA_FACING_OPPOSITE_MODELS. getCpuType
 * reduces the device's ABI list to one of the five ABI names below, and hasFileSo and
 * hasMediaEncodeSo match that name against the APK's lib/ directories.
 */
package com.im;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Util {

    /**
     * ABI names as they appear both in Build's ABI fields and as directory names under lib/ inside
     * an APK.
     */
    private static final String ARMEABI = "armeabi";
    private static final String ARMEABI_V7A = "armeabi-v7a";
    private static final String ARM64_V8A = "arm64-v8a";
    private static final String X86_64 = "x86_64";
    private static final String X86 = "x86";

    /**
     * Device models whose camera facings are swapped, so the two facing helpers return each
     * other's constant for them; the set is public and mutable, so entries added at runtime take
     * effect on the next lookup.
     */
    public static HashSet<String> CAMERA_FACING_OPPOSITE_MODELS = new HashSet<String>(Arrays.asList("MI 2S"));

    public static String bytes2KOrM(long bytes, int scale, int scaleGreater) {
        String returnValue;
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1048576);
        // Rounds down to scale decimals in megabytes, e.g. 1572864 bytes with scale 2 gives 1.5
        // and so "1.5MB".
        float returnValueFloat = filesize.divide(megabyte, scale, BigDecimal.ROUND_DOWN).floatValue();
        if (returnValueFloat >= 1) {
            returnValue = returnValueFloat + "MB";
        } else {
            // Below one megabyte the value is recomputed in kilobytes with scaleGreater, e.g.
            // 512000 bytes gives 0.48 MB, so the result is 500.00 KB, printed as "500.0KB".
            BigDecimal kilobyte = new BigDecimal(1024);
            returnValue = filesize.divide(kilobyte, scaleGreater, BigDecimal.ROUND_DOWN).floatValue() + "KB";
        }
        return returnValue;
    }
    /**
     * 获取摄影机是否有闪光灯。
     *
     * @param camera
     *            the camera
     * @return 有可用闪光灯时返回 true，否则返回 false。
     */
    public static boolean hasFlash(Camera camera) {
        if (camera == null) {
            return false;
        }
        Camera.Parameters parameters = camera.getParameters();
        // A null current flash mode means the camera has no flash unit at all.
        if (parameters.getFlashMode() == null) {
            return false;
        }
        List<String> supportedFlashModes = parameters.getSupportedFlashModes();
        // A list that offers only "off" cannot turn a flash on, so it counts the same as no list.
        if (supportedFlashModes == null || supportedFlashModes.isEmpty() || (supportedFlashModes.size() == 1 && supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF))) {
            return false;
        }
        return true;
    }
    /**
     * Returns the facing constant to request for the physical back camera, which is the front
     * constant on models listed as swapped.
     */
    public static int getCameraFacingBack(String androidModel) {
        if (CAMERA_FACING_OPPOSITE_MODELS.contains(androidModel)) {
            return Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        return Camera.CameraInfo.CAMERA_FACING_BACK;
    }

    public static int getCameraFacingFront(String androidModel) {
        if (CAMERA_FACING_OPPOSITE_MODELS.contains(androidModel)) {
            return Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        return Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * 创建带背景的纯文本 TextView
     *
     * @param context        context
     * @param width          view 宽度<br>
     *                       wrap_content = -2<br>
     *                       match_parent = -1<br>
     * @param height         view 高度<br>
     *                       wrap_content = -2<br>
     *                       match_parent = -1<br>
     * @param paddingLeft    左边内间距<br>
     * @param paddingRight   右边内间距<br>
     * @param backgroundId   背景资源<br>
     * @param textSize       字体大小<br>
     *                       <= 0不设置<br>
     * @param textColor      字体颜色<br>
     * @param gravity        字体位置<br>
     *                       Gravity.TOP<br>
     *                       Gravity.CENTER<br>
     * @param innerText      文本<br>
     * @return TextView
     */
    public static TextView createTextViewWithBackgroud(Context context, int width, int height, int paddingLeft,
                                                       int paddingRight, int backgroundId, int textSize, int textColor, int gravity, String innerText) {
        TextView textView = new TextView(context);
        // Plain ViewGroup.LayoutParams, so width and height accept pixel sizes or the -1 and -2
        // constants but carry no margins.
        textView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // 字体大小以 sp 为单位
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        textView.setText(innerText);
        textView.setTextColor(textColor);
        textView.setBackgroundResource(backgroundId);
        textView.setGravity(gravity);
        // 上下左右
        int left = textView.getPaddingLeft();
        int top = textView.getPaddingTop();
        int right = textView.getPaddingRight();
        int bottom = textView.getPaddingBottom();
        textView.setPadding(left + paddingLeft, top, right + paddingRight, bottom);
        return textView;
    }
    public static Bitmap convertViewToBitmap(View view) {
        // Measuring with UNSPECIFIED lets the view take its natural size, which then becomes its
        // laid-out bounds starting at the origin.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        // The bitmap is the view's own drawing cache, so it is tied to that view rather than being
        // a separate copy.
        return view.getDrawingCache();
    }
    private static String getCpuType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 64-bit ABIs are preferred, and the first listed one that is arm64-v8a or x86_64
            // wins.
            for (String abi : Build.SUPPORTED_64_BIT_ABIS) {
                if (abi.equals(ARM64_V8A)) {
                    return ARM64_V8A;
                } else if (abi.equals(X86_64)) {
                    return X86_64;
                }
            }
            for (String abi : Build.SUPPORTED_32_BIT_ABIS) {
                // Any 32-bit ABI containing "armeabi", including "armeabi-v7a", yields "armeabi".
                if (abi.contains(ARMEABI)) {
                    return ARMEABI;
                } else if (abi.equals(X86)) {
                    return X86;
                }
            }
        } else {
            // Before Lollipop only the two legacy ABI fields exist, and the checks run in this
            // fixed order.
            if (Build.CPU_ABI.contains(ARMEABI) || Build.CPU_ABI2.contains(ARMEABI)) {
                return ARMEABI;
            } else if (Build.CPU_ABI.contains(ARMEABI_V7A) || Build.CPU_ABI2.contains(ARMEABI_V7A)) {
                return ARMEABI_V7A;
            } else if (Build.CPU_ABI.equals(ARM64_V8A) || Build.CPU_ABI2.equals(ARM64_V8A)) {
                return ARM64_V8A;
            } else if (Build.CPU_ABI.equals(X86_64) || Build.CPU_ABI2.equals(X86_64)) {
                return X86_64;
            } else if (Build.CPU_ABI.equals(X86) || Build.CPU_ABI2.equals(X86)) {
                return X86;
            }
        }
        // An empty result makes hasFileSo look in "lib//", a directory an APK does not normally
        // contain.
        return "";
    }

    /**
     * Check If Exist Match Cpu type So lib.
     *
     * @param mContext mContext
     * @param libName so lib name
     * @return false if not exist
     */
    public static boolean hasFileSo(Context mContext, String libName) {
        boolean result = false;
        String cpuType = getCpuType();
        // For cpuType "arm64-v8a" and libName "MediaEncode" these are "lib/arm64-v8a/" and
        // "lib/arm64-v8a/libMediaEncode.so".
        String soLibDirPath = "lib/" + cpuType + "/";
        String sourcePath = "lib/" + cpuType + "/lib" + libName + ".so";
        boolean existMatchCpuTypeSoLib = false;
        boolean existMatchCpuTypeSo = false;
        try {
            ApplicationInfo aInfo = mContext.getApplicationInfo();
            // The APK is opened as a zip so its native library entries can be listed directly.
            String zipPath = aInfo.sourceDir;
            ZipFile zf = new ZipFile(zipPath);
            final Enumeration<?> entries = zf.entries();
            while (entries.hasMoreElements()) {
                final ZipEntry entry = ((ZipEntry) entries.nextElement());
                if (entry.getName().startsWith(soLibDirPath)) {
                    existMatchCpuTypeSoLib = true;
                }
                if (entry.getName().startsWith(sourcePath)) {
                    existMatchCpuTypeSo = true;
                    // Stopping here is enough, because a path under sourcePath also begins with
                    // soLibDirPath, so the directory flag is already set.
                    break;
                }
            }
            zf.close();
            // When the APK has a directory for this ABI, the answer is whether the library itself
            // is there.
            if (existMatchCpuTypeSoLib) {
                if (!existMatchCpuTypeSo) {
                    result = false;
                } else {
                    result = true;
                }
            } else {
                // x86 and x86_64 still need the library itself even without a matching lib directory
                if (cpuType.equals(X86) || cpuType.equals(X86_64)) {
                    if (!existMatchCpuTypeSo) {
                        result = false;
                    } else {
                        result = true;
                    }
                } else {
                    // For other ABIs with no matching directory the library is reported as
                    // present.
                    result = true;
                }
            }
        } catch (IOException e) {
            // On an IOException, result is still false.
            e.printStackTrace();
        }

        return result;
    }
    public static boolean hasMediaEncodeSo(Context mContext) {
        // armeabi-v7a reports true without scanning the APK.
        if (getCpuType().equals(ARMEABI_V7A)) {
            return true;
        }
        return hasFileSo(mContext, "MediaEncode");
    }
}
