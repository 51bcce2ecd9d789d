/*
 * Robolectric tests that drive the leave detail screen, the leave form and its date-range picker
 * through their views against a stub backend. They then read the result back from the backend's
 * stored leaves and from what the home and list screens show. Each test seeds leaves and a parent
 * with a bound student through the shared base, then logs in or launches the form. It uses follow
 * to move to the screen a click opens and returnResult to hand a finished screen's result back to
 * its opener. Waits poll for asynchronous loads before any assertion reads the views.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.calendar.DayPickerView;
import com.evsatix.healthmonitor.patriarch.tag.FlowTagLayout;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubbackend.StubBackend;

/** Jobs 6 to 8 of the leave issue: the leave detail, the leave form and its date range screen. */
public class LeaveDetailAndFormTest extends LeaveTestBase {
    @Test
    public void homeLeaveOpensItsDetailWhichModifiesAndDeletes() {
        // Three leaves on different days, so the home list orders them newest first: this sick
        // leave (type "2", symptom codes "01,02", shown as "发热,咳嗽") at row 0, the personal one at
        // row 1 and the confirmed one at row 2.
        seedLeave("9001", TODAY, TODAY, "1.0", "2", "01,02");
        seedLeave("9002", TODAY.minusDays(2), TODAY.minusDays(2), "1.0", "1", "走亲戚");
        seedLeave("9003", TODAY.minusDays(4), TODAY.minusDays(4), "1.0", "1", "看病").addProperty("confirmStatus", "1");
        bindStudent(addParent("13800000001", "secret1"), "小明");
        MainActivity home = loginToHome("13800000001", "secret1");
        ListView leaves = home.findViewById(R.id.lv_absence);
        waitUntil(() -> leaves.getCount() == 3);

        // Row 2 is the confirmed leave, and its detail must hide both modify and delete.
        clickItem(leaves, 2);
        VacateDetailActivity confirmed = follow(home, VacateDetailActivity.class);
        // The reason text arrives after a load, so the wait guards the status check below.
        waitUntil(() -> texts(confirmed.findViewById(R.id.reason)).contains("事假"));
        assertEquals(List.of("已确认"), texts(confirmed.findViewById(R.id.status)));
        assertEquals(View.GONE, confirmed.findViewById(R.id.modify).getVisibility());
        assertEquals(View.GONE, confirmed.findViewById(R.id.delete_vacate).getVisibility());

        clickItem(leaves, 0);
        VacateDetailActivity detail = follow(home, VacateDetailActivity.class);
        waitUntil(() -> texts(detail.findViewById(R.id.hospitalize)).contains("门诊"));
        // The whole content view is compared in layout order, so a missing, extra or reordered
        // label fails; a single day shows as the same dotted date on both sides of the dash.
        assertEquals(List.of("请假详情", "班级", "一年级1班", "类型", "病假", "日期", dots(TODAY) + "-" + dots(TODAY), "天数", "1.0天",
                "症状", "发热,咳嗽", "诊断", "感冒", "就医情况", "门诊", "状态", "未确认", "修改", "删除"),
                texts(detail.findViewById(android.R.id.content)));

        // Modify opens the form prefilled from this leave; the wait on the hospital-visit field
        // holds until the loaded values are readable.
        click(detail, R.id.modify);
        VacateActivity form = follow(detail, VacateActivity.class);
        waitUntil(() -> texts(form.findViewById(R.id.hospitalize_view)).contains("门诊"));
        assertTrue(texts(form.findViewById(R.id.scrollview)).containsAll(List.of("小明", dots(TODAY) + "-" + dots(TODAY), "1.0",
                "病假", "感冒", "发热,咳嗽", "修改请假")));
        click(form, R.id.day_count);
        // A one-day leave offers only half a day and a whole day; picking row 0 halves the stored
        // days, which the backend check confirms.
        assertEquals(List.of("0.5", "1"), rows((ListView) popup().getContentView().findViewById(R.id.list)));
        clickItem(popup().getContentView().findViewById(R.id.list), 0);
        click(form, R.id.submit);
        waitForToast("请假信息修改成功");
        assertEquals("0.5", field(backend.leaves.get("9001"), "absenceDays"));
        // The form reports RESULT_OK, and once that result is returned the detail finishes with
        // RESULT_OK too.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        returnResult(detail, form);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        clickItem(leaves, 1);
        VacateDetailActivity personal = follow(home, VacateDetailActivity.class);
        waitUntil(() -> texts(personal.findViewById(R.id.symptom)).contains("走亲戚"));
        // The delete dialog's negative button is the one that deletes, as the backend check after
        // it shows.
        click(personal, R.id.delete_vacate);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains("您是否要删除这条请假信息?"));
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitUntil(personal::isFinishing);
        assertNull(backend.leaves.get("9002"));
        // Resuming the home screen by hand is what reloads its list, which then drops to two rows
        // with the sick leave before the personal one.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        waitUntil(() -> leaves.getCount() == 2);
        assertEquals(List.of("病假", "事假"), List.of(rows(leaves).get(0).substring(0, 2), rows(leaves).get(1).substring(0, 2)));
    }

    @Test
    public void formChecksEachReasonAndSavesANewLeave() {
        // Each submit shows the first unmet requirement as a toast, so the steps below fill the
        // form one field at a time in the order the form checks them.
        VacateActivity form = newForm();
        click(form, R.id.submit);
        assertEquals("请选择姓名", toast());
        click(form, R.id.student_name);
        clickItem(popup().getContentView().findViewById(R.id.list), 0);
        assertEquals(List.of("小明"), texts(form.findViewById(R.id.student_name)));
        click(form, R.id.submit);
        assertEquals("请选择请假日期", toast());
        // Asking for a day count before a date range is chosen gives the date message, since the
        // choices depend on the range.
        click(form, R.id.day_count);
        assertEquals("请选择请假日期", toast());

        click(form, R.id.date_range);
        VacateDateActivity dates = follow(form, VacateDateActivity.class);
        // Adapter position 0 is the current month; tapping day 1 then day 2 picks a two-day range.
        View month = ((DayPickerView) dates.findViewById(R.id.pickerView)).getAdapter().getView(0, null, null);
        clickText(month, "1");
        clickText(month, "2");
        returnResult(form, dates);
        click(form, R.id.submit);
        assertEquals("请选择请假天数", toast());
        click(form, R.id.day_count);
        // Row 2 of the choices is the whole two days, saved below as "2".
        clickItem(popup().getContentView().findViewById(R.id.list), 2);

        // Personal leave (row 0) shows a free-text reason that must be filled; sick leave (row 1)
        // hides it and asks instead for hospital visit, disease and symptoms.
        click(form, R.id.reason_view);
        ListView reasons = popup().getContentView().findViewById(R.id.list);
        assertEquals(List.of("事假", "病假"), rows(reasons));
        clickItem(reasons, 0);
        assertEquals(View.VISIBLE, form.findViewById(R.id.reason_layout).getVisibility());
        click(form, R.id.submit);
        assertEquals("请填写请假理由", toast());

        click(form, R.id.reason_view);
        clickItem(popup().getContentView().findViewById(R.id.list), 1);
        assertEquals(View.GONE, form.findViewById(R.id.reason_layout).getVisibility());
        click(form, R.id.submit);
        assertEquals("请选择就医情况", toast());
        click(form, R.id.hospitalize_view);
        clickItem(popup().getContentView().findViewById(R.id.list), 1);
        click(form, R.id.submit);
        assertEquals("请选择疾病", toast());
        click(form, R.id.diagnose_view);
        ListView diseases = popup().getContentView().findViewById(R.id.list);
        assertEquals(List.of("感冒", "流感", "水痘", "手足口病", "其他"), rows(diseases));
        // The last disease, "其他", opens a text field whose entry is saved as dgOther, with
        // diagnose code "99".
        clickItem(diseases, 4);
        assertEquals(View.VISIBLE, form.findViewById(R.id.other_diagnose_layout).getVisibility());
        click(form, R.id.submit);
        assertEquals("请填写其他疾病名称", toast());
        type(form, R.id.other_diagnose, "肺炎");
        click(form, R.id.submit);
        assertEquals("请选择症状", toast());
        click(form, R.id.symptom_view);
        FlowTagLayout tags = popup().getContentView().findViewById(R.id.tag_layout);
        // Tags 0 and 2 are saved as "01,03," with a trailing comma, while the field shows their
        // names joined by a comma.
        tags.getChildAt(0).performClick();
        tags.getChildAt(2).performClick();
        popup().getContentView().findViewById(R.id.confirm).performClick();
        assertEquals(List.of("发热,腹泻"), texts(form.findViewById(R.id.symptom_view)));

        // An overriding reply for the save call makes the first submit fail and keep the form
        // open; clearing it lets the same form submit again.
        backend.provinceReplies.put("saveAbensce", "");
        click(form, R.id.submit);
        waitForToast("请假信息提交失败");
        backend.provinceReplies.clear();
        click(form, R.id.submit);
        waitForToast("请假信息提交成功");
        assertTrue(form.isFinishing());
        // The stub backend gives the new leave the id "10001"; the expected values map the picked
        // rows to reason "2", hospitalize "2" and days "2".
        JsonObject saved = backend.leaves.get("10001");
        LocalDate first = TODAY.withDayOfMonth(1), second = TODAY.withDayOfMonth(2);
        assertEquals(List.of(first.toString(), second.toString(), "2", "2", "99", "肺炎", "01,03,", "2"), List.of(field(saved, "beginDate"),
                field(saved, "endDate"), field(saved, "absenceDays"), field(saved, "reason"), field(saved, "diagnose"),
                field(saved, "dgOther"), field(saved, "symptom"), field(saved, "hospitalize")));

        // The saved leave then shows in the list's calendar as a sick mark on day 1, and picking
        // that day lists it right after the pull header at position 0.
        MainActivity home = loginToHome("13800000001", "secret1");
        waitUntil(() -> texts(home.findViewById(R.id.rv_student)).contains("小明"));
        click(home, R.id.iv_vacate_list);
        VacateListActivity list = follow(home, VacateListActivity.class);
        click(list, R.id.month_select_layout);
        View calendar = popup().getContentView();
        waitUntil(() -> marks(calendar).contains("01病"));
        GridView days = calendar.findViewById(R.id.day_header_view);
        clickItem(days, rows(days).indexOf("01病"));
        ListView shown = ((PullToRefreshListView) list.findViewById(R.id.vacate_pull_lv)).getRefreshableView();
        assertTrue(rows(shown).get(1).startsWith("病假" + dots(first) + "-" + dots(second)));
    }

    @Test
    public void dateRangeRunsToTheMaxYearAndComesBackEarliestFirst() {
        VacateActivity form = newForm();
        click(form, R.id.date_range);
        VacateDateActivity dates = follow(form, VacateDateActivity.class);
        DayPickerView picker = dates.findViewById(R.id.pickerView);
        // One page per month from the current one through December 2028: with three years left and
        // month 3, that is 3 * 12 + 13 - 3 = 46, months 3 to 12 of this year plus 36.
        assertEquals((2028 - TODAY.getYear()) * 12 + 13 - TODAY.getMonthValue(), picker.getAdapter().getCount());
        View month = picker.getAdapter().getView(1, null, null);
        LocalDate next = TODAY.plusMonths(1);
        assertEquals(next.getYear() + "年" + next.getMonthValue() + "月", texts(month).get(0));
        // Days are tapped in reverse order: the first tap keeps the screen open, the second
        // finishes it, and the range comes back earliest first.
        clickText(month, "20");
        assertFalse(dates.isFinishing());
        clickText(month, "5");
        assertTrue(dates.isFinishing());
        returnResult(form, dates);
        String range = dots(next.withDayOfMonth(5)) + "-" + dots(next.withDayOfMonth(20));
        assertEquals(List.of(range), texts(form.findViewById(R.id.date_range)));
        click(form, R.id.day_count);
        // Days 5 to 20 span 16 days, so the choices run in half steps from one day less than the
        // span up to the span.
        assertEquals(List.of("15", "15.5", "16"), rows((ListView) popup().getContentView().findViewById(R.id.list)));
    }

    /**
     * Launches the form directly with the bound student in its "studentList" extra. It then waits
     * until the four choice lists are stored in shared preferences under "<name>_json", since the
     * form's popups are filled from them.
     */
    private VacateActivity newForm() {
        StubBackend.User parent = addParent("13800000001", "secret1");
        bindStudent(parent, "小明");
        StudentInfo student = new Gson().fromJson(parent.students.get(0), StudentInfo.class);
        VacateActivity form = launch(VacateActivity.class, new Intent().putExtra("studentList", new ArrayList<>(List.of(student))));
        waitUntil(() -> List.of("leaveReason", "diagnose", "symptom", "hospitalize").stream()
                .allMatch(list -> !SharedPrefsUtil.getStringPref(form, list + "_json", "").isEmpty()));
        return form;
    }
}
