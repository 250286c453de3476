/*
 * Formats a date by pattern with the China locale, using a fresh formatter each call.
 */
package com.p244860950.myapp.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

	public static String generateDateString(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
