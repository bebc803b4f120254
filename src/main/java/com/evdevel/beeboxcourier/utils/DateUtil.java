package com.evdevel.beeboxcourier.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Date helpers. Dates go as "yyyy-MM-dd" text (the month may be unpadded).
 */
public class DateUtil {
	private static final long DAY = 24L * 60 * 60 * 1000;

	/**
	 * The current time, e.g. "2020-03-05 14:07:09".
	 */
	public static String getNowTime() {
		// A new SimpleDateFormat is made on each call, since the class is not thread-safe.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/**
	 * Days from start to end; 0 or less when end is not after start.
	 */
	public static int daysBetween(String start, String end) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		// In UTC every day is exactly 24 hours long, so a daylight-saving change between the two
		// dates cannot leave the span an hour short and lose a day when truncated.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		long startMillis = format.parse(start).getTime();
		long endMillis = format.parse(end).getTime();
		// E.g. 2016-01-15 to 2016-01-18 gives 3. The cast truncates toward zero.
		return (int) ((endMillis - startMillis) / DAY);
	}

	/**
	 * The date the given number of days from today, "yyyy-MM-dd".
	 */
	public static String getBackwardDate(int days) {
		Calendar calendar = Calendar.getInstance();
		// add carries over month and year ends, e.g. -1 on 1 March gives the last day of February.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * Now plus the given number of days, in milliseconds.
	 */
	public static long getBackwardMillis(int days) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTimeInMillis();
	}

	/**
	 * "2016-01-15" becomes "2016年01月15日"; text that is no date comes back unchanged.
	 */
	public static String parseToChineseFormat(String date) {
		try {
			// The default lenient parse accepts "2016-1-5" and rolls fields that are out of range,
			// so "2016-02-30" becomes 2016年03月01日.
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date);
			return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINA).format(d);
		} catch (Exception e) {
			return date;
		}
	}

	/**
	 * Milliseconds as "yyyy-MM-dd".
	 */
	public static String parseToDate(Long millis) {
		return parseToString(millis, "yyyy-MM-dd");
	}

	/**
	 * Null when the text does not match the pattern.
	 */
	public static Date parseToDate(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(date);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Milliseconds of the text, 0 when it does not match the pattern.
	 */
	public static long parseToDateLong(String date, String pattern) {
		Date d = parseToDate(date, pattern);
		return d == null ? 0 : d.getTime();
	}

	public static String parseToString(Long millis, String pattern) {
		// A null value gives "", not the epoch.
		if (millis == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
	}
}
