/*
 * Appends each map entry as key=value to a URL, starting with '?' or with '&' when the URL already
 * has a query, without encoding; e.g. "a?x=1" with {y: 2} gives "a?x=1&y=2".
 */
package com.fennolor.parentsassistant.common.net;

import java.util.Map;

/**
 * 拼接带参数的请求地址（用于日志输出）
 */
public class AssemblyUrl {
	public static String assemblyUrl(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		String sep = url.contains("?") ? "&" : "?";
		for (Map.Entry<String, String> entry : params.entrySet()) {
			sb.append(sep).append(entry.getKey()).append("=").append(entry.getValue());
			sep = "&";
		}
		return sb.toString();
	}
}
