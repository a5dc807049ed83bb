/*
 * Update manager registered as a process-wide singleton through registerInstance, which also
 * installs it into H.Ext. update(host) builds a check URL with package, channel and version, and
 * starts MyAsyncTask only while UpdateConfig reports STATE_FREE. checkServerAppVersion queries the
 * best IP through OkHttpUtils and returns the first "app_info" entry as an AppInfo. The cancel
 * listener is static, so a listener set here is what SCBCUpdateDialogActivity reads.
 */
package com.frame.update;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.frame.H;
import com.frame.UpdateManger;
import com.frame.common.utils.LogUtil;
import com.frame.http.HttpStringCallback;
import com.frame.http.OkHttpUtils;
import com.frame.update.listener.CheckCallBackListener;
import com.frame.update.listener.Response;
import com.frame.update.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查远程服务器版本，检查更新.
 */
public class SCBCUpdateMangerImpl implements UpdateManger {
    private static volatile SCBCUpdateMangerImpl instance;
    private static final Object lock = new Object();
    private static DialogButtonListener mDialogButtonListener = null;
    /**
     * Relative path with no leading slash, so the host passed in must end with "/".
     */
    private static String path = "api/getAppInfo.json?app_package_name=";

    /**
     * 取消dialog的回调接口.
     */
    @Override
    public DialogButtonListener getDialogButtonListener() {
        return mDialogButtonListener;
    }

    /**
     * 设置dialog取消后的回调接口.
     * 需要外部来实现
     */
    @Override
    public void setDialogButtonListener(DialogButtonListener dialogButtonListener) {
        mDialogButtonListener = dialogButtonListener;
    }

    public static void registerInstance() {
        // Double-checked locking; the volatile field makes the instance fully built before another
        // thread sees it non-null. H.Ext is set again on every call.
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SCBCUpdateMangerImpl();
                }
            }
        }
        H.Ext.setUpdateManger(instance);
    }

    @Override
    public void update(String mHostUrl) {
        if (!TextUtils.isEmpty(mHostUrl)) {
            String url = mHostUrl + path + H.app().getPackageName()
                    + "&app_type_name=" + AppUtils.getChannel()
                    + "&app_version=" + AppUtils.getVersion();

            LogUtil.v("检测更新地址：" + url);

            // Only STATE_FREE starts a check; in any other state the request is logged and
            // dropped.
            if (UpdateConfig.getState() == UpdateConfig.STATE_FREE) {
                AsyncTask<String, Void, String> asyncTask = new MyAsyncTask(new Response<String>() {
                    @Override
                    public void onSuccess(String result) {

                    }

                    @Override
                    public void onError(String err) {

                    }
                });
                asyncTask.execute(url);
            } else {
                LogUtil.v("大兄弟、我已经正在升级了。催你妹！！");
            }
        }
    }

    @Override
    public String getUpdateUrl() {
        return null;
    }

    @Override
    public void checkServerAppVersion(final CheckCallBackListener listener) {
        // Same endpoint as update() but without app_version, built from the IP manager's best IP
        // instead of a caller-supplied host.
        String url = H.getIPManger().getBestIP() + path + H.app().getPackageName() + "&app_type_name=" + AppUtils.getChannel();

        // The tag value 1 is passed back unchanged to both callbacks.
        OkHttpUtils.getInstance().get(url, 1, new HttpStringCallback<Integer>() {
            @Override
            public void onFailure(Integer tag, Throwable err) {
                listener.onFailure(err);
            }

            @Override
            public void onSuccess(Integer tag, String response) {
                // A missing key, wrong type or empty "app_info" array throws here and is reported
                // through listener.onFailure, so the listener gets exactly one callback per
                // response.
                try {
                    LogUtil.v(response);
                    JSONObject json1 = new JSONObject(response);
                    String code = json1.getString("@code");
                    JSONArray jsonarray = json1.getJSONArray("app_info");
                    JSONObject jsonObjAppInfo1 = (JSONObject) jsonarray.get(0);
                    String downloadUrl = jsonObjAppInfo1.getString("app_url"); // 下载地址
                    String newVer = jsonObjAppInfo1.getString("app_versions"); //Version
                    String app_Brief_Introduction = jsonObjAppInfo1.getString("app_briefintroduction");
                    int versionCode = jsonObjAppInfo1.getInt("app_version_core"); //VersionCode
                    AppInfo appInfo = new AppInfo();

                    // Only the version code and version name reach the listener; the URL and
                    // description are parsed but not stored.
                    appInfo.setVersionCode(versionCode);
                    appInfo.setVersionName(newVer);
                    listener.onSuccess(appInfo);
                } catch (Exception err) {
                    err.printStackTrace();
                    listener.onFailure(err);
                }
            }
        });
    }
}
