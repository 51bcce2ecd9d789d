/*
 * Drives the home screen's title-bar menu: changing the password, sending feedback, opening the
 * privacy policy and logging out, each checked against what the stub backend recorded and what the
 * app kept in shared preferences. Two more tests cover an unaccepted JWT, which sends the home
 * screen to login for a result, and a server clock ten minutes off, which stops login with a
 * dialog. Menu rows are found by their label text, so a renamed label breaks the helpers.
 */
package com.evsatix.healthmonitor.patriarch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.AgreementActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.OpinionActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.UpdatePasswordActivity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The home screen's menu and what it opens; a stale JWT and a request time too far off. */
public class HomeMenuJobsTest extends AppTestBase {
    private static final String PHONE = "13812345678";

    /** Taps the title bar's menu icon and returns the labels of the menu rows shown. */
    private static List<String> openMenu(MainActivity main) {
        // Each call taps the icon and shows a fresh popup; each row is built from the adapter with
        // no view to reuse, and the row's first visible text is its label.
        click(main, R.id.homeIcon);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView list = popup.getContentView().findViewById(R.id.list_item);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            labels.add(texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        return labels;
    }

    private static void choose(MainActivity main, String item) {
        // The position comes from the labels just read, and a label missing from the menu gives
        // -1, which makes the click fail.
        int position = openMenu(main).indexOf(item);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_item);
        // performItemClick calls the list's item click listener as a tap on that row would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheNewOneLogsIn() {
        addParent(PHONE, "abc123");
        MainActivity main = loginToHome(PHONE, "abc123");
        choose(main, "修改密码");
        UpdatePasswordActivity update = follow(main, UpdatePasswordActivity.class);
        assertEquals("修改密码", update.titleText.getText().toString());
        // The middle four digits of the phone are hidden.
        assertEquals("138****5678", text(update, R.id.tv_phone));
        click(update, R.id.tv_send_code);
        // The button turns into a countdown at once, before the reply's toast arrives.
        assertEquals("60秒后重发", text(update, R.id.tv_send_code));
        waitForToast("验证码已发送");

        // The stub records the code it sent for each phone, and the test types it back.
        typeIn(update, R.id.et_code, backend.smsCodes.get(PHONE));
        typeIn(update, R.id.et_old_password, "abc124");
        // The old password is checked first: a wrong one is refused even though both new fields
        // are still empty.
        click(update, R.id.btn_submit);
        assertEquals("原密码错误", toast());
        typeIn(update, R.id.et_old_password, "abc123");
        typeIn(update, R.id.et_new_password, "abcdef");
        // A new password of letters only is refused before the confirmation is compared.
        click(update, R.id.btn_submit);
        assertEquals("密码必须由字母和数字组成", toast());
        typeIn(update, R.id.et_new_password, "xyz789");
        typeIn(update, R.id.et_confirm_password, "xyz788");
        click(update, R.id.btn_submit);
        assertEquals("重复密码跟新密码不一致", toast());
        typeIn(update, R.id.et_confirm_password, "xyz789");
        click(update, R.id.btn_submit);
        waitForToast("修改成功");
        assertEquals(ParamSigner.md5Hex("xyz789"), backend.users.get(PHONE).password);
        // After success both the home and the password screen finish, and the password screen
        // opens login with the phone already filled in.
        assertTrue(main.isFinishing() && update.isFinishing());
        // Logged in without 记住密码: no password is kept in plain text.
        assertEquals("", SharedPrefsUtil.getStringPref(update, "password", ""));

        LoginActivity login = follow(update, LoginActivity.class);
        assertEquals(PHONE, text(login, R.id.phone_number));
        typeIn(login, R.id.password, "xyz789");
        click(login, R.id.login);
        waitForToast("登录成功");
        follow(login, MainActivity.class);
    }

