/*
 * Robolectric tests of the leave list screen reached from the home screen. They cover its student
 * strip, its calendar popup with per-day leave marks, the day, month, year and recent-range
 * queries, paging by pull gestures, expanding rows, deleting from a row and editing through the
 * edit screens. The list, its pull wrapper and the inner ListView are kept in fields set by
 * openList, and every helper reads rows through them. Positions in the inner list count the pull
 * header as position 0, which leaves and row correct for. Expected values come from leaves seeded
 * in the stub backend and from what it holds after each action.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubbackend.StubBackend;

/** Jobs 3 to 5 of the leave issue: the leave list, deleting from it and editing from it. */
public class LeaveListTest extends LeaveTestBase {
    /**
     * Set by openList, or reassigned by hand when a test relaunches the list; every helper below
     * needs them set.
     */
    private VacateListActivity list;
    private PullToRefreshListView pull;
    private ListView rows;

    @Test
    @Config(qualifiers = "h2000dp")
    public void listShowsRangesCalendarDaysPagesAndDetails() {
        // The seeded day of each month is kept at least five days away from today: 20 when today
        // is on or before the 14th, otherwise 5, so this month shows two separate marks.
        int d = TODAY.getDayOfMonth() <= 14 ? 20 : 5;
        seedLeave("9000", TODAY, TODAY, "1.0", "1", "家中有事");
        // One leave in every month of this year, personal in even months and sick in odd ones, so
        // the year query holds 13 leaves counting today's.
        for (int m = 1; m <= 12; m++) {
            LocalDate day = LocalDate.of(TODAY.getYear(), m, d);
            seedLeave(String.valueOf(9000 + m), day, day, "1.0", m % 2 == 0 ? "1" : "2", "01");
        }
        String dates = dots(TODAY) + "-" + dots(TODAY), todayRow = "事假" + dates + "1.0天家中有事";
        openList();
        assertTrue(texts(list.findViewById(R.id.recycle_layout)).contains("小明"));
        // The list opens on a range that holds only today's leave.
        assertEquals(List.of(todayRow), leaves());

        click(list, R.id.month_select_layout);
        View calendar = popup().getContentView();
        String thisMonth = TODAY.getYear() + "年" + String.format("%02d", TODAY.getMonthValue()) + "月";
        // Marks are two-digit days plus the leave-type letter; they are sorted because the
        // calendar lists them in day order, and zero-padded days sort the same way.
        List<String> marks = new ArrayList<>(List.of(String.format("%02d事", TODAY.getDayOfMonth()),
                String.format("%02d", d) + (TODAY.getMonthValue() % 2 == 0 ? "事" : "病")));
        marks.sort(null);
        waitUntil(() -> marks(calendar).equals(marks));
        assertEquals(List.of(TODAY.getYear() + "年", TODAY.getMonthValue() + "月", "日", "一", "二", "三", "四", "五", "六"),
                texts(calendar).subList(0, 9));
        // The day grid is always six weeks of seven days.
        assertEquals(42, ((GridView) calendar.findViewById(R.id.day_header_view)).getCount());
        assertTrue(texts(list.findViewById(R.id.date_title_text)).contains(thisMonth));

        LocalDate before = TODAY.minusMonths(1);
        // Last month's seeded mark exists only when that month falls in this year; in January the
        // previous month is in last year, which has no leaves.
        arrow(calendar, R.id.month_prev_button);
        assertEquals(before.getYear() == TODAY.getYear()
                ? List.of(String.format("%02d", d) + (before.getMonthValue() % 2 == 0 ? "事" : "病")) : List.of(), marks(calendar));
        arrow(calendar, R.id.year_prev_button);
        assertEquals(List.of(before.getYear() - 1 + "年", before.getMonthValue() + "月"), texts(calendar).subList(0, 2));
        assertEquals(List.of(), marks(calendar));
        // Going forward a year and then a month returns to the current month and its marks.
        arrow(calendar, R.id.year_next_button);
        arrow(calendar, R.id.month_next_button);
        assertEquals(marks, marks(calendar));
        GridView days = calendar.findViewById(R.id.day_header_view);
        // Picking a day closes the popup, shows that day in the title and lists only its leave; a
        // single day has no more pages, so pulling is disabled.
        clickItem(days, rows(days).indexOf(String.format("%02d事", TODAY.getDayOfMonth())));
        assertFalse(popup().isShowing());
        assertTrue(texts(list.findViewById(R.id.date_title_text)).contains(
                thisMonth + String.format("%02d日", TODAY.getDayOfMonth())));
        assertEquals(List.of(todayRow), leaves());
        assertEquals(Mode.DISABLED, pull.getMode());

        click(list, R.id.month_select_layout);
        // The month query holds today's leave and this month's seeded one.
        popup().getContentView().findViewById(R.id.month_btn).performClick();
        waitUntil(() -> leaves().size() == 2);
        assertTrue(texts(list.findViewById(R.id.date_title_text)).contains(thisMonth));
        click(list, R.id.recent_days_button);
        waitUntil(() -> leaves().equals(List.of(todayRow)));
        assertTrue(texts(list.findViewById(R.id.date_title_text)).contains("选择日期查询"));
        click(list, R.id.month_select_layout);
        // The year query returns a first page of ten of the 13 leaves and allows pulling both
        // ways. A drag up loads the other three and leaves only pull-from-start, and a drag down
        // starts over at ten.
        popup().getContentView().findViewById(R.id.year_btn).performClick();
        waitUntil(() -> leaves().size() == 10);
        assertTrue(texts(list.findViewById(R.id.date_title_text)).contains(TODAY.getYear() + "年"));
        assertEquals(Mode.BOTH, pull.getMode());
        drag(-1);
        waitUntil(() -> leaves().size() == 13);
        assertEquals(Mode.PULL_FROM_START, pull.getMode());
        drag(1);
        waitUntil(() -> leaves().size() == 10);

        click(list, R.id.recent_week_button);
        waitUntil(() -> leaves().equals(List.of(todayRow)));

        // Expanding a row shows its type, reason, date range, status and delete button. Collapsing
        // animates, so the looper runs 600 ms before the details read as gone.
        row(0).findViewById(R.id.expand_collpase).performClick();
        idle();
        assertEquals(List.of("事假", dates, "1.0", "天", "家中有事", "类型 :", "事假", "理由 :", "家中有事", "日期 :", dates, "未确认", "销假"),
                texts(row(0)));
        row(0).findViewById(R.id.expand_collpase).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, row(0).findViewById(R.id.details_view).getVisibility());
    }

    @Test
    public void leaveIsDeletedFromTheListUnlessConfirmed() {
        // Today's personal leave and yesterday's confirmed sick leave; the confirmed one refuses
        // deletion with a toast before any dialog.
        seedLeave("9001", TODAY, TODAY, "1.0", "1", "家中有事");
        seedLeave("9002", TODAY.minusDays(1), TODAY.minusDays(1), "1.0", "2", "01").addProperty("confirmStatus", "1");
        openList();
        assertEquals(2, leaves().size());
        deleteButton(1).performClick();
        assertEquals("请假已确认，不予删除", toast());

        deleteButton(0).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("确认删除该学生请假信息?"));
        // Cancel only closes the dialog; the second try confirms, and the backend loses the leave.
        confirm.findViewById(R.id.cancel).performClick();
        assertFalse(confirm.isShowing());
        row(0).findViewById(R.id.vacate_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        waitUntil(() -> leaves().size() == 1);
        assertNull(backend.leaves.get("9001"));
        assertTrue(leaves().get(0).startsWith("病假" + dots(TODAY.minusDays(1))));
    }

    @Test
    public void personalAndSickLeavesAreEditedFromTheListUnlessConfirmedOrEnded() {
        // Four leaves: an unconfirmed personal one from today to the next school day, a past
        // personal one, a past confirmed one, and a sick one a week ahead that the opening list
        // does not show.
        seedLeave("9001", TODAY, schoolDay(TODAY, 1), "1.0", "1", "家中有事");
        seedLeave("9002", TODAY.minusDays(1), TODAY.minusDays(1), "1.0", "1", "走亲戚");
        seedLeave("9003", TODAY.minusDays(1), TODAY.minusDays(1), "1.0", "1", "看病").addProperty("confirmStatus", "1");
        LocalDate later = TODAY.plusDays(7);
        seedLeave("9004", later, later, "1.0", "2", "01");
        openList();
        assertEquals(3, leaves().size());
        // Click positions count the header, so position 3 is leaves() index 2, the confirmed
        // leave; position 2 is the past one, refused by its date.
        clickItem(rows, 3);
        assertEquals("请假已确认，不予修改", toast());
        clickItem(rows, 2);
        assertEquals("小于当前日期的请假无法修改", toast());

        // Position 1 is today's leave. Its edit screen offers one class, and picking duration 0
        // with new text stores "0.5" days and the text as the symptom.
        clickItem(rows, 1);
        VacateTwoActivity two = follow(list, VacateTwoActivity.class);
        waitUntil(() -> ((GridView) two.findViewById(R.id.gv_menu_grade)).getCount() == 1);
        assertTrue(texts(two.getWindow().getDecorView()).containsAll(List.of("修改请假", "事假", TODAY.toString(), "1.0天", "家中有事")));
        clickItem((GridView) two.findViewById(R.id.gv_duration), 0);
        type(two, R.id.et_reason, "外出就诊");
        click(two, R.id.bt_apply_for_leave);
        waitForToast("请假信息修改成功");
        assertEquals(List.of("0.5", "外出就诊"), List.of(field(backend.leaves.get("9001"), "absenceDays"), field(backend.leaves.get("9001"), "symptom")));
        backToList(two, two);
        // Back on the list, four leaves show, with the week-ahead sick leave now first.
        waitUntil(() -> leaves().size() == 4);
        assertEquals("事假" + dots(TODAY) + "-" + dots(schoolDay(TODAY, 1)) + "0.5天外出就诊", leaves().get(1));

        clickItem(rows, 1);
        VacateTwoActivity sick = follow(list, VacateTwoActivity.class);
        waitUntil(() -> ((GridView) sick.findViewById(R.id.gv_menu_grade)).getCount() == 1);
        // Raising the sick leave's days by a half step gives 1.5, and its end date moves to the
        // second school day after its start, as the backend check shows.
        click(sick, R.id.iv_plus);
        click(sick, R.id.tv_next);
        VacateFourActivity four = follow(sick, VacateFourActivity.class);
        waitUntil(() -> texts(four.getWindow().getDecorView()).containsAll(List.of("发热", "感冒", "门诊")));
        click(four, R.id.hospitalize);
        Dialog visits = ShadowDialog.getLatestDialog();
        // The fourth hospital-visit choice is stored as "4".
        clickItem((GridView) visits.findViewById(R.id.grade_grid), 3);
        visits.findViewById(R.id.confirm).performClick();
        // The earlier edit left a toast with the same text, so the toast record is cleared before
        // waiting for this one.
        ShadowToast.reset();
        click(four, R.id.btn_submit);
        waitForToast("请假信息修改成功");
        JsonObject saved = backend.leaves.get("9004");
        assertEquals(List.of("1.5", schoolDay(later, 2).toString(), "4", "01"), List.of(field(saved, "absenceDays"),
                field(saved, "endDate"), field(saved, "hospitalize"), field(saved, "symptom")));
        backToList(four, sick);
        waitUntil(() -> leaves().get(0).contains("1.5天"));
    }

    @Test
    public void listLoadsAfterAFailedSymptomLookup() {
        seedLeave("9001", TODAY, TODAY, "1.0", "1", "家中有事");
        // A "-1" reply for the symptom lookup must still let the list load and close its loading
        // dialog.
        backend.provinceReplies.put("symptom", "-1");
        openList();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Relaunching with the same intent and without the symptom seed shows no leaves until the
        // recent-days query is picked.
        backend.provinceReplies.clear();
        backend.seed.remove("symptom");
        list = launch(VacateListActivity.class, list.getIntent());
        pull = list.findViewById(R.id.vacate_pull_lv);
        rows = pull.getRefreshableView();
        waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of(), leaves());
        click(list, R.id.recent_days_button);
        waitUntil(() -> leaves().size() == 1);
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void anotherStudentsLeavesStartAtTheirFirstPage() {
        // The added student's leave is the one at strip position 0, as the final check shows; the
        // eleven other leaves show under position 1 and span two pages.
        StubBackend.User parent = addParent("13800000001", "secret1");
        JsonObject hong = addStudent(parent, "小红", "320623201107080032");
        seedLeave("9000", TODAY, TODAY, "1.0", "1", "看病").addProperty("studentId", hong.get("m").getAsString());
        for (int i = 1; i <= 11; i++) {
            seedLeave(String.valueOf(9000 + i), TODAY, TODAY, "1.0", "1", "家中有事");
        }
        openList(parent);
        RecyclerView students = list.findViewById(R.id.recycle_layout);
        students.getChildAt(1).performClick();
        waitUntil(() -> leaves().size() == 10);
        drag(-1);
        waitUntil(() -> leaves().size() == 11);
        // Switching students after page two has loaded must start the other student's list from
        // its first page, showing only her single leave.
        students.getChildAt(0).performClick();
        waitUntil(() -> leaves().equals(List.of("事假" + dots(TODAY) + "-" + dots(TODAY) + "1.0天看病")));
    }

    /** The edit's success starts the leave list over the screens above it; the list that opened them gets their result. */
    private void backToList(Activity last, VacateTwoActivity two) {
        Intent next = shadowOf(last).getNextStartedActivity();
        assertEquals(VacateListActivity.class.getName(), next.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Only these two bits are compared, so other flags on the intent do not fail the check.
        assertEquals(flags, next.getFlags() & flags);
        assertTrue(last.isFinishing());
        // The result is taken from the first edit screen, the one the list opened, even when a
        // later screen started the list.
        returnResult(list, two);
    }

    private void openList() {
        openList(addParent("13800000001", "secret1"));
    }

    /**
     * Binds the student, logs in, opens the list from the home screen and waits for its first
     * load, so each test starts from a filled list.
     */
    private void openList(StubBackend.User parent) {
        bindStudent(parent, "小明");
        MainActivity home = loginToHome("13800000001", "secret1");
        waitUntil(() -> texts(home.findViewById(R.id.rv_student)).contains("小明"));
        click(home, R.id.iv_vacate_list);
        list = follow(home, VacateListActivity.class);
        pull = list.findViewById(R.id.vacate_pull_lv);
        rows = pull.getRefreshableView();
        waitUntil(() -> leaves().size() > 0);
    }

    /** The leaves the list shows, without the pull header and footer rows. */
    private List<String> leaves() {
        List<String> shown = rows(rows);
        // Drops the first and last rows, so the list must be showing both the header and the
        // footer.
        return shown.subList(1, shown.size() - 1);
    }

    private View row(int index) {
        // Adds one for the header and subtracts the first visible position to turn a leave index
        // into a child index; the row must be on screen.
        return rows.getChildAt(index + 1 - rows.getFirstVisiblePosition());
    }

    /** A row's delete button, in its details. */
    private View deleteButton(int index) {
        // The row is expanded first because the button sits in its details; idle lets the
        // expansion finish before the visibility check.
        row(index).findViewById(R.id.expand_collpase).performClick();
        idle();
        assertEquals(View.VISIBLE, row(index).findViewById(R.id.details_view).getVisibility());
        return row(index).findViewById(R.id.vacate_btn);
    }

    /** A month or year arrow; the arrows stay off until that range's leaves have arrived. */
    private static void arrow(View calendar, int id) {
        View arrow = calendar.findViewById(id);
        arrow.performClick();
        // Waiting for the arrow to turn clickable again keeps the next arrow click from landing
        // while it is off.
        waitUntil(arrow::isClickable);
    }

    /** A finger drag over the list, down (1) or up (-1), far enough to refresh. */
    private void drag(int direction) {
        // Twenty moves of 30 px take the finger 600 px from y = 400 over 200 ms before it lifts.
        // Moving up (-1) loads the next page and moving down starts over, as the year test shows.
        long t = SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 20; i++) {
            pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, 400 + direction * i * 30, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 400 + direction * 600, 0));
        idle();
    }
}
