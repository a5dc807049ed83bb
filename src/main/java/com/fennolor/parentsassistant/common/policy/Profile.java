/*
 * Holds one mutable static string: two tabs, a dash, then two tabs.
 */
package com.fennolor.parentsassistant.common.policy;

public class Profile
{
	/**
	 * 时间显示时使用的分隔符
	 */
	public static String TIMESTAMP = "\t\t-\t\t";
}
