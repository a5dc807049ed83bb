/*
 * Keeps constant strings in one table: an app key, two fixed account pairs, the messages shown to
 * the user after network calls and after plan, TV, client and device operations, and page names
 * for Umeng analytics.
 */
package com.fennolor.parentsassistant.common.utils;

public class UtilString
{
	public final static String IM_APP_KEY = "IM_APP_KEY_PLACEHOLDER";
	/**
	 * Two fixed user id and password pairs, one named self and one named friend.
	 */
	public static final String userid_self = "scbc_test_001_userid";
	public static final String password_self = "PASSWORD_SELF_PLACEHOLDER";
	public static final String userid_friend = "scbc_test_002_userid";
	public static final String password_friend = "PASSWORD_FRIEND_PLACEHOLDER";
	/**
	 * return_exception and return_five hold the same text, as do return_one and return_three, so
	 * the user sees one message for either case of each pair.
	 */
	public static final String return_exception = "网络请求过程中发生异常！";
	public static final String return_four = "网络请求过程发生错误！";
	public static final String return_five = "网络请求过程中发生异常！";
	public static final String return_one = "网络响应发生错误！";
	public static final String return_three = "网络响应发生错误！";
	public static final String add_plan = "新添加计划成功";
	public static final String ok_delete = "删除计划数据成功";
	public static final String ok_update = "修改计划状态成功";

	public static final String tv_update_ok = "修改电视状态成功！";
	public static final String updateclient = "用户信息修改成功!";
	public static final String updateclienterror = "用户信息修改失败,请重新点击保存!";

	/**
	 * release_devicebind, release_error and rename_devicebind_error begin with a space, and that
	 * space is part of the text shown.
	 */
	public static final String release_devicebind = " 解除设备绑定成功!";
	public static final String release_error = " 解除设备绑定失败!";

	public static final String rename_devicebind = "重命名设备成功!";
	public static final String rename_devicebind_error = " 重命名设备失败!";

	public static final String ok_editplanupdate = "编辑计划成功";

	public static final String tv_update_one = "修改电视状态失败！";

	/**
	 * 友盟
	 */
	public static final String weclomeMainActivity_umeng = "首页";
	/**
	 * These values are page names passed to MobclickAgent.onPageStart and onPageEnd.
	 * BasicAboutOurActivity and UserDealActivity use basicAboutOur_umeng and userdeal_umeng, so
	 * editing a value changes the name under which that page's time is reported.
	 */
	public static final String homeFragment_umeng = "主页fragment";
	public static final String deviceManage_umeng = "设备管理";
	public static final String homeActivity_umeng = "主页Activity";
	public static final String setting_umeng = "设置界面";
	public static final String update_umeng = "修改您的名称页面";
	public static final String help_umeng = "帮助页面";
	public static final String basicAboutOur_umeng = "关于我们";
	public static final String photo_umeng = "用户反馈拍照页面";
	public static final String morephoto_umeng = "多相片选择";
	public static final String testpic_umeng = "相片分类页面";
	public static final String captureActivity_umeng = "二维码扫描页面";
	public static final String addHomeFragment_umeng = "新增计划页面";
	public static final String accountInformation_umeng = "修改个人信息";
	public static final String userdeal_umeng = "用户协议";
	public static final String repeat_umeng = "时间是否重复页面";
	public static final String feedback_umeng = "用户反馈页面";

	/**
	 * Page names for the two gesture-lock screens; the About and agreement screens open the unlock
	 * screen on return from the background.
	 */
	public static final String createGesture_umeng = "手势密码输入页面";
	public static final String unlockGesture_umeng = "手势解锁页面";
}
