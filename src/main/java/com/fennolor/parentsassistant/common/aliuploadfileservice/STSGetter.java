/*
 * Credential provider that fetches temporary access keys for the OSS client with a plain HTTP GET
 * to a configurable token service and builds a federation token from the JSON reply. Non-200
 * statuses, network errors and missing JSON fields all surface as a ClientException. The request
 * runs on whatever thread the SDK calls from.
 */
package com.fennolor.parentsassistant.common.aliuploadfileservice;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * 从应用服务器的 STS 服务（AliTokenService/getToken）取临时授权，供 OSSClient 签名上传
 */
@SuppressWarnings("deprecation")
public class STSGetter extends OSSFederationCredentialProvider {

	/** 未指定时使用的 STS 服务地址 */
	private static final String DEFAULT_STS_SERVER = "http://sts.example:9001/AliTokenService/getToken";

	private String stsServer;
	private Context context;

	public STSGetter(Context context) {
		this(DEFAULT_STS_SERVER, context);
	}

	public STSGetter(String stsServer, Context context) {
		this.stsServer = stsServer;
		this.context = context;
	}

	/**
	 * SDK 在令牌过期前会再次调用；任何失败都以 ClientException 交给上传的 onFailure
	 */
	@Override
	public OSSFederationToken getFederationToken() throws ClientException {
		DIYDebug.out("获取STSToken=" + stsServer);
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(new HttpGet(stsServer));
			// Only status 200 is accepted; the ClientException thrown here is rethrown unchanged
			// by the first catch rather than being wrapped again.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw new ClientException("STS服务响应代码:" + httpResponse.getStatusLine().getStatusCode());
			}
			String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			DIYDebug.out("STSToken=" + result);
			JSONObject json = new JSONObject(result);
			// getString throws when a key is missing, and the generic catch turns that into the
			// wrapped failure exception, so all four fields are required.
			String ak = json.getString("AccessKeyId");
			String sk = json.getString("AccessKeySecret");
			String token = json.getString("SecurityToken");
			String expiration = json.getString("Expiration");
			return new OSSFederationToken(ak, sk, token, expiration);
		} catch (ClientException e) {
			throw e;
		} catch (Exception e) {
			throw new ClientException("获取STSToken失败", e);
		}
	}
}
