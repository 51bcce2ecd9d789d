/*
 * Shared base for Robolectric tests that run real screens against a stub backend started fresh for
 * every test. Helpers launch activities and step the main looper, follow the intent an activity
 * started, type, click, pull and read the visible texts of a view tree, while waitUntil spins the
 * looper for replies that arrive from background threads. addParent and addStudent seed the stub's
 * maps the way a sign-up and an enrolment would leave them, and loginToHome turns them into a
 * logged-in home screen.
 */
package com.evsatix.healthmonitor.patriarch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubbackend.StubBackend;

/** Starts the stub backend for each test (the proxy setting points the app at it) and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Replaced before each test, so records added by one test never reach the next.
     */
    protected StubBackend backend;

    @Before
    public void startBackend() throws Exception {
        backend = StubBackend.start();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Runs the main looper until the condition holds: replies arrive from okhttp's threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The loop idles the main looper, checks the condition and sleeps 20 ms, for at most 15
        // seconds; fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    protected static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start and resume, and the idle after it runs
        // whatever those steps posted.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Asserts that the activity started the given screen next, and opens it with that intent. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so the next call sees the screen
        // started after this one.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return launch(type, next);
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** Types as a person does: the field takes the focus first (some screens hide the keyboard from the focused view). */
    protected static void typeIn(Activity activity, int id, String text) {
        shadowOf(activity).setCurrentFocus(activity.findViewById(id));
        type(activity, id, text);
    }

    /**
     * The idle runs work the click posted; answers from the network still need waitUntil.
     */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a toast with this text. */
    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(toast()));
    }

    /** The texts of the shown TextViews (buttons included) under root, in layout order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped with its whole subtree and empty texts are left out; a parent's
        // text comes before its children's, depth first.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Drags the view dy pixels (down when positive) and lets go, as a person pulls to refresh. */
    protected static void pull(View view, int dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Forty moves spread the drag evenly: with dy 1500 the finger goes from y 300 through
        // 337.5 and 375 on to 1800, one millisecond apart.
        for (int i = 1; i <= 40; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, 10, 300 + dy * i / 40f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 41, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
        idle();
    }

    /** A pupil of the seed's class 1 (一年级1班) bound to the parent, on the app server and the province platform. */
    protected JsonObject addStudent(StubBackend.User parent, String name, String idNumber) {
        // Ids start at 30000 and grow with the map's size, so the first student gets 30000 and the
        // second 30001.
        String id = String.valueOf(30000 + backend.provinceStudents.size());
        // The birthday is digits 7 to 14 of the ID number, rewritten as yyyy-MM-dd.
        String birthday = idNumber.substring(6, 10) + "-" + idNumber.substring(10, 12) + "-" + idNumber.substring(12, 14);
        backend.provinceStudents.put(id, JsonParser.parseString(String.format("{studentId:'%s',classId:'1',schoolId:'5230',"
                + "schoolCode:'3206230181',name:'%s',sex:'1',birthday:'%s',idcard:'%s',grade:'11',className:'1'}",
                id, name, birthday, idNumber)).getAsJsonObject());
        // Field m carries the same id as the province record, which leave records use as their
        // studentId; field a is that id with 4 in front.
        JsonObject student = JsonParser.parseString(String.format("{a:'4%s',b:'11',c:'1',e:'%s',f:'1',g:'%s',h:'',i:'%s',"
                + "j:'一年级',k:'5230',l:'1',m:'%s',n:'3206230181'}", id, name, birthday, ParamSigner.scrambleIdNumber(idNumber), id))
                .getAsJsonObject();
        parent.students.add(student);
        return student;
    }

    /** A parent account on the stub, as a sign-up would leave it. */
    protected StubBackend.User addParent(String phone, String password) {
        StubBackend.User user = new StubBackend.User();
        // Users are keyed by phone and numbered from 20000, and the password is kept as the MD5
        // hex of the plain text, which the tests compare against after a change.
        user.id = String.valueOf(20000 + backend.users.size());
        user.phone = phone;
        user.nickname = phone;
        user.password = ParamSigner.md5Hex(password);
        backend.users.put(phone, user);
        return user;
    }

    /** Logs in through the login screen, as after the splash, and opens the home screen it starts. */
    protected MainActivity loginToHome(String phone, String password) {
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("isFirst", true));
        type(login, R.id.phone_number, phone);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // peekNextStartedActivity leaves the intent in place so follow can check it and consume
        // it.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return follow(login, MainActivity.class);
    }
}
