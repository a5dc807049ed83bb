/*
 * Runs on a background thread to send the device ID, a fixed "Android" agent value and the app's
 * version name as a UTF-8 form POST, then reads a client name and image from the JSON reply.
 * doInBackground gathers the values and calls getClientInfo, which fills the name and image fields
 * and sets falg. onPostExecute runs afterwards on the UI thread and saves them, with the host URL,
 * into the "first_pref" shared preferences only when falg is true. Callers must pass the
 * parameters in order: host URL string, path string, Context.
 */
package com.fennolor.parentsassistant.common.asynictask;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.common.net.AssemblyUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class GetClinetInfo extends AsyncTask<Object, Void, String> {
	public SharedPreferences preferences; // 创建SharedPreferences对象
	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	//2.定义全局变量
	private String client_deviceid;
	private String getinfo_url;
	private Context context;
	private String client_name;
	private String client_image;
	private String host_url;
	private boolean falg = false;
	//******************Asynictask*****************
	@Override
	protected String doInBackground(Object... params) {
		// The request URL is the host in params[0] with the path in params[1] appended. params[2]
		// must be a Context or the cast throws.
		getinfo_url = (String) params[0] + params[1];
		context = (Context) params[2];
		host_url = (String) params[0];
		//获取设备号
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		client_deviceid = tm.getDeviceId();
		//获取客户端当前版本号
		String version = getVersion();
		
		// Every entry goes into the POST body as a form field. "User-Agent" is therefore a body
		// parameter here, not an HTTP header.
		Map<String, String> map = new HashMap<String, String>();
		map.put("client_device_id", client_deviceid);
		map.put("User-Agent", "Android");
		map.put("app_version", version);
		getClientInfo(map);
		return null;
	}
	
	/**
	 * Looks up the running package's versionName. On any lookup failure the stack trace is printed
	 * and an empty string is returned.
	 */
	public String getVersion() {
		String version = "";
		try {   
			//获取packagemanager的实例
			PackageManager packageManager = context.getPackageManager();
			//getPackageName()是当前应用的包名
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
	
	private void getClientInfo(Map<String, String> params){
        //生成一个Http客户端对象 
        HttpClient httpClient = new DefaultHttpClient();
        // The logged URL is only for debugging; the request itself carries the values in the form
        // body.
        DIYDebug.out("请求URL:" + AssemblyUrl.assemblyUrl(getinfo_url, params));
        //生成一个Post请求，用HttpPost表示
        HttpPost httpPost = new HttpPost(getinfo_url);
        //使用NameValuePair来保存要传递的Post参数
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        //添加要传递的参数
        for (Map.Entry<String, String> entry : params.entrySet()) {
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        try {
            //生成一个字符实体对象，该对象将NameValuePair中的参数封装成为特定的格式url表示
        	httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
            //生成一个HttpResponse对应，用于接收请求的返回信息
            HttpResponse httpResponse = httpClient.execute(httpPost);
            //判断请求是否成功
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String responseBody = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                JSONObject obj = new JSONObject(responseBody);
                // falg becomes true only when the status is 200 and the reply holds a "clientinfo"
                // object with both keys. A missing key makes getString throw, which lands in the
                // catch and leaves falg false.
                if(obj.has("clientinfo")){
                	JSONObject clientInfo = obj.getJSONObject("clientinfo");
                	client_name = clientInfo.getString("client_name");
                	client_image = clientInfo.getString("client_image");
                	falg = true;
                }
            }
        } catch (Exception e) {falg = false;
            e.printStackTrace();
        }
	}
	
	@Override
	protected void onPostExecute(String result) {
		// When falg is false nothing is written, so values saved by an earlier run stay in place.
		if(falg){
			preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// 2.存入数据
			editor.putString("personagemessage", client_name);
			editor.putString("image_url", client_image);
			editor.putString("host_url", host_url);
			// 3.提交数据;
			editor.commit();
		}
	}

}
