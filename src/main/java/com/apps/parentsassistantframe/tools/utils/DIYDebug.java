package com.apps.parentsassistantframe.tools.utils;

import android.util.Log;

/**
 * Logcat 打印输出
 *
 */
public class DIYDebug {
	public static boolean isDebug = false;
	public static String TAG = "PA";

	private static String[] unDoStrings = {"createDir"};

	/**
	 * Logcat 输出方法(INFO)
	 *
	 * @param msg 打印内容
	 */
	public static void out(String msg) {
		if (isDebug) {
			if (null == msg) {
				Log.i(TAG, "Debug reach");
			} else {
				boolean isDo = false;
				for (String unDoS: unDoStrings) {
					if(msg.equalsIgnoreCase(unDoS)){
						isDo = true;
						break;
					}
				}
				if(!isDo){
					Log.i(TAG, msg);
				}
			}
		}
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param tag TAG
	 * @param msg 打印内容
	 */
	public static void out(String tag, String msg) {
		if (isDebug) {
			if (null == msg) {
				Log.i(tag, "Debug reach");
			} else {
				Log.i(tag, msg);
			}
		}
	}

	public static void v(String tag, String msg) {
		if (isDebug) {
			if (null == msg) {
				Log.v(tag, "Debug reach");
			} else {
				Log.v(tag, msg);
			}
		}
	}

	public static void i(String tag, String msg) {

		if (isDebug) {
			if (null == msg) {
				Log.i(tag, "Debug reach");
			} else {
				Log.i(tag, msg);
			}
		}
	}

	public static void d(String tag, String msg) {

		if (isDebug) {
			if (null == msg) {
				Log.d(tag, "Debug reach");
			} else {
				Log.d(tag, msg);
			}
		}
	}

	public static void w(String tag, String msg) {

		if (isDebug) {
			if (null == msg) {
				Log.w(tag, "Debug reach");
			} else {
				Log.w(tag, msg);
			}
		}
	}

	public static void e(String tag, String msg) {

		if (isDebug) {
			if (null == msg) {
				Log.e(tag, "Debug reach");
			} else {
				Log.e(tag, msg);
			}
		}
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param tag TAG
	 * @param msg 打印内容
	 */
	public static void out(String tag, int msg) {

		out(tag, String.valueOf(msg));
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param tag TAG
	 * @param msg 打印内容
	 */
	public static void out(String tag, float msg) {
		out(tag, String.valueOf(msg));
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param tag TAG
	 * @param msg 打印内容
	 */
	public static void out(String tag, Object msg) {

		if (null == msg) {
			out(tag, (String) null);
		} else {
			out(tag, msg.toString());
		}
	}

	// -----------------------------------------------------------------

	/**
	 * Logcat 输出方法
	 *
	 * @param msg 打印内容
	 */
	public static void out(int msg) {

		out(String.valueOf(msg));
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param msg 打印内容
	 */
	public static void out(float msg) {
		out(String.valueOf(msg));
	}

	/**
	 * Logcat 输出方法
	 *
	 * @param msg 打印内容
	 */
	public static void out(Object msg) {

		if (null == msg) {
			out(null);
		} else {
			out(msg.toString());
		}
	}
	// -----------------------------------------------------------------

	/**
	 * Logcat 输出方法
	 */
	public static void out() {
		out(null);
	}

}
