/*
 * Collects the network timeouts and the endpoint paths the app requests. Every path but deal_url
 * is relative and is joined to a server address chosen at run time.
 */
package com.fennolor.parentsassistant.common.utils;

public class URL_HOST_PROPERTIES {
	/**
	 * In milliseconds: 30 * 1000 is 30 000 ms. SO_TIMEOUT below has the same value.
	 */
	public final static int REQUEST_TIMEOUT = 30 * 1000;// 设置请求超时30秒钟
	public final static int SO_TIMEOUT = 30 * 1000;
	/**
	 * The relative paths are appended straight to the address from H.getIPManger().getBestIP(), as
	 * the About screen does with share_url.
	 */
	public static String tvlist_url="api/tvlist.json";
	public static String planlist_url = "api/planlist.json";
	public static String binding_url = "api/bindingtv.json";
	public static String createplan_url="api/createplan.json";
	public static String deleteplan_url="api/updateplan.json";
	public static String updatetv_url="api/updatetv.json";//更新电视信息
	public static String post_url="api/upload.json";//上传地址
	public static String updateclient_url="api/updateclient.json";//更新用户信息
	public static String getclientinfo_url="api/getclientinfo.json";//获取用户信息
	public static String releaseclient_rul="api/releaseClient.json";//解绑设备
	public static String feedback_rul="api/feedback.json";//用户反馈
	public static String getappinfo_url="api/getAppInfo.json";//应用信息
	public static String fqa_url="api/faq.json";//FAQ url
	/**
	 * The only absolute address here; UserDealActivity loads it into its WebView as is, without
	 * any host prefix.
	 */
	public static String deal_url = "http://homepage.example/pa_user_agreement.html";
	/**
	 * The query value is already percent-encoded, so it goes into the URL unchanged.
	 */
	public static String share_url = "api/getWeChatServiceIcon.json?wechat_service_name=%E5%89%8D%E6%B5%B7%E8%8C%82%E4%BD%B3";

}
