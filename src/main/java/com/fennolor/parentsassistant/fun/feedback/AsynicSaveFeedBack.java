/*
 * Posts feedback form fields to a server on a background thread and reports the outcome to an
 * IImageListener on the UI thread. doInBackground unpacks the arguments and calls
 * sendPostHTTPClient, which sets isupdateok from the HTTP status and the JSON reply. onPostExecute
 * then picks the success or error callback from that flag alone.
 */
package com.fennolor.parentsassistant.fun.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.common.net.AssemblyUrl;
import com.fennolor.parentsassistant.fun.setting.IImageListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AsynicSaveFeedBack extends AsyncTask<Object, Void, String> {

	/**
	 * This flag is only set inside sendPostHTTPClient and stays false if the request throws, so
	 * any failure reaches onIImageListenerError.
	 */
	private boolean isupdateok = false;

	public String ip;
	private String host_url;

	public Map<String, String> paramsf;
	private Context context;
	public IImageListener iimagelistener;

	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	public SharedPreferences preferences;

	@Override
	protected void onPostExecute(String result) {
		if (isupdateok) {
			iimagelistener.onIImageListenerUpdateclient();// 修改或添加客户端成功
		} else {

			iimagelistener.onIImageListenerError();// 请求出错
		}

	}

	@Override
	protected String doInBackground(Object... params) {
		// Arguments by index: 0 the path appended to ip, 1 the form map, 2 a Context, 3 the
		// listener, 4 the ip prefix.
		paramsf = (Map<String, String>) params[1];
		context = (Context) params[2];
		iimagelistener = (IImageListener) params[3];
		ip = (String) params[4];
		// This is plain concatenation with no separator added: ip "A" and path "B" give "AB".
		host_url = ip + (String) params[0]; // 接口
		try {
			sendPostHTTPClient(host_url, paramsf);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The returned string is ignored; onPostExecute reads only isupdateok.
		return "dsfd";
	}

	public void sendPostHTTPClient(String InterfaceAddress, Map<String, String> map) throws Exception {
		// The assembled URL is only logged; the POST goes to the bare address, with the map sent
		// as a UTF-8 form body.
		String URL = AssemblyUrl.assemblyUrl(InterfaceAddress, map);
		DIYDebug.out("请求URL:" + URL);

		HttpParams httpParams = new BasicHttpParams();
		// Both timeouts are in milliseconds, so a stalled connect or read gives up after 30
		// seconds and throws.
		int socketTimeout = 30000;
		int connectionTimeout = 30000;
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpPost httpPost = new HttpPost(InterfaceAddress);
		DIYDebug.out("请求参数feedback-params:" + map.toString());

		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		for (Map.Entry<String, String> entry : map.entrySet()) {
			// A null map value makes toString throw; doInBackground catches it and the flag stays
			// false.
			parameters.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
		}
		DIYDebug.out("请求参数feedback:" + parameters);
		httpPost.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
		HttpResponse response = httpClient.execute(httpPost);
		DIYDebug.out("网络响应代码feedback:" + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			HttpEntity entity = response.getEntity();
			String responseBody = EntityUtils.toString(entity, "UTF-8");
			DIYDebug.out("访问URL——JSONfeedback:" + responseBody);
			JSONObject objj = new JSONObject(responseBody);
			// A warningmap key means failure even if @status says ok. Otherwise only an @status of
			// "ok" sets success, and a missing @status throws JSONException.
			if (objj.has("warningmap")) {
				isupdateok = false;
			} else if ("ok".equals(objj.getString("@status"))) {
				isupdateok = true;
			} else {

				DIYDebug.out("网络响应代码" + objj.getString("@status"));
			}
		} else if (response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_FOUND) {

			isupdateok = false;
		}
		else
		{
			isupdateok = false;
		}
	}

}
