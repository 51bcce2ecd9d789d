/*
 * Drives a personal and a sick leave request through the real screens against the stub backend,
 * from login to the home list. Both tests start with startLeave, which leaves VacateTwoActivity
 * with a pupil and today's start date, and then branch on the leave type. Personal leave goes
 * through VacateThreeActivity for a reason, and sick leave goes through VacateFourActivity and
 * VacateDiagnoseActivity. Each child screen's result is handed back with returnResult before the
 * parent is checked. Each submission is first made to fail and then to pass, and the saved record
 * is then checked field by field.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.tag.FlowTagLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1 and 2 of the leave issue: asking for personal and for sick leave from the home screen. */
public class LeaveRequestTest extends LeaveTestBase {
    @Test
    public void personalLeaveIsAskedForFromHomeAndShowsThere() {
        VacateTwoActivity two = startLeave();
        GridView types = two.findViewById(R.id.gv_menu_grade);
        assertEquals(List.of("病假", "事假"), rows(types));
        clickItem(types, 1);
        clickItem((GridView) two.findViewById(R.id.gv_duration), 4);
        assertTrue(texts(two.findViewById(R.id.tv_days)).contains("4.0天"));
        click(two, R.id.tv_next);
        VacateThreeActivity three = follow(two, VacateThreeActivity.class);
        click(three, R.id.tv_submit);
        assertEquals("输入请假缘由", toast());
        type(three, R.id.et_reason, "回老家");
        click(three, R.id.tv_submit);
        returnResult(two, three);
        assertEquals(List.of("事假"), rows(types));
        assertEquals(List.of("回老家", "提交请假"), texts(two.findViewById(R.id.ll_reason)));

        // A seeded one-day leave three days on falls inside the 4.0 days just chosen, so applying
        // is refused with the overlap toast.
        seedLeave("9001", TODAY.plusDays(3), TODAY.plusDays(3), "1.0", "1", "看病");
        click(two, R.id.bt_apply_for_leave);
        waitForToast("请假时间重复");
        // Duration item 0 plus one step gives the 1.0 days the saved record holds, ending on
        // schoolDay(TODAY, 1), which is at most two days on and so clear of the seeded leave.
        clickItem((GridView) two.findViewById(R.id.gv_duration), 0);
        click(two, R.id.iv_plus);
        // An empty province reply to saveAbensce makes the submit fail with the failure toast;
        // clearing the reply map lets the next press through.
        backend.provinceReplies.put("saveAbensce", "");
        click(two, R.id.bt_apply_for_leave);
        waitForToast("请假信息提交失败");
        backend.provinceReplies.clear();
        click(two, R.id.bt_apply_for_leave);
        waitForToast("请假信息提交成功");
        JsonObject saved = backend.leaves.get("10001");
        // Reason "1" marks personal leave, and the typed reason is stored under symptom, as
        // seedLeave does for personal leaves.
        assertEquals(List.of("1", TODAY.toString(), schoolDay(TODAY, 1).toString(), "1.0", "回老家"),
                List.of(field(saved, "reason"), field(saved, "beginDate"), field(saved, "endDate"),
                        field(saved, "absenceDays"), field(saved, "symptom")));

        MainActivity home = follow(two, MainActivity.class);
        ListView leaves = home.findViewById(R.id.lv_absence);
        // The list fills asynchronously, so the test waits for the seeded and the new leave. Row 1
        // is the new one: type, dotted range, days, unconfirmed status and reason.
        waitUntil(() -> leaves.getCount() == 2);
        assertEquals("事假" + dots(TODAY) + "-" + dots(schoolDay(TODAY, 1)) + "1.0天未确认回老家", rows(leaves).get(1));
    }

