/*
 * Drives the month calendar and the date-picker dialog under Robolectric and checks what they show
 * and what they report. The controller caps the calendar at next year and logs each day and range
 * callback into events. Month views are flattened into cells to check their layout, taps go to
 * cells found by their text, and the dialog is built with fixed limits and then confirmed so its
 * result can be read back.
 */
package com.evsatix.healthmonitor.patriarch.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.calendar.DayPickerController;
import com.evsatix.healthmonitor.patriarch.calendar.SimpleMonthAdapter;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PickerRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for every test, so each test starts with an empty log.
     */
    private final List<String> events = new ArrayList<String>();
    private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

    private final DayPickerController controller = new DayPickerController() {
        public int getMaxYear() {
            return thisYear + 1;
        }

        public void onDaySelected(int year, int month, int day) {
            events.add("day " + year + "." + month + "." + day);
        }

        public void onRangeSelected(SimpleMonthAdapter.DateRange<SimpleMonthAdapter.CalendarDay> range) {
            events.add("range " + range.getFirst() + "-" + range.getLast());
        }
    };

    @Test
    public void monthsRunToTheMaxYearWithDayOneUnderItsWeekday() {
        SimpleMonthAdapter adapter = new SimpleMonthAdapter(context, controller);
        Calendar month = Calendar.getInstance();
        // Months run from the current one through December of next year: in March (MONTH 2) that
        // is 10 + 12 = 22.
        assertEquals(12 - month.get(Calendar.MONTH) + 12, adapter.getCount());
        month.set(Calendar.DAY_OF_MONTH, 1);
        assertMonth(adapter.getView(0, null, null), month);
        month.set(thisYear + 1, Calendar.DECEMBER, 1);
        assertMonth(adapter.getView(adapter.getCount() - 1, null, null), month);
    }

    @Test
    public void twoTapsGiveARangeInTapOrderWithRealMonths() {
        SimpleMonthAdapter adapter = new SimpleMonthAdapter(context, controller);
        View monthView = adapter.getView(0, null, null);
        find(monthView, "20").performClick();
        find(monthView, "5").performClick();
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        String m = thisYear + "." + month, padded = String.format("%d.%02d", thisYear, month);
        // Each tap reports its day with a 1-based month. The second tap closes a range kept in tap
        // order, 20 before 5, and the range prints its months and days zero-padded.
        assertEquals(List.of("day " + m + ".20", "day " + m + ".5", "range " + padded + ".20-" + padded + ".05"), events);
    }

    @Test
    public void selectValuesAreOneBelowTheDateAndStayWithinMinAndMax() {
        // Each select value sits one below the date field it yields: 2023, 1 and 28 give
        // 2024-02-29, which lies inside the limits 2024-02-10 to 2024-03-05.
        assertArrayEquals(new int[]{2024, 2, 29}, confirm(2023, 1, 28));
        // Out-of-range picks are clamped: 2024-03-31 comes back as the maximum 2024-03-05, and day
        // 0, meaning 2024-02-01, comes back as the minimum 2024-02-10.
        assertArrayEquals(new int[]{2024, 3, 5}, confirm(2023, 2, 30));
        assertArrayEquals(new int[]{2024, 2, 10}, confirm(2023, 1, 0));
    }

    private int[] confirm(int selectYear, int selectMonth, int selectDay) {
        final int[][] picked = new int[1][];
        DatePickerDialog dialog = new DatePickerDialog.Builder(context)
                .setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
                    public void onDateSelected(int[] date) {
                        picked[0] = date;
                    }

                    public void onCancel() {
                    }
                })
                .setMinYear(2024).setMinMonth(2).setMinDay(10)
                .setMaxYear(2024).setMaxMonth(3).setMaxDay(5)
                .setSelectYear(selectYear).setSelectMonth(selectMonth).setSelectDay(selectDay)
                .create();
        // picked[0] is read right after the click on the 确定 button, so the listener must run
        // during that click.
        find(dialog.getWindow().getDecorView(), "确定").performClick();
        return picked[0];
    }

    private void assertMonth(View monthView, Calendar first) {
        assertEquals(first.get(Calendar.YEAR) + "年" + (first.get(Calendar.MONTH) + 1) + "月",
                ((TextView) ((ViewGroup) monthView).getChildAt(0)).getText().toString());
        List<String> cells = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) monthView;
        // Week rows start at child 2, and cells that are not TextViews count as blank.
        for (int r = 2; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                cells.add(cell instanceof TextView ? ((TextView) cell).getText().toString() : "");
            }
        }
        int one = cells.indexOf("1");
        int last = one + first.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
        // Day 1 must sit under its own weekday, with Sunday as column 0, and the last day's cell
        // must hold the month length.
        assertEquals(first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY, one);
        assertEquals(String.valueOf(last - one + 1), cells.get(last));
        // The grid holds only whole weeks and ends with the row of the last day. September 2024
        // starts on a Sunday and has 30 days, so last is 29 and there are 35 cells.
        assertEquals((last / 7 + 1) * 7, cells.size());
    }

    /**
     * Searches depth-first in child order and returns the first match, or null when nothing
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
