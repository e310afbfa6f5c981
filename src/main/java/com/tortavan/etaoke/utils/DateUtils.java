/*
 * Formats millisecond times as text and counts calendar days between two dates. The day count maps
 * each date's local year, month and day onto UTC midnight, so the answer depends only on the
 * calendar date and never on the time of day.
 */
package com.tortavan.etaoke.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public final class DateUtils {

	private DateUtils() {
	}

	/**
	 * 毫秒时间 → "yyyy-MM-dd HH:mm:ss"
	 */
	public static String formatOrderTime(long millis) {
		// A new SimpleDateFormat is made on each call because the class is not thread-safe; it
		// uses the default time zone and locale.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * 毫秒时间 → "MM-dd HH:mm"（收款列表）
	 */
	public static String getTimeStringByLong(long millis) {
		return new SimpleDateFormat("MM-dd HH:mm").format(new Date(millis));
	}

	/**
	 * 从 d1 到 d2 相隔的自然日数：同一天为 0，d2 在后为正，在前为负
	 */
	public static long getIntervalDays(Date d1, Date d2) {
		// Example: from 23:59 on one day to 00:01 on the next gives 1, although only two minutes
		// pass.
		return dayNumber(d2) - dayNumber(d1);
	}

	/** 本地日历日的序号（按 UTC 零点计，避开夏令时的 23/25 小时） */
	private static long dayNumber(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Rebuilding the local date at UTC midnight makes every day exactly 86,400,000 ms long, so
		// the division at the end gives a whole day index.
		Calendar utc = Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
		utc.clear();
		utc.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / (24L * 60 * 60 * 1000);
	}
}
