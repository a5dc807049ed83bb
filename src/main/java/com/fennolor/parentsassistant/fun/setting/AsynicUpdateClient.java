/*
 * Sends a form-encoded POST to a server address made from a base address plus a path, and reads
 * the JSON reply to decide whether the client update succeeded. doInBackground unpacks its
 * positional arguments into fields and calls sendPostHTTPClient on the worker thread; that method
 * sets isupdateok, which onPostExecute then reads on the main thread. On success a marker is
 * written to the "first_pref" preferences and the listener's update callback fires. Otherwise the
 * listener's error callback fires. Any exception during the request leaves isupdateok false, so it
 * ends in the error callback.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.common.net.AssemblyUrl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AsynicUpdateClient extends AsyncTask<Object, Void, String> {

    /**请求参数**/
    public Map<String, String> paramsf;

    /**接口地址**/
    private String host_url;

    /**服务器地址**/
    public String ip;

    /**是否更新成功**/
    private boolean isupdateok=false;

    /**上下文**/
    private Context context;

    /**返回结果回调**/
    public IImageListener iimagelistener;

    /**共享参数**/
    public SharedPreferences preferences;
    /**
     * Preferences file name; the other classes in this package read and write the same
     * "first_pref" file.
     */
    public static final String SHAREDPREFERENCES_NAME = "first_pref";

    @Override
    protected String doInBackground(Object... params) {

        // Callers must pass at least five arguments in this order: [0] path, [1] parameter map,
        // [2] Context, [3] listener, [4] base address. These casts run outside the try, so a wrong
        // type or a shorter array throws out of doInBackground.
        paramsf = (Map<String, String>) params[1];
        context= (Context)params[2];

        iimagelistener=(IImageListener)params[3];
        ip = (String) params[4];
        host_url = ip +(String)params[0];

        try {
            // Network errors, timeouts, a non-JSON body or a missing "@status" all land in the
            // catch below; isupdateok stays false.
            sendPostHTTPClient(host_url,paramsf);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute ignores this value; the outcome travels through isupdateok.
        return "dsfd";
    }

    protected void onPostExecute(String result) {

        if (isupdateok == true) {

            // context and iimagelistener were set in doInBackground, which always runs before this
            // method.
            preferences = context.getSharedPreferences("" + SHAREDPREFERENCES_NAME + "",context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            // Records the completed update under key "is_updateclient" so other code can check it
            // later.
            editor.putString("is_updateclient","ok");

            editor.commit();

            iimagelistener.onIImageListenerUpdateclient();

        }else{
            iimagelistener.onIImageListenerError();

        }
    }

    public void sendPostHTTPClient(String requestURL,Map<String,String> params) throws Exception {
        // The assembled URL is used only for the log line; the POST itself goes to requestURL,
        // with the parameters in the body.
        String url = AssemblyUrl.assemblyUrl(requestURL,params);

        DIYDebug.out( "请求URL:"+url);

        BasicHttpParams httpParams = new BasicHttpParams();
        // 设置连接超时和 Socket 超时
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000);
        HttpConnectionParams.setSoTimeout(httpParams, 30000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);

        //根据地址创建请求
        HttpPost httpPost = new HttpPost(requestURL);

        DIYDebug.out( "请求参数params:" +params.toString());
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // A null map value throws NullPointerException here, which also ends the request as a
            // failure.
            parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
        }
        DIYDebug.out( "请求参数:" +parameters);

        // The body is UTF-8 URL-encoded, e.g. {a=1, b=x y} becomes "a=1&b=x+y".
        HttpEntity httpEntity = new UrlEncodedFormEntity(parameters,"UTF-8");
        httpPost.setEntity(httpEntity);

        //发送请求
        HttpResponse httpResponse = httpClient.execute(httpPost);

        DIYDebug.out( "网络响应代码:" +httpResponse.getStatusLine().getStatusCode());

        //判断返回状态并获取返回值
        if (httpResponse.getStatusLine().getStatusCode() == 200) {
            String strResult = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
            DIYDebug.out( "访问URL——JSON:" + strResult);

            JSONObject obj=new JSONObject(strResult);

            // A "warningmap" key in the reply means the server rejected the request, whatever
            // "@status" says.
            if(obj.has("warningmap")){

                isupdateok=false;

            }else{

                // Success only when "@status" is exactly "ok"; if the key is absent, getString
                // throws JSONException, which is treated as a failure.
                if ("ok".equals(obj.getString("@status"))) {

                    isupdateok=true;
                } else {
                    DIYDebug.out( "网络响应代码"+obj.getString("@status"));
                }
            }

        } else if (httpResponse.getStatusLine().getStatusCode() == 404) {
            // A 404 and every other non-200 status are handled the same way, as a failure.
            isupdateok=false;
        } else {
            isupdateok=false;
        }
    }
}
