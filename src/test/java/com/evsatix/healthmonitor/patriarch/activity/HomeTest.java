/*
 * Exercises the home screen: the student strip, the recent-leave list for the selected student,
 * the notice list, pull to refresh, the entry buttons, the empty state with no students, an
 * expired login, row recycling and the day-long cache of code lists. Leaves go straight into the
 * stub's map, and each test waits for the adapters to fill because replies arrive on background
 * threads.
 */
package com.evsatix.healthmonitor.patriarch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.activity.proclamation.InformationActivity;
import com.evsatix.healthmonitor.patriarch.activity.student.StuInformationActivity;
import com.evsatix.healthmonitor.patriarch.activity.vacate.VacateListActivity;
import com.evsatix.healthmonitor.patriarch.activity.vacate.VacateOneActivity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubbackend.StubBackend;

public class HomeTest extends AppTestBase {
    /**
     * Adds a one-day leave that starts and ends on day, tied to the student through its m field;
     * ids start at 50000 and grow with the map.
     */
    private void leave(JsonObject student, LocalDate day, String reason, String symptom) {
        String id = String.valueOf(50000 + backend.leaves.size());
        backend.leaves.put(id, JsonParser.parseString(String.format("{listId:'%s',studentId:'%s',beginDate:'%s',endDate:'%s',"
                + "reason:'%s',symptom:'%s',diagnose:'02',dgOther:'',absenceDays:'1',confirmStatus:'0'}",
                id, student.get("m").getAsString(), day, day, reason, symptom)).getAsJsonObject());
    }

    /**
     * Builds the row afresh, with no view to reuse, and reads its visible texts.
     */
    private static List<String> row(ListView list, int position) {
        return texts(list.getAdapter().getView(position, null, list));
    }

    /**
     * Consumes the intent it reads, so successive calls see successive screens.
     */
    private static String next(MainActivity main) {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeShowsTheStudentsTheirRecentLeavesAndTheNotices() {
        StubBackend.User parent = addParent("13812345678", "abc123");
        JsonObject ming = addStudent(parent, "张小明", "440304201003150018");
        JsonObject hong = addStudent(parent, "张小红", "320623201107080032");
        LocalDate today = LocalDate.now();
        // Six sick leaves for the first student, from today back five days, while the list below
        // settles at five rows.
        for (int i = 0; i < 6; i++) {
            leave(ming, today.minusDays(i), "2", "01,02");
        }
        leave(hong, today, "1", "家中有事");
        leave(hong, today.minusMonths(2), "1", "探亲");

        MainActivity main = loginToHome("13812345678", "abc123");
        ListView leaves = main.findViewById(R.id.lv_absence);
        waitUntil(() -> leaves.getAdapter().getCount() == 5);
        RecyclerView strip = main.findViewById(R.id.rv_student);
        // Each strip item shows the student's name and the class 一年级1班 that addStudent assigns.
        assertEquals("[张小明, 一年级1班, 张小红, 一年级1班]", texts(strip).toString());
        assertEquals(View.GONE, main.findViewById(R.id.ll_student_empty).getVisibility());
        // Rows show dates with dots instead of dashes.
        String day = today.toString().replace('-', '.');
        // Row 0 is today's leave: reason 2 shows as 病假, symptom codes 01,02 as their names joined
        // by a comma, and diagnose 02 as 流感, all from the stub's code lists.
        assertEquals("[病假, " + day + "-" + day + ", 1, 天, 未确认, 发热,咳嗽, 流感]", row(leaves, 0).toString());
        // The idle lets the list lay out; five children mean every row is on screen, not only
        // counted by the adapter.
        idle();
        assertEquals(5, leaves.getChildCount());
        ListView notices = main.findViewById(R.id.lv_information);
        assertEquals(5, notices.getAdapter().getCount());
        assertEquals("寒假安排", row(notices, 0).get(0));
        assertEquals(View.GONE, main.findViewById(R.id.ll_hot_information_empty).getVisibility());

        // Tapping the second student reloads the list for that student: only today's 事假 leave
        // appears, not the one two months back.
        strip.getChildAt(1).performClick();
        waitUntil(() -> leaves.getAdapter().getCount() == 1 && row(leaves, 0).contains("事假"));
        assertTrue(row(leaves, 0).contains("家中有事"));

        // The third student is added on the stub after the home loaded, so only the 1500-pixel
        // pull to refresh brings it into the strip.
        addStudent(parent, "张小刚", "320623201201010049");
        pull(main.findViewById(R.id.sv_scroll_view), 1500);
        waitUntil(() -> strip.getAdapter().getItemCount() == 3);

        // next consumes each tap's intent, so each assertion checks only the screen that tap
        // started.
        click(main, R.id.rl_student_info);
        assertEquals(StuInformationActivity.class.getName(), next(main));
        click(main, R.id.rl_vacate_one);
        assertEquals(VacateOneActivity.class.getName(), next(main));
        click(main, R.id.iv_vacate_list);
        assertEquals(VacateListActivity.class.getName(), next(main));
        click(main, R.id.iv_information);
        assertEquals(InformationActivity.class.getName(), next(main));
    }

    @Test
    public void withoutStudentsTheHomeAsksForOneAndTwoBacksLeave() {
        addParent("13812345678", "abc123");
        MainActivity main = loginToHome("13812345678", "abc123");
        // With no student the strip hides and the empty view shows, and the buttons toast instead
        // of opening screens.
        waitUntil(() -> main.findViewById(R.id.rv_student).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_student_empty).getVisibility());
        click(main, R.id.iv_vacate_list);
        assertEquals("请添加学生", toast());
        click(main, R.id.rl_vacate_one);
        assertEquals("请添加学生才能请假", toast());
        click(main, R.id.exit);
        assertEquals("[添加学生, 取消, 确定]", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString());

        // The first back press only toasts; a second one finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", toast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void anExpiredLoginSendsTheButtonsToTheLoginScreen() {
        addStudent(addParent("13812345678", "abc123"), "张小明", "440304201003150018");
        MainActivity main = loginToHome("13812345678", "abc123");
        waitUntil(() -> main.findViewById(R.id.rv_student).getVisibility() == View.VISIBLE);
        // Emptying LOGIN_TIME after logging in makes each button open login instead of its own
        // screen.
        SharedPrefsUtil.putStringPref(main, GlobalContants.LOGIN_TIME, "");
        for (int button : new int[]{R.id.rl_student_info, R.id.rl_vacate_one, R.id.iv_vacate_list}) {
            click(main, button);
            assertEquals(LoginActivity.class.getName(), next(main));
        }
    }

