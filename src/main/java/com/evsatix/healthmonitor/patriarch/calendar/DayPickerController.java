/*
 * Callbacks made by SimpleMonthAdapter: every tap first reports the day, and every second tap then
 * reports the range.
 */
package com.evsatix.healthmonitor.patriarch.calendar;

/**
 * Host of a DayPickerView: gives the last year shown and hears each tapped day and each range of
 * two taps.
 */
public interface DayPickerController {

    /**
     * This is read every time the list asks for its row count.
     */
    int getMaxYear();

    void onDaySelected(int year, int month, int day);

    void onRangeSelected(SimpleMonthAdapter.DateRange<SimpleMonthAdapter.CalendarDay> dateRange);
}
