/*
 * Builds two date pickers in code (no layout file), both limited by the same smallest and biggest
 * dates and both starting on the default date, inside a scrolling column with a confirm button.
 * Dates pass from the constructor's strings through parse() into millis, picker() clamps them into
 * range, and format() turns the chosen day back into a zero-padded string. The confirm click reads
 * whatever listener is set at that moment, so setOnDateSelectFinished may be called after
 * construction.
 */
package com.p244860950.myapp.date;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.p244860950.yqz.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dialog picking a date range: a begin and an end date, both kept between the smallest and
 * biggest allowed dates ("yyyy-M-d"; an overflowing day such as the 33rd rolls into the next
 * month). Confirming reports "yyyy-MM-dd至yyyy-MM-dd" (earlier date first) and closes the dialog.
 */
public class DoubleDateSelectDialog extends Dialog {

    /**
     * Receives the finished range, already ordered and formatted through the date_select_range
     * string.
     */
    public interface OnDateSelectFinished {
        void onSelectFinished(String timeRange);
    }

    private OnDateSelectFinished onDateSelectFinished;

    public DoubleDateSelectDialog(Context context, String allowedSmallestTime, String allowedBiggestTime, String defaultTime) {
        super(context, R.style.Translucent_NoTitle);
        // An unreadable or null bound falls back to the current moment, so bad input yields a
        // range ending or starting today rather than an exception.
        long min = parse(allowedSmallestTime), max = parse(allowedBiggestTime);
        final DatePicker begin = picker(context, min, max, parse(defaultTime));
        // End starts equal to begin; confirming without touching either reports a range of a
        // single day.
        final DatePicker end = picker(context, min, max, parse(defaultTime));
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(context.getResources().getColor(R.color.white));
        root.addView(label(context, R.string.date_select_begin));
        root.addView(begin);
        root.addView(label(context, R.string.date_select_end));
        root.addView(end);
        Button sure = new Button(context);
        sure.setText(R.string.date_select_sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comparing the strings orders the dates because both are zero-padded
                // "yyyy-MM-dd": month "03" sorts before "11", where unpadded "3" would sort after
                // "11".
                String a = format(begin), b = format(end);
                if (a.compareTo(b) > 0) {
                    String t = a;
                    a = b;
                    b = t;
                }
                // With no listener set, confirming only closes the dialog.
                if (onDateSelectFinished != null) {
                    onDateSelectFinished.onSelectFinished(getContext().getString(R.string.date_select_range, a, b));
                }
                dismiss();
            }
        });
        root.addView(sure);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(root);
        setContentView(scroll);
    }

    public void setOnDateSelectFinished(OnDateSelectFinished onDateSelectFinished) {
        this.onDateSelectFinished = onDateSelectFinished;
    }

    private static long parse(String date) {
        try {
            // Lenient parsing is the SimpleDateFormat default, which is what lets day 33 roll into
            // the next month.
            return new SimpleDateFormat("yyyy-M-d", Locale.CHINA).parse(date).getTime();
        } catch (ParseException | NullPointerException e) {
            // NullPointerException here comes from a null date string reaching parse.
            return System.currentTimeMillis();
        }
    }

    private static TextView label(Context context, int text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setPadding(24, 24, 24, 0);
        tv.setTextColor(context.getResources().getColor(R.color.color_grey_12));
        return tv;
    }

    private static DatePicker picker(Context context, long min, long max, long current) {
        DatePicker picker = new DatePicker(context);
        picker.setMinDate(min);
        // Keeps the maximum at least the minimum when the bounds arrive reversed, so the picker's
        // range is never inverted.
        picker.setMaxDate(Math.max(min, max));
        Calendar c = Calendar.getInstance();
        // Clamps the start date into [min, max]: with min at day 10, max at day 20 and current at
        // day 25, min(25, 20) gives 20, then max(10, 20) keeps 20.
        c.setTimeInMillis(Math.max(min, Math.min(current, max)));
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        return picker;
    }

    private static String format(DatePicker picker) {
        Calendar c = Calendar.getInstance();
        // Calendar.getInstance starts at the current time of day; only the date parts are set, and
        // the time is dropped by the "yyyy-MM-dd" pattern.
        c.set(picker.getYear(), picker.getMonth(), picker.getDayOfMonth());
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(c.getTimeInMillis()));
    }
}