    @Test
    public void sickLeaveTakesSymptomsDiagnosisAndHospitalVisit() {
        VacateTwoActivity two = startLeave();
        clickItem((GridView) two.findViewById(R.id.gv_menu_grade), 0);
        clickItem((GridView) two.findViewById(R.id.gv_duration), 2);
        click(two, R.id.tv_next);
        VacateFourActivity four = follow(two, VacateFourActivity.class);
        // Submission checks symptoms, then diagnosis, then hospital visit, with one toast for the
        // first missing step, so each failed submit below names the next unfilled one.
        click(four, R.id.btn_submit);
        assertEquals("请选择症状", toast());

        click(four, R.id.symptom);
        VacateDiagnoseActivity symptoms = follow(four, VacateDiagnoseActivity.class);
        FlowTagLayout tags = symptoms.findViewById(R.id.foodFlowTagLayout);
        assertEquals(List.of("请选择症状（可多选）", "发热", "咳嗽", "腹泻", "呕吐", "皮疹", "其他", "确定"), texts(symptoms.findViewById(android.R.id.content)).subList(1, 9));
        tags.getChildAt(0).performClick();
        tags.getChildAt(1).performClick();
        click(symptoms, R.id.submit);
        returnResult(four, symptoms);
        assertEquals("发热,咳嗽", texts(four.findViewById(R.id.symptom)).get(0));
        click(four, R.id.btn_submit);
        assertEquals("请选择疾病", toast());

        click(four, R.id.diagnose);
        VacateDiagnoseActivity diagnosis = follow(four, VacateDiagnoseActivity.class);
        FlowTagLayout diseases = diagnosis.findViewById(R.id.foodFlowTagLayout);
        diseases.getChildAt(0).performClick();
        diseases.getChildAt(4).performClick();
        // Picking tag 4 after tag 0 leaves only tag 4 selected and demands free text. Empty text
        // is refused, "01" is rejected, and the typed disease replaces the diagnosis label and is
        // saved as dgOther.
        assertEquals(List.of(4), diseases.getSelectList());
        click(diagnosis, R.id.submit);
        assertEquals("请输入请假其他疾病", toast());
        type(diagnosis, R.id.et, "01");
        click(diagnosis, R.id.submit);
        assertEquals("其他疾病输入不合理", toast());
        type(diagnosis, R.id.et, "肺炎");
        click(diagnosis, R.id.submit);
        returnResult(four, diagnosis);
        assertEquals("肺炎", texts(four.findViewById(R.id.diagnose)).get(0));
        click(four, R.id.btn_submit);
        assertEquals("请选择就医情况", toast());

        click(four, R.id.symptom);
        VacateDiagnoseActivity again = follow(four, VacateDiagnoseActivity.class);
        // Reopening the symptom screen keeps the earlier picks; this screen is left without
        // returning a result.
        assertEquals(List.of(0, 1), ((FlowTagLayout) again.findViewById(R.id.foodFlowTagLayout)).getSelectList());

        click(four, R.id.hospitalize);
        Dialog visits = ShadowDialog.getLatestDialog();
        assertTrue(visits.isShowing());
        visits.findViewById(R.id.confirm).performClick();
        // Confirming with nothing picked toasts and keeps the dialog open; grid item 1 then shows
        // as 门诊 and is saved as "2".
        assertEquals("请选择就医情况", toast());
        clickItem((GridView) visits.findViewById(R.id.grade_grid), 1);
        visits.findViewById(R.id.confirm).performClick();
        assertEquals("门诊", texts(four.findViewById(R.id.hospitalize)).get(0));

        backend.provinceReplies.put("saveAbensce", "");
        click(four, R.id.btn_submit);
        waitForToast("请假信息提交失败");
        backend.provinceReplies.clear();
        click(four, R.id.btn_submit);
        waitForToast("请假信息提交成功");
        JsonObject saved = backend.leaves.get("10001");
        assertEquals(List.of("2", "01,02", "99", "肺炎", "2", schoolDay(TODAY, 2).toString(), "2.0"),
                List.of(field(saved, "reason"), field(saved, "symptom"), field(saved, "diagnose"), field(saved, "dgOther"),
                        field(saved, "hospitalize"), field(saved, "endDate"), field(saved, "absenceDays")));
        MainActivity home = follow(four, MainActivity.class);
        ListView leaves = home.findViewById(R.id.lv_absence);
        waitUntil(() -> leaves.getCount() == 1);
        // No leave is seeded here, so the list holds only the new row, which ends with the symptom
        // names and then the typed disease.
        assertEquals("病假" + dots(TODAY) + "-" + dots(schoolDay(TODAY, 2)) + "2.0天未确认发热,咳嗽肺炎", rows(leaves).get(0));
    }

    /** Logs in with a bound student, opens the ask-leave screens and picks the start date, today. */
    private VacateTwoActivity startLeave() {
        bindStudent(addParent("13800000001", "secret1"), "小明");
        MainActivity home = loginToHome("13800000001", "secret1");
        waitUntil(() -> texts(home.findViewById(R.id.rv_student)).contains("小明"));
        click(home, R.id.rl_vacate_one);
        VacateOneActivity one = follow(home, VacateOneActivity.class);
        // Pressing next before a pupil is chosen is refused with a toast.
        click(one, R.id.tv_next);
        assertEquals("请选择需要请假的学生", toast());
        clickItem((ListView) one.findViewById(R.id.lv_student), 0);
        click(one, R.id.tv_next);
        VacateTwoActivity two = follow(one, VacateTwoActivity.class);
        waitUntil(() -> ((GridView) two.findViewById(R.id.gv_menu_grade)).getCount() == 2);
        click(two, R.id.tv_select_time);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(List.of(String.valueOf(TODAY.getYear()), String.valueOf(TODAY.getMonthValue()),
                String.valueOf(TODAY.getDayOfMonth()), "取消", "确定"), texts(picker.getWindow().getDecorView()));
        // The wheels sit two levels down in the dialog content. The year wheel reaches the year
        // one month ahead, and the day wheel starts at today's day.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        wheels = (ViewGroup) wheels.getChildAt(0);
        assertEquals(TODAY.plusMonths(1).getYear(), ((NumberPicker) wheels.getChildAt(0)).getMaxValue());
        assertEquals(TODAY.getDayOfMonth(), ((NumberPicker) wheels.getChildAt(2)).getMinValue());
        clickText(picker.getWindow().getDecorView(), "确定");
        assertTrue(texts(two.findViewById(R.id.tv_select_time)).contains(TODAY.toString()));
        return two;
    }
}
