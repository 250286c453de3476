package com.p244860950.myapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times ("yyyy-MM-dd HH:mm:ss") shown relative to now. Text that is not such a time is
 * returned as it is.
 */
public class UpdateTimeUtil {

	/** Circle posts and comments: 刚刚, n分钟前, n小时前 (today), 昨天 HH:mm, MM-dd HH:mm, yyyy-MM-dd. */
	public static String formatCircleTime(String time) {
		Date date = parse(time);
		if (date == null) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		int days = daysAgo(date);
		if (days == 0 && minutes < 1) {
			return "刚刚";
		} else if (days == 0 && minutes < 60) {
			return minutes + "分钟前";
		} else if (days == 0) {
			return minutes / 60 + "小时前";
		}
		return format(date, days, "昨天 HH:mm", "MM-dd HH:mm");
	}

	/** Notices: HH:mm today, 昨天 HH:mm, MM-dd HH:mm this year, yyyy-MM-dd. */
	public static String formatAttentionTime(String time) {
		Date date = parse(time);
		return date == null ? time : format(date, daysAgo(date), "昨天 HH:mm", "MM-dd HH:mm");
	}

	/** Conversation list: HH:mm today, 昨天, MM-dd this year, yyyy-MM-dd. */
	public static String formatMsgListTime(String time) {
		Date date = parse(time);
		return date == null ? time : format(date, daysAgo(date), "昨天", "MM-dd");
	}

	private static String format(Date date, int days, String yesterday, String thisYear) {
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		String pattern = days <= 0 ? "HH:mm" : days == 1 ? yesterday
				: then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR) ? thisYear : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** Calendar days between the date and today (0 today, 1 yesterday). */
	private static int daysAgo(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		int days = 0;
		while (day.get(Calendar.YEAR) < today.get(Calendar.YEAR) || day.get(Calendar.DAY_OF_YEAR) < today.get(Calendar.DAY_OF_YEAR)
				&& day.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
			day.add(Calendar.DAY_OF_YEAR, 1);
			if (++days > 1) {
				break;
			}
		}
		return days;
	}

	private static Date parse(String time) {
		try {
			return time == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}
}
