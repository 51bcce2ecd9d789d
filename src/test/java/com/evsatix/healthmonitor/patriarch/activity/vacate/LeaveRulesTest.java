/*
 * Pins down the leave rules on single screens and on the calendar adapter rather than through the
 * whole flow. These rules are the end date VacateTwoActivity computes for an edited leave, its day
 * counter's half-day step and 30-day cap, the day choices on VacateActivity's form, and
 * CalendarAdapter's month grid and navigation. Helpers launch the screen under test, answer its
 * picker directly, or build a minimal leave record.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.adapter.CalendarAdapter;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The rules the leave jobs rest on: the end date counted over weekends, the day counts, the list's calendar grid. */
public class LeaveRulesTest extends LeaveTestBase {
    @Test
    public void endDateCountsSchoolDaysOverWeekends() {
        // 2024-09-02 is a Monday
        assertEquals("2024-09-09", endDate("2024-09-06", "2.0"));
        // A Saturday start rolls to Monday, and half a day ends there; 1.5 days needs a second
        // school day, Tuesday the 10th, so a part day counts as a whole one.
        assertEquals("2024-09-09", endDate("2024-09-07", "0.5"));
        assertEquals("2024-09-10", endDate("2024-09-07", "1.5"));
        assertEquals("2024-09-06", endDate("2024-09-02", "5.0"));
        // From Wednesday the 4th, five school days run Wed, Thu, Fri, Mon, Tue and end on the
        // 10th; from Sunday the 8th they run Monday to Friday.
        assertEquals("2024-09-10", endDate("2024-09-04", "5.0"));
        assertEquals("2024-09-13", endDate("2024-09-08", "5.0"));
        assertEquals("2024-09-20", endDate("2024-09-05", "12.0"));
    }

    @Test
    public void daysGoByHalvesFromHalfADayToThirty() {
        VacateTwoActivity two = launch(VacateTwoActivity.class);
        // The counter starts at 0 and minus leaves it there. After one plus to 0.5, minus stops at
        // 0.5, and then 59 halves take it from 0.5 to 30.0.
        click(two, R.id.iv_minus);
        assertEquals(List.of("0天"), texts(two.findViewById(R.id.tv_days)));
        click(two, R.id.iv_plus);
        click(two, R.id.iv_minus);
        assertEquals(List.of("0.5天"), texts(two.findViewById(R.id.tv_days)));
        for (int i = 0; i < 59; i++) {
            click(two, R.id.iv_plus);
        }
        assertEquals(List.of("30.0天"), texts(two.findViewById(R.id.tv_days)));
        click(two, R.id.iv_plus);
        assertEquals("最多请假30天", toast());
        assertEquals(List.of("30.0天"), texts(two.findViewById(R.id.tv_days)));
    }

    @Test
    public void formOffersHalfOrWholeDayForOneDateAndNoneForAReversedRange() {
        VacateActivity form = launch(VacateActivity.class, new Intent().putExtra("studentList", new ArrayList<>()));
        pickRange(form, "2024.09.06-2024.09.06");
        click(form, R.id.day_count);
        assertEquals(List.of("0.5", "1"), rows((ListView) popup().getContentView().findViewById(R.id.list)));
        popup().dismiss();
        // A reversed range is refused and not kept, so the day count afterwards asks for a date.
        pickRange(form, "2024.09.06-2024.09.02");
        assertEquals("请假日期错误，请重新选择", toast());
        click(form, R.id.day_count);
        assertEquals("请选择请假日期", toast());
    }

    @Test
    public void calendarGridFillsSixWeeksAndMarksTheDaysLeavesStart() {
        List<ClassGrad> reasons = JsonUtils.fromJsonList("[{\"code\":\"1\",\"name\":\"事假\"},{\"code\":\"2\",\"name\":\"病假\"}]", ClassGrad.class);
        CalendarAdapter grid = new CalendarAdapter(RuntimeEnvironment.getApplication(), "2024", "9", reasons);
        grid.setAbsences(List.of(leave("2024-09-10", "1"), leave("2024-09-20", "2")));
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            cells.add(String.join("", texts(grid.getView(i, null, null))));
        }
        // The grid has six rows of seven cells, starting on a Sunday. September 1 at index 7 puts
        // the 10th at 16, the 20th at 26 and the 30th at 36. A marked day gains the first
        // character of its reason's name, which is looked up by code in the reasons list.
        assertEquals(42, cells.size());
        // 1 September 2024 is a Sunday: a whole week of August leads
        assertEquals(List.of("25", "26", "27", "28", "29", "30", "31", "01"), cells.subList(0, 8));
        assertEquals(List.of("10事", "20病", "30"), List.of(cells.get(16), cells.get(26), cells.get(36)));
        assertEquals(List.of("01", "02", "03", "04", "05"), cells.subList(37, 42));
        assertEquals("2024年09月20日", grid.formatDisplayDate(26));
        // The result indexes the list given to setAbsences, so cell 26, the 20th, matches the
        // second leave.
        assertEquals(List.of(1), grid.findAbsenceIndices(26));

        CalendarAdapter january = new CalendarAdapter(RuntimeEnvironment.getApplication(), "2024", "1", reasons);
        // Stepping back from January crosses into December 2023. Two steps forward reach February
        // 2024, which ends on the 29th, and nextYear keeps February, which ends on the 28th in
        // 2025.
        january.previousMonth();
        assertEquals("2023-12-01 2023-12-31", january.getMonthStartDate() + " " + january.getMonthEndDate());
        january.nextMonth();
        january.nextMonth();
        assertEquals("2024-02-01 2024-02-29", january.getMonthStartDate() + " " + january.getMonthEndDate());
        january.nextYear();
        assertEquals("2025-02-28 2025-01-01 2025-12-31", january.getMonthEndDate() + " " + january.getYearStartDate() + " " + january.getYearEndDate());
    }

    /** The end date VacateTwoActivity hands to the sick-leave step for a leave being edited. */
    private static String endDate(String begin, String days) {
        Intent edit = new Intent().putExtra("update_vacate", true).putExtra("abensce_info", new Gson().fromJson(
                "{beginDate:'" + begin + "',absenceDays:'" + days + "',reason:'2',symptom:''}", AbensceInfo.class));
        VacateTwoActivity two = launch(VacateTwoActivity.class, edit);
        click(two, R.id.tv_next);
        // The next screen is not run; the end date is read from the intent it would be started
        // with.
        return shadowOf(two).getNextStartedActivity().getStringExtra("end_date");
    }

    private static void pickRange(VacateActivity form, String range) {
        click(form, R.id.date_range);
        Intent picker = shadowOf(form).getNextStartedActivity();
        // The picker's started intent is answered directly with RESULT_OK and the dotted range,
        // then idle lets the form handle it.
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("select_date", range));
        idle();
    }

    private static AbensceInfo leave(String begin, String reason) {
        return new Gson().fromJson("{beginDate:'" + begin + "',reason:'" + reason + "'}", AbensceInfo.class);
    }
}
