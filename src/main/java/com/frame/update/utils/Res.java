/*
 * Looks up a resource's integer ID by its name and type in the calling app's own package at run
 * time, so code can find resources without compile-time R constants. Each typed helper forwards to
 * getResID with a fixed type string, and warnIfUndefined logs an error when the lookup finds
 * nothing.
 */
package com.frame.update.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

/**
 * <p>
 * Title: 获取资源辅助类
 * </p>
 */
public final class Res {
	private Res() {
	}

	public static int id(Context context, String name) {
		return getResID(context, name, "id");
	}

	public static int string(Context context, String name) {
		return getResID(context, name, "string");
	}

	public static int color(Context context, String name) {
		return getResID(context, name, "color");
	}

	public static int drawable(Context context, String name) {
		return getResID(context, name, "drawable");
	}

	public static int layout(Context context, String name) {
		return getResID(context, name, "layout");
	}

	public static int dimen(Context context, String name) {
		return getResID(context, name, "dimen");
	}

	public static int style(Context context, String name) {
		return getResID(context, name, "style");
	}

	/**
	 * 获取资源ID
	 * 
	 * @param name
	 * 资源名称
	 * @param type
	 * 资源类型
	 */
	private static int getResID(Context context, String name, String type) {
		Resources res = context.getResources();
		String pkgName = context.getPackageName();
		// getIdentifier returns 0 when no resource of that name and type exists in pkgName. That 0
		// is logged and then returned unchanged, so callers must check for 0 before passing the ID
		// to any view or resource API.
		return warnIfUndefined(name, type, res.getIdentifier(name, type, pkgName));
	}

	private static int warnIfUndefined(String name, String type, int id) {
		if (id == 0) {
			Log.e("SCBCAutoUpdateSDK", "resource " + name + ", type " + type + ", undefined.");
		}
		return id;
	}
}
