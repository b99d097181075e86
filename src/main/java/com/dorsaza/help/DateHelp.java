/*
 * Date and text helpers for display. They normalize server timestamps, compare two timestamps,
 * build month-day axis labels counted back from a given date or from today, and put a temperature
 * range high first. Date parse failures give a neutral result (0 or an empty string) rather than
 * an exception.
 */
package com.dorsaza.help;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateHelp {

	private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 发布时间：服务端时间"yyyy-MM-ddTHH:mm:ss"转为"yyyy-MM-dd HH:mm:ss"
	 *
	 * @return 转换后的时间，null返回""
	 */
	public static String fabuTime(String time) {
		if (time == null) {
			return "";
		}
		String t = time.replace("T", " ");
		// 去掉毫秒、时区等多余部分
		if (t.length() > TIME_FORMAT.length()) {
			// The text is cut to 19 characters, the length of the pattern. This drops any
			// fractional seconds or zone suffix that follows the seconds field.
			t = t.substring(0, TIME_FORMAT.length());
		}
		return t;
	}

	/**
	 * 比较两个"yyyy-MM-dd HH:mm:ss"格式的时间
	 *
	 * @return time1早于time2返回-1，晚于返回1，相同或无法比较返回0
	 */
	public static int CompareTime(String time1, String time2) {
		if (time1 == null || time2 == null) {
			return 0;
		}
		// A fresh formatter per call avoids sharing SimpleDateFormat across threads, since that
		// class is not thread-safe.
		SimpleDateFormat format = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA);
		try {
			Date d1 = format.parse(time1);
			Date d2 = format.parse(time2);
			// Signum keeps the result to -1, 0 or 1.
			return Integer.signum(d1.compareTo(d2));
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * 日期date（"yyyy-MM-dd"）往前day天的日期，作坐标轴标签（"MM-dd"）
	 */
	public static String getDateByDay(int day, String date) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
		} catch (ParseException e) {
			return "";
		}
		// Steps back day days, letting Calendar roll over month and year boundaries. For example,
		// three days before the 2nd of a month gives a label in the previous month. A negative day
		// moves forward.
		calendar.add(Calendar.DAY_OF_MONTH, -day);
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 今天往前day天的日期（"MM-dd"）
	 */
	public static String getDateByDay(int day) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -day);
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(calendar.getTime());
	}

	/**
	 * 天气温度：如"18℃~29℃"统一为高温在前"29℃~18℃"
	 */
	public static String getWeaterTemp(String temp) {
		String[] t = temp.split("~");
		if (t.length == 2) {
			try {
				int a = Integer.parseInt(t[0].replace("℃", "").trim());
				int b = Integer.parseInt(t[1].replace("℃", "").trim());
				// A low-first range such as 18~29 becomes 29℃~18℃. Text without exactly one "~",
				// or with a non-numeric side, is returned unchanged.
				if (a < b) {
					return b + "℃~" + a + "℃";
				}
				return a + "℃~" + b + "℃";
			} catch (NumberFormatException e) {
			}
		}
		return temp;
	}
}
