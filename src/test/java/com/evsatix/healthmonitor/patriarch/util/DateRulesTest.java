/*
 * Pins the date helpers to fixed dates: DateUtil2 for yyyy-MM-dd weekdays, day and month
 * arithmetic and day spans, and CalendarHelper for leap years, month lengths and a month's first
 * weekday. Both helpers count weekdays from Sunday as 0, and unparsable input yields -1 or null
 * instead of throwing.
 */
package com.evsatix.healthmonitor.patriarch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

public class DateRulesTest {
    @Test
    public void weekdayRunsFromSundayZeroAndIsMinusOneForNoDate() {
        assertEquals(0, DateUtil2.getWeekdayOfDate("2024-09-01"));
        assertEquals(6, DateUtil2.getWeekdayOfDate("2024-09-07"));
        // 30 February gives -1 rather than rolling over into March, so the parsing is strict.
        assertEquals(-1, DateUtil2.getWeekdayOfDate("2024-02-30"));
        assertEquals(-1, DateUtil2.getWeekdayOfDate("请选择"));
    }

    @Test
    public void dayArithmeticCrossesMonthsAndYears() {
        assertEquals("2024-02-29", DateUtil2.addDays("2024-02-28", 1));
        assertEquals("2024-01-01", DateUtil2.addDays("2023-12-29", 3));
        assertEquals("2024-03-01", DateUtil2.addDays("2024-03-01", 0));
        assertNull(DateUtil2.addDays("", 1));
        assertEquals("2023-12-31", DateUtil2.addDays(new GregorianCalendar(2024, Calendar.JANUARY, 1).getTime(), -1));
        // 31 January plus one month is cut back to 29 February, the last day of the leap month.
        assertEquals("2024-02-29", DateUtil2.addMonths(new GregorianCalendar(2024, Calendar.JANUARY, 31).getTime(), 1));
    }

    @Test
    public void daysBetweenCountsFromBeginToEnd() {
        assertEquals(0, DateUtil2.daysBetween("2024-03-05", "2024-03-05"));
        // The span is two days because 2024 has a 29 February between these dates.
        assertEquals(2, DateUtil2.daysBetween("2024-02-28", "2024-03-01"));
        assertEquals(30, DateUtil2.daysBetween("2024-03-01", "2024-03-31"));
        assertTrue(DateUtil2.daysBetween("2024-03-05", "2024-03-01") < 0);
        assertEquals(-1, DateUtil2.daysBetween("2024-03-05", "x"));
    }

    @Test
    public void calendarHelperKnowsLeapYearsMonthLengthsAndFirstWeekdays() {
        CalendarHelper helper = new CalendarHelper();
        assertTrue(helper.isLeapYear(2024));
        // 2000 and 1900 pin the century rule: a century year is leap only when it divides by 400.
        assertTrue(helper.isLeapYear(2000));
        assertFalse(helper.isLeapYear(1900));
        assertFalse(helper.isLeapYear(2023));
        assertEquals(29, helper.getDaysInMonth(true, 2));
        assertEquals(28, helper.getDaysInMonth(false, 2));
        assertEquals(30, helper.getDaysInMonth(false, 11));
        assertEquals(31, helper.getDaysInMonth(false, 12));
        // CalendarAdapter asks for month 0 when the month before January is December
        assertEquals(31, helper.getDaysInMonth(false, 0));
        // Months here count from 1: September 2024 began on a Sunday, February 2024 on a Thursday
        // and July 2023 on a Saturday.
        assertEquals(0, helper.getFirstDayOfWeek(2024, 9));
        assertEquals(4, helper.getFirstDayOfWeek(2024, 2));
        assertEquals(6, helper.getFirstDayOfWeek(2023, 7));
    }
}
