/*
 * Appends a four-digit counter, wrapping every 10000 calls, to a millisecond timestamp; the shared
 * atomic counter keeps names made within one millisecond apart, e.g. ...0007 then ...0008.
 */
package com.misano;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成不重复的序列号（时间戳 + 自增序号），用作上传文件名
 */
public class SequenceUUID {
	private static final AtomicInteger COUNTER = new AtomicInteger();

	public static String getSequence() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.US).format(new Date());
		return time + String.format(Locale.US, "%04d", COUNTER.getAndIncrement() % 10000);
	}
}