    @Test
    public void feedbackRefusesAnEmptyOpinionAndABadEmailAndSendsAGoodOne() {
        String id = addParent(PHONE, "abc123").id;
        MainActivity main = loginToHome(PHONE, "abc123");
        choose(main, "意见反馈");
        OpinionActivity opinion = follow(main, OpinionActivity.class);
        // Checks run in order: an empty opinion first, then the email parent@example, and nothing
        // reaches the stub until both pass.
        click(opinion, R.id.submit);
        assertEquals("请输入您的意见", toast());
        typeIn(opinion, R.id.opinion, "请假记录能否按月查看");
        typeIn(opinion, R.id.email, "parent@example");
        click(opinion, R.id.submit);
        assertEquals("请输入正确的邮箱", toast());
        assertTrue(backend.feedback.isEmpty());
        typeIn(opinion, R.id.email, "parent@example.com");
        click(opinion, R.id.submit);
        waitForToast("提交成功");
        assertTrue(opinion.isFinishing());
        JsonObject sent = backend.feedback.get(0);
        // The stub keeps each feedback body as sent, with ui, lw and fc holding the user id, the
        // email and the opinion.
        assertEquals(id, sent.get("ui").getAsString());
        assertEquals("parent@example.com", sent.get("lw").getAsString());
        assertEquals("请假记录能否按月查看", sent.get("fc").getAsString());
    }

    @Test
    public void menuOpensThePrivacyPolicyAndLogsOutAfterConfirming() {
        addParent(PHONE, "abc123");
        MainActivity main = loginToHome(PHONE, "abc123");
        assertEquals(List.of("修改密码", "意见反馈", "隐私政策", "退出"), openMenu(main));
        // openMenu left the popup showing, so it is dismissed before choose opens it again.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        choose(main, "隐私政策");
        assertEquals("用户协议和隐私政策", follow(main, AgreementActivity.class).titleText.getText().toString());

        choose(main, "退出");
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(List.of("提示：", "是否确认要退出？", "是", "否"), texts(confirm.getWindow().getDecorView()));
        // The positive button only closes the dialog: no screen starts and the login state holds.
        // Logging out is wired to the negative button, tested below.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(confirm.isShowing());
        assertNull(shadowOf(main).peekNextStartedActivity());
        assertTrue(GlobalContants.getLoginState(main));

        choose(main, "退出");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(follow(main, LoginActivity.class).getIntent().getBooleanExtra("isFirst", false));
        assertTrue(main.isFinishing());
        // The default x tells a missing key from one cleared to an empty string, so this shows
        // that logout stored "".
        assertEquals("", SharedPrefsUtil.getStringPref(main, GlobalContants.LOGIN_TIME, "x"));
        assertFalse(GlobalContants.getLoginState(main));
    }

    @Test
    public void aStaleJwtSendsADataScreenToLoginWhichReturnsAfterLoggingIn() {
        addParent(PHONE, "abc123");
        // The jwt preference is set before a launch that skips logging in, so MainActivity's first
        // requests carry a jwt no login issued.
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), "jwt", "expired");
        MainActivity main = launch(MainActivity.class);
        waitUntil(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
        // Login is started for a result with request code 12.
        assertEquals(12, shadowOf(main).getNextStartedActivityForResult().requestCode);
        LoginActivity login = follow(main, LoginActivity.class);
        typeIn(login, R.id.phone_number, PHONE);
        typeIn(login, R.id.password, "abc123");
        click(login, R.id.login);
        waitUntil(login::isFinishing);
        assertEquals("登录成功", toast());
        // Login finishes with RESULT_OK and starts nothing, handing control back to the waiting
        // home screen.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void aRequestTimeTooFarOffShowsTheRequestDialog() {
        addParent(PHONE, "abc123");
        // Ten minutes in milliseconds, 600000, shifts the stub's clock against the app's request
        // time.
        backend.clockOffset = 10 * 60 * 1000;
        LoginActivity login = launch(LoginActivity.class, new Intent().putExtra("isFirst", true));
        typeIn(login, R.id.phone_number, PHONE);
        typeIn(login, R.id.password, "abc123");
        click(login, R.id.login);
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure) != null);
        Dialog request = ShadowDialog.getLatestDialog();
        assertEquals(List.of("请求时间超时", "确定"), texts(request.getWindow().getDecorView()));
        request.findViewById(R.id.tv_sure).performClick();
        idle();
        assertFalse(request.isShowing());
        // Confirming only closes the dialog; the login never went through, so no screen starts.
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
