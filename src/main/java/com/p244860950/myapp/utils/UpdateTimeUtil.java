package com.p244860950.myapp.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Server times ("yyyy-MM-dd HH:mm:ss") as the lists show them, relative to now.
 */
public class UpdateTimeUtil {

    private static String format(String time, boolean relative, String yesterday, String thisYear) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time);
        } catch (ParseException | NullPointerException e) {
            return time == null ? "" : time;
        }
        long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
        Calendar then = Calendar.getInstance(), today = Calendar.getInstance();
        then.setTime(date);
        int days = today.get(Calendar.YEAR) == then.get(Calendar.YEAR) ? today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR) : -1;
        if (relative && minutes >= 0 && minutes < 1) return "刚刚";
        if (relative && minutes >= 0 && minutes < 60) return minutes + "分钟前";
        if (days == 0) return relative ? minutes / 60 + "小时前" : new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
        if (days == 1) return new SimpleDateFormat(yesterday, Locale.CHINA).format(date);
        return new SimpleDateFormat(days > 1 ? thisYear : "yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** Posts and comments: just now, minutes or hours ago, yesterday, then the date. */
    public static String formatCircleTime(String time) {
        return format(time, true, "昨天 HH:mm", "MM-dd HH:mm");
    }

    /** Notices: the time today, yesterday, then the date. */
    public static String formatAttentionTime(String time) {
        return format(time, false, "昨天 HH:mm", "MM月dd日 HH:mm");
    }

    /** Conversations: the time today, then yesterday or the day. */
    public static String formatMsgListTime(String time) {
        return format(time, false, "昨天", "MM-dd");
    }
}
