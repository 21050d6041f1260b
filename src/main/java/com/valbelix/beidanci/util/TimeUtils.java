package com.valbelix.beidanci.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Clock and date text in the default locale and time zone.
 */
public class TimeUtils {
	private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	public static long now() {
		return System.currentTimeMillis();
	}

	public static String format(String pattern, long millis) {
		// A new SimpleDateFormat per call, since one instance must not be shared between threads.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * The day key of a record, e.g. "2014-03-07"; the same for every moment of one local day.
	 */
	public static String formatDate(long millis) {
		return format("yyyy-MM-dd", millis);
	}

	public static boolean isSameDay(long a, long b) {
		// Compares local calendar days, so 23:59 and 00:01 of the next day differ.
		return formatDate(a).equals(formatDate(b));
	}

	/**
	 * The Chinese weekday, e.g. "星期三".
	 */
	public static String formatWeekday(Context context, long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus 1 indexes WEEKDAYS from
		// Sunday.
		return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}
}
