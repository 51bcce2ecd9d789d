/*
 * Turns the span from the current month to December of the controller's max year into list rows,
 * each a freshly built vertical LinearLayout holding a title, a header row and week rows. The
 * adapter owns the selection: a tap reports the day, updates the one shared DateRange, reports a
 * finished range, then calls notifyDataSetChanged so every month is rebuilt with the new
 * highlights. Days are compared through CalendarDay.key, a number that grows with the date.
 */
package com.evsatix.healthmonitor.patriarch.calendar;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.adapter.WeekHeaderAdapter;

import java.util.Calendar;

/**
 * One row per month, from the current month to December of the controller's max year: a title,
 * the week header and the days in week rows starting on Sunday. The first tap starts a range,
 * the second ends it; the range keeps the days in tap order.
 */
public class SimpleMonthAdapter extends BaseAdapter {

    private final Context context;
    private final DayPickerController controller;
    /**
     * Both are taken once, at construction, and the month is 0-based; rows count from here even if
     * the list stays open into a new month.
     */
    private final int startYear, startMonth;
    /**
     * One DateRange lives as long as the adapter and is handed to the controller each time, so its
     * contents change on the next tap.
     */
    private final DateRange<CalendarDay> range = new DateRange<CalendarDay>();

    public SimpleMonthAdapter(Context context, DayPickerController controller) {
        this.context = context;
        this.controller = controller;
        Calendar today = Calendar.getInstance();
        startYear = today.get(Calendar.YEAR);
        startMonth = today.get(Calendar.MONTH);
    }

    @Override
    public int getCount() {
        // Counts the months left in this year plus twelve for each later year. At month index 9
        // with the max year equal to this year, 0*12+12-9 gives 3 rows.
        return (controller.getMaxYear() - startYear) * 12 + 12 - startMonth;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar calendar = Calendar.getInstance();
        // clear resets every field, so only the year, the month and day 1 set below count.
        calendar.clear();
        // A month past 11 rolls into the next year because Calendar is lenient by default: index 9
        // plus position 5 is month 14, which becomes March of the next year.
        calendar.set(startYear, startMonth + position, 1);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        // The number of blank cells before day 1: 0 when the month starts on Sunday, up to 6 for
        // Saturday.
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        LinearLayout monthView = new LinearLayout(context);
        monthView.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(context);
        title.setText(year + "年" + month + "月");
        title.setGravity(Gravity.CENTER);
        title.setPadding(0, 24, 0, 24);
        monthView.addView(title);
        WeekHeaderAdapter header = new WeekHeaderAdapter(context);
        // The header fills this first row; the loop below starts a new row at cell 0, so days
        // never go into it.
        LinearLayout row = newRow(monthView);
        for (int i = 0; i < header.getCount(); i++) {
            row.addView(header.getView(i, null, row), cellParams());
        }
        // For example, a 30-day month starting on Wednesday has offset 3, so 33 cells fill rows of
        // 7, 7, 7, 7 and 5.
        for (int cell = 0; cell < offset + days; cell++) {
            if (cell % 7 == 0) {
                row = newRow(monthView);
            }
            TextView dayView = new TextView(context);
            dayView.setGravity(Gravity.CENTER);
            dayView.setPadding(0, 24, 0, 24);
            // Cells before offset stay blank and take no taps.
            if (cell >= offset) {
                // The day is final so that the click listener can capture it.
                final CalendarDay day = new CalendarDay(year, month, cell - offset + 1);
                dayView.setText(String.valueOf(day.day));
                styleDay(dayView, day);
                dayView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDayClick(day);
                    }
                });
            }
            row.addView(dayView, cellParams());
        }
        // Pads the last week to seven cells so its weighted cells keep the width of a full row;
        // the 33-cell month gets 2 empty views.
        while (row.getChildCount() < 7) {
            row.addView(new View(context), cellParams());
        }
        return monthView;
    }

    private LinearLayout newRow(LinearLayout monthView) {
        LinearLayout row = new LinearLayout(context);
        monthView.addView(row);
        return row;
    }

    private static LinearLayout.LayoutParams cellParams() {
        // Width 0 with weight 1 shares the row equally among its seven cells.
        return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
    }

    private void styleDay(TextView dayView, CalendarDay day) {
        // With no day picked, first and last are both -1, so no key matches and nothing lies
        // between them. With only one day picked, last equals first and only that day is marked.
        long key = day.key();
        long first = range.first == null ? -1 : range.first.key();
        long last = range.last == null ? first : range.last.key();
        if (key == first || key == last) {
            dayView.setBackgroundColor(Color.rgb(66, 128, 255));
            dayView.setTextColor(Color.WHITE);
        } else if (key > Math.min(first, last) && key < Math.max(first, last)) {
            dayView.setBackgroundColor(Color.rgb(204, 221, 255));
            dayView.setTextColor(Color.rgb(17, 17, 17));
        } else {
            dayView.setTextColor(Color.rgb(17, 17, 17));
        }
    }

    private void onDayClick(CalendarDay day) {
        // This is reported on every tap, before the range changes.
        controller.onDaySelected(day.year, day.month, day.day);
        // When nothing is picked or the range is finished, this tap starts a new range; otherwise
        // it closes the open one. Tapping the same day twice gives a range whose two ends are that
        // day.
        if (range.first == null || range.last != null) {
            range.first = day;
            range.last = null;
        } else {
            range.last = day;
            controller.onRangeSelected(range);
        }
        // Rebuilds all visible rows, since getView always makes new views and styles them from
        // range.
        notifyDataSetChanged();
    }

    /**
     * A day with its real month, 1 to 12.
     */
    public static class CalendarDay {
        final int year, month, day;

        CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        long key() {
            // Month and day each fit in two digits, so a later date always gives a larger key:
            // month 12 day 31 adds only 1231, less than the 10000 one year adds.
            return year * 10000L + month * 100 + day;
        }

        @Override
        public String toString() {
            // Month and day are zero-padded to two digits after the year.
            return String.format("%d.%02d.%02d", year, month, day);
        }
    }

    /**
     * Holds the two tapped days in tap order; last stays null while a range is half picked. Only
     * the enclosing adapter sets its fields.
     */
    public static class DateRange<K> {
        private K first, last;

        public K getFirst() {
            return first;
        }

        public K getLast() {
            return last;
        }
    }
}
