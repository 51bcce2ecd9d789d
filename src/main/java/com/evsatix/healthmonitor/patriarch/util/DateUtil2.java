/*
 * Static helpers that parse and format yyyy-MM-dd through a fresh non-lenient SimpleDateFormat on
 * each call, and shift dates with Calendar.
 */
package com.evsatix.healthmonitor.patriarch.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Dates as yyyy-MM-dd text, the form the screens and the province platform use.
 */
public class DateUtil2 {

    /**
     * A new format is made each time, since SimpleDateFormat keeps state while it parses.
     * Non-lenient parsing rejects impossible values such as month 13 instead of rolling them over.
     */
    private static SimpleDateFormat dayFormat() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        return format;
    }

    private static String shift(Date date, int field, int amount) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries over month and year ends, and for months it clamps the day: adding
        // one month to day 31 gives the last day of a shorter month.
        calendar.add(field, amount);
        return dayFormat().format(calendar.getTime());
    }

    public static String addDays(Date date, int days) {
        return shift(date, Calendar.DAY_OF_MONTH, days);
    }

    /**
     * null when the text is no date.
     */
    public static String addDays(String date, int days) {
        try {
            return addDays(dayFormat().parse(date), days);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String addMonths(Date date, int months) {
        return shift(date, Calendar.MONTH, months);
    }

    /**
     * Days from begin to end (0 for the same day), -1 when either text is no date.
     */
    public static long daysBetween(String begin, String end) {
        try {
            // Divides the milliseconds by a day's 86400000. Rounding absorbs a 23- or 25-hour day
            // across a daylight-saving change, so 23 hours still counts as 1. The result is
            // negative when end comes before begin.
            return Math.round((dayFormat().parse(end).getTime() - dayFormat().parse(begin).getTime()) / 86400000d);
        } catch (ParseException e) {
            return -1;
        }
    }

    /**
     * 0 for Sunday to 6 for Saturday, -1 when the text is no date.
     */
    public static int getWeekdayOfDate(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dayFormat().parse(date));
            // DAY_OF_WEEK is 1 for Sunday, hence the minus 1.
            return calendar.get(Calendar.DAY_OF_WEEK) - 1;
        } catch (ParseException e) {
            return -1;
        }
    }

    public static String getLastRefreshTime() {
        // Uses the device clock and the default time zone.
        return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date());
    }
}
