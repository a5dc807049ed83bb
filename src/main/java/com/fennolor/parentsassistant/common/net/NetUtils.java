/*
 * Two static helpers: a connectivity check on the active network and a blocking form POST that
 * turns every outcome into a small integer code instead of throwing. The POST sets connect and
 * read timeouts, sends the map as a UTF-8 URL-encoded form, logs the full URL, and classifies the
 * JSON reply by its "@status" field and a "warningmap" entry.
 */
package com.fennolor.parentsassistant.common.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 网络状态检测与表单提交
 */
@SuppressWarnings("deprecation")
public class NetUtils {

	/**
	 * 判断当前是否有可用网络
	 */
	public static boolean GetNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager and no active network both count as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 以表单方式提交到 ip + path
	 *
	 * @return 2 成功；1 服务器拒绝；10 电视不存在；3 响应码不是200；4 请求无法发出；5 其他异常
	 */
	public static int sendPostHTTPClient(String path, Map<String, String> params, String ip) {
		// Runs on the calling thread; Android rejects network access on the main thread, so
		// callers must use a background thread.
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), URL_HOST_PROPERTIES.REQUEST_TIMEOUT);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), URL_HOST_PROPERTIES.SO_TIMEOUT);
			HttpPost httpPost = new HttpPost(ip + path);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			for (Map.Entry<String, String> entry : params.entrySet()) {
				pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
			}
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			DIYDebug.out("请求URL:" + AssemblyUrl.assemblyUrl(ip + path, params));
			HttpResponse httpResponse;
			try {
				httpResponse = httpClient.execute(httpPost);
			} catch (IOException e) {
				e.printStackTrace();
				// Only IOExceptions from execute give 4; failures while building the request or
				// parsing the reply reach the outer catch and give 5, e.g. a 200 reply whose body
				// is not JSON.
				return 4;
			}
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				return 3;
			}
			JSONObject obj = new JSONObject(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
			if ("ok".equals(obj.optString("@status"))) {
				return 2;
			}
			JSONObject warning = obj.optJSONObject("warningmap");
			// A warning keyed tv_device_id gives 10 ahead of the generic 1; any other status that
			// is not "ok", including a missing one, gives 1.
			if (warning != null && warning.has("tv_device_id")) {
				return 10;
			}
			return 1;
		} catch (Exception e) {
			e.printStackTrace();
			return 5;
		}
	}
}
