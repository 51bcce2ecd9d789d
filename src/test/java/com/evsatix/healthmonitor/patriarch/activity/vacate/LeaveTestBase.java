/*
 * Shared setup and view helpers for the leave tests, on top of AppTestBase's stub backend.
 * bindStudent and seedLeave write records that all carry PROVINCE_ID, so the parent's pupil, the
 * province pupil and the seeded leaves refer to one student. The view helpers build adapter rows
 * directly, click by text and hand activity results back, calling idle after each action so posted
 * work has run before the next assertion.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.google.gson.JsonObject;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import stubbackend.StubBackend;

/** A parent with one bound student on the stub, leaves seeded on the province side, and list and result helpers. */
public abstract class LeaveTestBase extends AppTestBase {
    protected static final String PROVINCE_ID = "30001";
    /**
     * Read from the system clock once, so expected dates move with the day the tests run.
     */
    protected static final LocalDate TODAY = LocalDate.now();

    /** Binds a pupil of the seed's class 1 to the parent, on the app server and on the province platform. */
    protected void bindStudent(StubBackend.User parent, String name) {
        // The same name and PROVINCE_ID go on both records, so the app side and the province side
        // name one pupil.
        backend.provinceStudents.put(PROVINCE_ID, json("classId", "1", "schoolId", "5230", "schoolCode", "3206230181",
                "name", name, "studentId", PROVINCE_ID));
        parent.students.add(json("a", "40001", "b", "11", "c", "1", "e", name, "f", "1", "g", "2018-03-02", "h", "",
                "i", "320623201803020011", "j", "一年级", "k", "5230", "l", "1", "m", PROVINCE_ID, "n", "3206230181"));
    }

    /** A leave as saveAbensce stores it; reason "1" personal (symptom is the text), "2" sick. */
    protected JsonObject seedLeave(String id, LocalDate begin, LocalDate end, String days, String reason, String symptom) {
        // Only reason "2" gets a hospital visit and a diagnosis code. The returned object is the
        // one stored, so changing it changes the seeded leave.
        boolean sick = reason.equals("2");
        JsonObject leave = json("schoolId", "5230", "classId", "1", "schoolCode", "3206230181", "studentId", PROVINCE_ID,
                "listId", id, "beginDate", begin.toString(), "endDate", end.toString(), "absenceDays", days, "reason", reason,
                "symptom", symptom, "hospitalize", sick ? "2" : "", "diagnose", sick ? "01" : "", "dgOther", "", "confirmStatus", "0");
        backend.leaves.put(id, leave);
        return leave;
    }

    private static JsonObject json(String... pairs) {
        JsonObject object = new JsonObject();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException at
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) {
            object.addProperty(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    protected static String field(JsonObject object, String key) {
        // Gson's get returns null for a missing key, so this throws NullPointerException.
        return object.get(key).getAsString();
    }

    /** The n-th school day (Monday to Friday) counted from start, start included when it is one. */
    protected static LocalDate schoolDay(LocalDate start, int n) {
        LocalDate day = start;
        while (true) {
            // The && short-circuits, so n drops only on weekdays; from a Saturday with n = 1 the
            // result is Monday. n must be at least 1, or n never reaches 0 and the loop never
            // ends.
            if (day.getDayOfWeek() != DayOfWeek.SATURDAY && day.getDayOfWeek() != DayOfWeek.SUNDAY && --n == 0) {
                return day;
            }
            day = day.plusDays(1);
        }
    }

    /** A date as the lists show it, yyyy.MM.dd. */
    protected static String dots(LocalDate date) {
        return date.toString().replace('-', '.');
    }

    protected static void clickItem(AdapterView<?> list, int position) {
        // The row comes fresh from the adapter rather than from laid-out children, so any position
        // can be clicked.
        View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        idle();
    }

    /** What each of the adapter's rows shows, its texts joined. */
    protected static List<String> rows(AdapterView<?> list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(String.join("", texts(list.getAdapter().getView(i, null, list))));
        }
        return rows;
    }

    protected static void clickText(View root, String text) {
        // Every matching TextView in the tree is clicked, not just the first, and idle runs after
        // each visited view.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
        idle();
    }

    /** The calendar's marked days, day and mark. */
    protected static List<String> marks(View calendar) {
        List<String> marks = new ArrayList<>();
        for (String cell : rows((AdapterView<?>) calendar.findViewById(R.id.day_header_view))) {
            // Day cells show two digits, so a longer cell carries a mark, as "10事" does.
            if (cell.length() > 2) {
                marks.add(cell);
            }
        }
        return marks;
    }

    /** Hands the child's result back to the screen that started it for a result. */
    protected static void returnResult(Activity parent, Activity child) {
        // The child's starting intent lets the parent's shadow find the request code it used, and
        // the child's result code and data pass on as set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
