/*
 * Calendar arithmetic for 1-12 months: leap years, days per month and the weekday of the 1st.
 */
package com.evsatix.healthmonitor.patriarch.util;

import java.util.Calendar;

/**
 * Month facts for the calendar grid.
 */
public class CalendarHelper {

    public boolean isLeapYear(int year) {
        // Follows the Gregorian rule: 1900 is not a leap year, 2000 is.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    /**
     * month 1-12; 0 is taken as the December before.
     */
    public int getDaysInMonth(boolean isLeapYear, int month) {
        switch (month) {
            case 2:
                return isLeapYear ? 29 : 28;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            default:
                // Every month not listed, including 0 and December, has 31 days.
                return 31;
        }
    }

    /**
     * Weekday of the month's first day, 0 for Sunday to 6 for Saturday.
     */
    public int getFirstDayOfWeek(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        // Calendar months are 0-based, hence month - 1; DAY_OF_WEEK then runs from 1 for Sunday,
        // hence the minus 1 below.
        calendar.set(year, month - 1, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }
}
