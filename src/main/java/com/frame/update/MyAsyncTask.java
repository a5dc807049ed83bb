/*
 * Background update check: doInBackground GETs the URL passed first to execute() and returns the
 * body text, or null. onPostExecute, on the main thread, parses that JSON. When "@code" is "200",
 * it reads the first "app_info" entry and compares it with the installed package. If an update
 * applies and the download URL looks like an APK link, it opens SCBCUpdateDialogActivity with the
 * URL and a text built from the version info and the server's description.
 */
package com.frame.update;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.frame.H;
import com.frame.common.utils.LogUtil;
import com.frame.update.listener.Response;
import com.frame.update.utils.AppUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步Task,检测更新
 */
public class MyAsyncTask extends AsyncTask<String, Void, String> {
    private Response<String> mResponse;

    private MyAsyncTask() {
    }

    public MyAsyncTask(Response<String> listener) {
        this.mResponse = listener;
    }

    /**
     * Any missing key, wrong type or empty "app_info" array throws JSONException, which is caught
     * and printed, so no dialog appears.
     */
    private void checkVro(String mStrBackInfo) {
        try {
            JSONObject json1 = new JSONObject(mStrBackInfo);
            String code = json1.getString("@code");
            if ("200".equals(code)) {

                JSONArray jsonarray = json1.getJSONArray("app_info");
                JSONObject jsonObjAppInfo1 = (JSONObject) jsonarray.get(0);

                String downloadUrl = jsonObjAppInfo1.getString("app_url"); // 下载地址
                String newVer = jsonObjAppInfo1.getString("app_versions"); //Version

                String app_Brief_Introduction = jsonObjAppInfo1.getString("app_briefintroduction");
                int versionCode = jsonObjAppInfo1.getInt("app_version_core"); //VersionCode
                PackageInfo pi = AppUtils.getPackageInfo(H.app());
                Pattern exp = Pattern.compile("[a-zA-z]+://[^\\s]+\\.apk", Pattern.CASE_INSENSITIVE);

                // Example: installed "1.2" with code 12. Server "1.3" with core 13 shows the
                // dialog; server "1.3" with core 11 does not; server "1.2" never does, whatever
                // its core.
                if (pi != null && !newVer.equals(pi.versionName) && versionCode >= pi.versionCode) {  // 版本不一致，并且核心版本必须大于等于当前版本才能更新。
                    app_Brief_Introduction =
                            "当前版本：" + pi.versionName + "\n" +
                                    "最新版本：" + newVer + "\n" + "\n" + app_Brief_Introduction;
                    if (exp.matcher(downloadUrl).matches()) {

                        Intent intent = new Intent(H.app(), SCBCUpdateDialogActivity.class);
                        intent.putExtra(SCBCUpdateDialogActivity.APK_URL, downloadUrl);
                        intent.putExtra(SCBCUpdateDialogActivity.UPDATE_RECORD, app_Brief_Introduction);
                        // The activity is started from the application context, not an activity,
                        // which requires FLAG_ACTIVITY_NEW_TASK.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        H.app().startActivity(intent);

                    } else {
                        LogUtil.v("APK下载地址不合法");
                    }
                }
            } else {
                LogUtil.v("网络请求异常");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first execute() argument is used; execute() with no arguments would throw
        // ArrayIndexOutOfBoundsException.
        return getHttp(params[0]);
    }

    @Override
    protected void onProgressUpdate(Void... progress) {
        super.onProgressUpdate(progress);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Covers both a null result (non-200 status or exception) and an empty body.
        if (!TextUtils.isEmpty(result)) {
            LogUtil.v(result);
            checkVro(result);
        } else {
            LogUtil.v("网络更新请求异常");
        }
    }

    /**
     * Returns null unless the status is exactly 200. Any exception, including a malformed URL, is
     * caught and also yields null.
     */
    private String getHttp(String urlString) {
        String mStrBackInfo = null;
        HttpURLConnection connection = null;
        BufferedReader in = null;

        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoOutput(false);
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.connect();
            if (connection.getResponseCode() == 200) {
                in = new BufferedReader(new InputStreamReader(
                        connection.getInputStream(), "utf-8"));
                String line;
                String resultString = "";
                while ((line = in.readLine()) != null) {
                    // Lines are joined without their line breaks; this is harmless for JSON but
                    // changes multi-line string values.
                    resultString += line;
                }
                mStrBackInfo = resultString;
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return mStrBackInfo;
    }
}
