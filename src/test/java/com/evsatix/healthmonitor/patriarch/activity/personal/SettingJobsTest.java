/*
 * Opens the settings and bind-phone screens directly by intent, as a parent whose login is written
 * into preferences before each test. The settings test follows each item to the screen it opens
 * and confirms logout. The bind-phone test checks the local input checks and runs the 60-second
 * code countdown to its end in virtual time.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Screens nothing in the app opens, opened by their intents as a logged-in parent. */
public class SettingJobsTest extends AppTestBase {
    /**
     * Stores a phone number, an expiry of 7200 and the current time as login time, which the
     * screens treat as a login that still holds.
     */
    @Before
    public void loggedIn() {
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), "phone_number", "13812345678");
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), GlobalContants.LOGIN_EXPIRES, "7200");
        SharedPrefsUtil.putStringPref(RuntimeEnvironment.getApplication(), GlobalContants.LOGIN_TIME, System.currentTimeMillis() + "");
    }

    private static List<String> shown(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    @Test
    public void settingShowsTheMaskedPhoneAndItsItemsOpenBindPhoneChangePasswordAndLogOut() {
        SettingActivity setting = launch(SettingActivity.class);
        // The phone is shown masked, keeping only its first three and last four digits.
        assertEquals(List.of("设置", "绑定手机", "138****5678", "修改密码", "退出登录"), shown(setting));
        click(setting, R.id.bind_phone_item);
        assertEquals(List.of("绑定手机", "当前手机号", "138****5678"), shown(follow(setting, BindPhoneActivity.class)));
        click(setting, R.id.update_password_item);
        follow(setting, UpdatePasswordActivity.class);

        click(setting, R.id.logout);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(confirm.getWindow().getDecorView()).contains("您是否确定要退出登录"));
        // Tapping the dialog's negative button is what logs out here. Idling lets that work run
        // before the checks.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(follow(setting, LoginActivity.class).getIntent().getBooleanExtra("isFirst", false));
        assertTrue(setting.isFinishing());
        // After logout getLoginState reports false.
        assertFalse(GlobalContants.getLoginState(setting));
    }

    @Test
    public void bindPhone2ChecksThePhoneAndCodeAndCountsDown() {
        BindPhone2Activity bind = launch(BindPhone2Activity.class);
        assertTrue(shown(bind).contains("138****5678"));
        // Checks run in this order: empty phone, wrong length (ten digits), then missing code.
        click(bind, R.id.bt_style1_save);
        assertEquals("请输入手机号", toast());
        typeIn(bind, R.id.et_userphone, "1391234567");
        click(bind, R.id.bt_style1_save);
        assertEquals("手机号错误", toast());
        typeIn(bind, R.id.et_userphone, "13912345678");
        click(bind, R.id.bt_style1_save);
        assertEquals("请输入验证码", toast());

        TextView getCode = bind.findViewById(R.id.tv_get_authcode);
        click(bind, R.id.tv_get_authcode);
        assertEquals("60秒后重发", getCode.getText().toString());
        // During the countdown the label is not clickable, so a second request cannot be sent.
        // After 60 virtual seconds both the label and clickability come back.
        assertFalse(getCode.isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }
}