    @Test
    public void leavesShowWithoutTheSymptomListAndARecycledRowShowsOnlyItsOwnLeave() {
        // The stub gets an extra reason code 3, 公假, and its province reply for symptom is set to
        // -1; the code-3 leave carries free text as its symptom.
        backend.seed.getAsJsonArray("leaveReason").add(JsonParser.parseString("{code:'3',name:'公假'}"));
        backend.provinceReplies.put("symptom", "-1");
        JsonObject ming = addStudent(addParent("13812345678", "abc123"), "张小明", "440304201003150018");
        leave(ming, LocalDate.now(), "2", "01");
        leave(ming, LocalDate.now().minusDays(1), "3", "运动会");
        MainActivity main = loginToHome("13812345678", "abc123");
        ListView leaves = main.findViewById(R.id.lv_absence);
        waitUntil(() -> leaves.getAdapter().getCount() == 2);
        // Row 0's view is passed back as the view to reuse for row 1, which must then show exactly
        // what a fresh row 1 shows, with no label background left over.
        View recycled = leaves.getAdapter().getView(1, leaves.getAdapter().getView(0, null, leaves), leaves);
        assertEquals(row(leaves, 1), texts(recycled));
        assertNull(recycled.findViewById(R.id.type_label).getBackground());
    }

    @Test
    public void codeListsFetchedWithinADayComeFromTheCache() {
        JsonObject ming = addStudent(addParent("13812345678", "abc123"), "张小明", "440304201003150018");
        leave(ming, LocalDate.now(), "2", "01");
        String now = String.valueOf(System.currentTimeMillis());
        // 25 hours, 90,000,000 ms, puts the diagnose cache past a day, while the other two lists
        // are marked as fetched now.
        String dayAgo = String.valueOf(System.currentTimeMillis() - 25 * 3600 * 1000L);
        String[][] prefs = {{"leaveReason_json", "[{\"code\":\"2\",\"name\":\"病假\"}]"}, {"leaveReason_json_get_time", now},
                {"symptom_json", "[{\"code\":\"01\",\"name\":\"低热\"}]"}, {"symptom_json_get_time", now},
                {"diagnose_json", "[{\"code\":\"02\",\"name\":\"旧名\"}]"}, {"diagnose_json_get_time", dayAgo}};
        for (String[] pref : prefs) {
            SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), pref[0], pref[1]);
        }
        MainActivity main = loginToHome("13812345678", "abc123");
        ListView leaves = main.findViewById(R.id.lv_absence);
        waitUntil(() -> leaves.getAdapter().getCount() == 1);
        // Positions 5 and 6 are the symptom and diagnose texts: 低热 comes from the cached symptom
        // list and 流感 from a refetched diagnose list, which also replaced the stale cache.
        assertEquals("[低热, 流感]", row(leaves, 0).subList(5, 7).toString());
        assertTrue(SharedPrefsUtil.getStringPref(main, "diagnose_json", "").contains("流感"));
    }
}
