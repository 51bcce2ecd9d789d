/*
 * Exercises registration, login and password reset against the stub backend. Each test seeds a
 * parent with addParent and opens login the way the splash does, with isFirst true. It then moves
 * between screens with follow. Local input checks show a toast at once and are read with toast.
 * Server answers arrive asynchronously and are awaited with waitForToast. The SMS code the stub
 * issued is read from backend.smsCodes, and stored passwords are compared with md5Hex of the plain
 * text.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Register, log in and forgot password, from the login screen the splash opens. */
public class AccountJobsTest extends AppTestBase {
    private static final String PHONE = "13812345678";

    private static LoginActivity openLogin() {
        return launch(LoginActivity.class, new Intent().putExtra("isFirst", true));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String wrong(String code) {
        // Gives a six-digit code the stub cannot have sent: 000000, or 111111 when the real code
        // happens to be 000000.
        return code.equals("000000") ? "111111" : "000000";
    }

    @Test
    public void registerChecksThePhoneSendsACodeAndSignsUp() {
        addParent("13900000000", "abc123");
        LoginActivity login = openLogin();
        click(login, R.id.go_register);
        RegisterActivity register = follow(login, RegisterActivity.class);

        click(register, R.id.send_auth_code);
        assertEquals("请输入手机号", toast());
        typeIn(register, R.id.phone_number, "1381234567");
        click(register, R.id.send_auth_code);
        // Ten digits are refused locally and no countdown starts, so the button keeps its label.
        assertEquals("请输入正确的手机号", toast());
        assertEquals("获取验证码", text(register, R.id.send_auth_code));
        typeIn(register, R.id.phone_number, "13900000000");
        click(register, R.id.send_auth_code);
        // A registered number is refused by the server. Idling 60 virtual seconds lets any
        // countdown started by the send run out, so the button is ready again.
        waitForToast("用户已注册");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", text(register, R.id.send_auth_code));

        typeIn(register, R.id.phone_number, PHONE);
        click(register, R.id.send_auth_code);
        // The countdown label is set as soon as send is tapped, before the server's reply arrives.
        assertEquals("60秒后重发", text(register, R.id.send_auth_code));
        waitForToast("验证码已发送");
        String code = backend.smsCodes.get(PHONE);
        typeIn(register, R.id.auth_code, code);
        // Password rules are checked locally in this order: length 6 to 16 (five characters fail),
        // then letters and digits both present (letters alone fail).
        typeIn(register, R.id.password, "abc12");
        click(register, R.id.register);
        assertEquals("密码长度6-16位之间", toast());
        typeIn(register, R.id.password, "abcdefg");
        click(register, R.id.register);
        assertEquals("密码必须由字母和数字组成", toast());
        typeIn(register, R.id.password, "abc123");
        // A wrong code with a valid password gets past the local checks and is refused by the
        // server.
        typeIn(register, R.id.auth_code, wrong(code));
        click(register, R.id.register);
        waitForToast("验证码错误，注册失败");
        typeIn(register, R.id.auth_code, code);
        click(register, R.id.register);
        waitForToast("注册成功");

        assertTrue(follow(register, LoginActivity.class).getIntent().getBooleanExtra("isFirst", false));
        // The stub user's password must equal md5Hex of the typed one.
        assertEquals(ParamSigner.md5Hex("abc123"), backend.users.get(PHONE).password);
    }

    @Test
    public void logInRegistersTheDeviceRefusesAWrongPasswordAndRemembersIt() {
        addParent(PHONE, "abc123");
        LoginActivity login = openLogin();
        click(login, R.id.login);
        assertEquals("请输入账号", toast());
        // A number starting with 2 is refused as not valid before the password is looked at.
        typeIn(login, R.id.phone_number, "23812345678");
        click(login, R.id.login);
        assertEquals("手机号不合法", toast());
        typeIn(login, R.id.phone_number, PHONE);
        click(login, R.id.login);
        assertEquals("请输入密码", toast());

        // No appid is stored before the first login attempt.
        assertEquals("", SharedPrefsUtil.getStringPref(login, "appid", ""));
        typeIn(login, R.id.password, "abc124");
        click(login, R.id.login);
        waitForToast("帐号或密码错误");
        // The token is stored even though the password was refused, and no screen is started.
        assertFalse(SharedPrefsUtil.getStringPref(login, "token", "").isEmpty());
        assertNull(shadowOf(login).peekNextStartedActivity());

        // With remember password checked, the next login screen comes up with both fields filled
        // and the box ticked.
        typeIn(login, R.id.password, "abc123");
        ((CheckBox) login.findViewById(R.id.remember_password)).setChecked(true);
        click(login, R.id.login);
        waitForToast("登录成功");
        follow(login, MainActivity.class);
        assertTrue(login.isFinishing());
        // After a successful login the stub user's id is kept as customer_id.
        assertEquals(backend.users.get(PHONE).id, SharedPrefsUtil.getStringPref(login, "customer_id", ""));

        LoginActivity again = openLogin();
        assertEquals(PHONE, text(again, R.id.phone_number));
        assertEquals("abc123", text(again, R.id.password));
        assertTrue(((CheckBox) again.findViewById(R.id.remember_password)).isChecked());
        // Closed while no field holds the focus.
        Robolectric.buildActivity(LoginActivity.class).setup().pause().stop().destroy();
    }

    @Test
    public void forgotPasswordSetsANewPasswordThatLogsIn() {
        addParent(PHONE, "abc123");
        LoginActivity login = openLogin();
        click(login, R.id.forget_password);
        FindPasswordActivity find = follow(login, FindPasswordActivity.class);
        typeIn(find, R.id.et_userphone, "13900000000");
        // Every field except the phone is valid, so the refusal comes from the server's
        // not-registered check.
        typeIn(find, R.id.et_style2_code, "123456");
        typeIn(find, R.id.et_findpwd_password, "new123");
        typeIn(find, R.id.et_style2_password1, "new123");
        click(find, R.id.bt_style1_save);
        waitForToast("用户未注册");

        typeIn(find, R.id.et_userphone, PHONE);
        click(find, R.id.tv_style2_code);
        assertEquals("60秒后重发", text(find, R.id.tv_style2_code));
        waitForToast("验证码已发送");
        String code = backend.smsCodes.get(PHONE);
        // Seventeen characters exceed the 16-character limit. After that, the repeat field is
        // checked for length before its content.
        typeIn(find, R.id.et_findpwd_password, "new1234567890abcd");
        click(find, R.id.bt_style1_save);
        assertEquals("密码长度6-16位之间", toast());
        typeIn(find, R.id.et_findpwd_password, "new123");
        typeIn(find, R.id.et_style2_password1, "new1234");
        click(find, R.id.bt_style1_save);
        assertEquals("重复密码跟密码长度不一致", toast());
        typeIn(find, R.id.et_style2_password1, "new124");
        click(find, R.id.bt_style1_save);
        assertEquals("重复密码跟密码不一致", toast());
        typeIn(find, R.id.et_style2_password1, "new123");
        typeIn(find, R.id.et_style2_code, wrong(code));
        click(find, R.id.bt_style1_save);
        waitForToast("验证码错误");
        typeIn(find, R.id.et_style2_code, code);
        click(find, R.id.bt_style1_save);
        waitForToast("修改成功");
        // A successful reset closes the screen and leaves no stored password.
        assertTrue(find.isFinishing());
        assertEquals(ParamSigner.md5Hex("new123"), backend.users.get(PHONE).password);
        assertEquals("", SharedPrefsUtil.getStringPref(find, "password", ""));

        // The login screen opened first is still alive underneath and logs in with the new
        // password.
        typeIn(login, R.id.phone_number, PHONE);
        typeIn(login, R.id.password, "new123");
        click(login, R.id.login);
        waitForToast("登录成功");
        follow(login, MainActivity.class);
    }
}
