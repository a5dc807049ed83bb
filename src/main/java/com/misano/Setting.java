/*
 * Holds app-wide constants: local storage directories and file names, the server base hostUrl, and
 * endpoint URLs formed by appending servlet paths to it when the class initialises. Most fields
 * are static final. Several endpoint strings and pictureHost are plain static fields, so other
 * code can replace them at run time, and every reader then sees the new value. uploadPhoto builds
 * one URL with query parameters.
 */
package com.misano;

public class Setting {

	/**
	 * Directory paths end in a slash so callers can append a file name directly.
	 */
	public static final String dowloadfilePath ="/sdcard/";
	
	public static final String filePath ="/sdcard/istudy/temp/";
	
	public static final String smsFilePath ="/sdcard/istudy/sms/";
	/**
	 * Kept apart from filePath; the full temp image path is filePath + filePathName.
	 */
	public static final String filePathName ="temp.jpg";
	
	public static final String videoFileName ="temp.3pg";
	
	
	
	/**
	 * Suffix added to a user identifier to name a small picture in
	 * pictureDirectory_manage_userInfo. InitImage.isExist builds the same name.
	 */
	public static final String pictureName ="_user_small.jpg";
	
	public static final String imageFileNameFormatCode =".jpg";
	
	public static final String videoFileNameFormatCode =".3pg";
	
	/*语音录制的文件位置*/
	public static final String voiceFilePath="/mnt/sdcard/istudy/voice/";
	
	
	public static final String  schoolSongdirectory="/sdcard/istudy/mic_portal/schoolSong/";
	
	
	public static final String pictureDirectory="/sdcard/istudy/mic_portal/new_picture/";
	
	public static final String pictureDirectory_manage_reply="/sdcard/istudy/mic_manage/picture/reply/";
	
	public static final String pictureDirectory_manage_smsInfo="/sdcard/istudy/mic_manage/picture/smsInfo/";
	
	public static final String pictureDirectory_manage_userInfo="/sdcard/istudy/mic_manage/picture/userInfo/";
	
	
	
	/*图片路径*/
	public static final String picturelearns="/sdcard/istudy/learns/";
	
	/*头像接口  tomcat路径  */
	public static final String hostUrl = "http://www.app-host.example/app"; 
	
	/*头像路径  */
	public static String pictureHost; 
	

	/*头像接口  照片路径  */
	public static final String photoUrl = "http://app.app-host.example";
	
	/*头像接口  照片上传路径   */
	public static final String uploadPhoto = hostUrl+"/eupload/euploadfileMobile.do";
	

	


	/*定义推送所需的key*/
	public static final String SYSCONTACT="SYSCONTACT";
	

	
	

	
	
	/**
	 * Each endpoint is hostUrl plus a path, concatenated once when the class initialises.
	 */
	public static final String CITYINFOMOBILE = hostUrl+"/areaInfo/cityinfoMobile.do";  // 城市名称
	
	public static final String Submitcomments = hostUrl+ "/complaiSuggest/complaisuggestMobile.do";	// 意见反馈提交
	
	

	public static final String UPDATEUSERCITY = hostUrl+"/baseInfo/updateUserCity.do";	//更新用户所属城市
	
	/**
	 * Not final, unlike the constants above, so an assignment elsewhere changes it for all
	 * readers.
	 */
	public static  String getAct = hostUrl+"/configurator/getAct.do";	//其他：关联参数信息查询
	
	
	public static  String advSearchMobile = hostUrl+"/advSearchMobile.do";	//获取搜索接口   
	public static  String indexMobile=hostUrl+"/indexMobile.do";  	//广告接口
	

	public static  String publisharticleMobile = hostUrl+"/cms/publisharticleMobile.do";		//知识学习
	public static  String financeproductMobile = hostUrl+"/finance/financeproductMobile.do";	// 金融产品
	public static  String decorationcompanyMobile = hostUrl+"/decorationCompany/decorationcompanyMobile.do";	// 装饰公司
	public static  String pricepackageMobile = hostUrl+ "/pricepackage/pricepackageMobile.do";	// 报价套餐
	public static  String designcaseMobile = hostUrl+"/designCase/designcaseMobile.do";		//			设计案例

	/**
	 * Same path as publisharticleMobile but a separate field, so reassigning one leaves the other
	 * as it was.
	 */
	public static  String serviceItem=  hostUrl+"/cms/publisharticleMobile.do";
	
	
	
	public static  String  replyUrl= hostUrl+"/events/replyinfoMobile.do";//回复事件
	
	public static  String  favoritesUrl= hostUrl+"/events/eventdynaMobile.do";//收藏本人的订单
	
	

	public static  String  modifyPassWord= hostUrl+"/baseInfo/changePasswordPad.do";//修改密码
	
	public static final String  checkSelectedCaseList= hostUrl+"/orderTemp/ordercompanyMobile.do";//已选择案例
	
	

	/*结算*/
	public static  String  surePay= hostUrl+"/decorationrate/decorationrateMobile.do";
	
	public static final String SMSSENDKEY="==SMSSENDKEY===9126==";
	
	public static final String SENDLLOCALKEY="SENDLLOCALKEY";
	
	public static final String SENDLLOCAL="===local===";
	
	public static final String UPDATEUSERPHONE = hostUrl+"/baseInfo/updateUserPhone.do";	//更新用户手机号码



	/**
	 * Writes the host inline instead of using hostUrl. It ends in codetypeId= so that callers
	 * append the type ID.
	 */
	public static final  String code_service_path="http://www.app-host.example/app/codesLook/codeintMobile.do?mAction=viewList&codetypeId=";
	

	
	
	/** 图片上传地址 */
	public static final String uploadImages = hostUrl+"/entityImages/entityimagesMobile.do";
	
	public static final String BASEINFO = hostUrl + "/baseInfo/keyValue.do";

	public static final String ANDORIDAPPMOBILE = hostUrl + "/andoridApp/andoridappMobile.do";
	
	public static String uploadPhoto(String appid,String userid,String signature) {
		
		// The three arguments are inserted as given, with no URL encoding, so callers must pass
		// query-safe values. A null argument becomes the text null.
		return hostUrl + "/api/service/upload-photo?appid="+appid+"&userid="+userid+"&signature="+signature;
	} 
}
