/*
 * String helpers for image URLs and paths. They cut a file name after the last slash or an
 * extension at a dot, add big, small or middle prefixes to form local names, and test whether a
 * URL contains Setting.hostUrl. Two methods check whether a file exists on disk.
 */
package com.misano;

import java.io.File;

public class InitImage {

	/**
	 * 从url中获取文件名称
	 * 
	 * @param imageUrl
	 *            图片url
	 * @return 返回文件名称，url为null时返回null
	 */
	public static String getFileNameFromURL(String imageUrl) {
		String fileName = null;
		if (imageUrl != null) {
			int index = imageUrl.lastIndexOf("/");
			// With no slash, lastIndexOf gives -1, so index + 1 is 0 and the whole string is
			// returned. For a/b/c.png the result is c.png.
			fileName = imageUrl.substring(index + 1, imageUrl.length());
		}
		return fileName;
	}

	/**
	 * 获取本地文件头像 大图
	 * 
	 * @param imageUrl
	 *            图片url
	 * @return big_1_class_small.png
	 */
	public static String getBigFileNameFromURL(String imageUrl) {
		String fileName = null;
		// Unlike getFileNameFromURL there is no null check here, so a null URL throws
		// NullPointerException. For h/x/1.png the result is big_1.png.
		int index = imageUrl.lastIndexOf("/");
		fileName = "big_" + imageUrl.substring(index + 1, imageUrl.length());
		return fileName;
	}

	/**
	 * 获取本地文件头像 小图
	 * 
	 * @param imageUrl
	 *            图片url
	 * @return small_1_class_small.png
	 */
	public static String getSmallFileNameFromURL(String imageUrl) {
		String fileName = null;
		int index = imageUrl.lastIndexOf("/");
		fileName = "small_" + imageUrl.substring(index + 1, imageUrl.length());
		return fileName;
	}

	/**
	 * 获取本地文件头像 中图
	 * 
	 * @param imageUrl
	 *            图片url
	 * @return middle_109455334522399993196.jpeg
	 */
	public static String getMiddleFileNameFromURL(String imageUrl) {
		String fileName = null;
		int index = imageUrl.lastIndexOf("/");
		fileName = "middle_" + imageUrl.substring(index + 1, imageUrl.length());
		return fileName;
	}

	/**
	 * 获取图片后缀
	 * 
	 * @param imageUrl
	 *            img/103909186085386763.jpeg
	 * @return .jpeg
	 */
	public static String getFileTypeFromURL(String imageUrl) {
		String fileName = null;
		int index = imageUrl.lastIndexOf(".");
		// Keeps everything from the last dot to the end, dot included, so img/1.jpeg gives .jpeg.
		// With no dot the index is -1 and substring throws.
		fileName = imageUrl.substring(index, imageUrl.length());
		return fileName;
	}

	/**
	 * 获取图片格式
	 * 
	 * @param formatCode
	 * @return png、bmp、jpg、gif 之一，否则为null
	 */
	public static String getFileType(String formatCode) {
		String type = null;
		if (formatCode != null && formatCode.length() > 0 && formatCode.indexOf(".") != -1) {
			// 46 is the character code of '.', so this cuts at the first dot. a.png leaves png and
			// returns "png". a.b.png leaves b.png, which matches none of the four types and gives
			// null.
			int index = formatCode.indexOf(46);
			formatCode = formatCode.substring(index + 1);
			if ("png".equals(formatCode)) {
				type = "png";
			} else if ("bmp".equals(formatCode)) {
				type = "bmp";
			} else if ("jpg".equals(formatCode)) {
				type = "jpg";
			} else if ("gif".equals(formatCode)) {
				type = "gif";
			}
		}

		return type;
	}

	/**
	 * 获取图片后缀
	 * 
	 * @param formatCode
	 * @return .jpg
	 */
	public static String getFileTypeCode(String formatCode) {
		String ObjectCode = "";
		// objectIsNull is true only for a non-empty string, so empty or null input returns the
		// empty string.
		if (ObjectIsNull.objectIsNull(formatCode)) {
			ObjectCode = getFileNameFromURL(formatCode);
			// Uses the first dot of the file name, not the last, so x/1.tar.gz gives .tar.gz. A
			// name with no dot makes substring(-1) throw.
			int index = ObjectCode.indexOf(46);
			ObjectCode = ObjectCode.substring(index);
		}
		return ObjectCode;
	}

	/**
	 * 获取图片格式jpg
	 * 
	 * @param formatCode
	 * @return
	 */
	public static String getFileTypeFileCode(String formatCode) {
		String ObjectCode = "";
		ObjectCode = getFileNameFromURL(formatCode);
		int index = ObjectCode.indexOf(46);
		// Like getFileTypeCode but without the dot and without the emptiness check. x/1.jpg gives
		// jpg. With no dot, index + 1 is 0 and the whole name is returned.
		ObjectCode = ObjectCode.substring(index + 1);
		return ObjectCode;
	}

	/**
	 * 判断是否是本系统图片
	 * 
	 * @param formatCode
	 * @return true 代表是本系统图片
	 */
	public static boolean getFileCode(String formatCode) {
		boolean falg = false;
		// Matches hostUrl anywhere in the string, not only as a prefix.
		if (formatCode.indexOf(Setting.hostUrl) != -1) {
			falg = true;
		}
		return falg;
	}

	/**
	 * 判断小图像是否存在
	 * 
	 * @param FilePaths
	 * @return true 存在
	 */

	public static boolean isExist(String FilePaths) {
		boolean falg = false;
		// Same directory and suffix as Setting.pictureDirectory_manage_userInfo and
		// Setting.pictureName, written out literally here.
		String path = "/sdcard/istudy/mic_manage/picture/userInfo/" + FilePaths + "_user_small.jpg";
		File uploadFile = new File(path);
		if (uploadFile.exists()) {
			falg = true;
		}

		return falg;
	}

	/**
	 * 判断指定文件是否存在
	 * 
	 * @param FilePaths 文件存在路径
	 * @return true 存在
	 */

	public static boolean isExistFile(String FilePaths) {

		boolean falg = false;

		File uploadFile = new File(FilePaths);

		if (uploadFile.exists()) {

			falg = true;

		}

		return falg;

	}
}
