package com.fennolor.parentsassistant.fun.home;

import java.util.Calendar;
import java.util.List;

/**
 * 闹钟模型：计划的一个开始或结束时间点
 */
public class Alarm {

	/** Calendar.DAY_OF_WEEK 从周日(1)到周六(7)对应的计划日期标记 */
	private static final String[] DAYS = {"Sun", "Mon", "Tues", "Wed", "Thur", "Fri", "Sat"};

	/** 下一次响的时间(毫秒)：在计划的某一天的这个时刻，晚于现在；没有有效日期时为 Long.MAX_VALUE */
	public long time;
	/** true 为计划结束的时间点，false 为开始的时间点 */
	public boolean isEnd;

	/**
	 * @param hhmm  时间，如 "08:30"
	 * @param isEnd 是否是计划的结束时间
	 * @param days  计划的日期，如 Mon、Wed
	 */
	public Alarm(String hhmm, boolean isEnd, List<String> days) {
		this.isEnd = isEnd;
		String[] hm = hhmm.split(":");
		long now = System.currentTimeMillis();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(now);
		cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0].trim()));
		cal.set(Calendar.MINUTE, Integer.parseInt(hm[1].trim()));
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		time = Long.MAX_VALUE;
		// 从今天起往后找 8 天(今天的时刻已过时，下周的今天也要算上)
		for (int i = 0; i < 8; i++) {
			if (cal.getTimeInMillis() > now && days.contains(DAYS[cal.get(Calendar.DAY_OF_WEEK) - 1])) {
				time = cal.getTimeInMillis();
				break;
			}
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
}
