/*
 * Drives the splash screen through the first-launch agreement dialog, the permission request and
 * its timed hand-off to the next screen, with Robolectric shadows standing in for the system.
 * agreeAndAskForPermissions leaves a recorded permission request. Tests answer that request
 * through onRequestPermissionsResult. The splash moves on only after a delay, so nextAfterASecond
 * advances the main looper's clock before it reads the started intent. Routing on later launches
 * depends on preferences written before launch: the agree flag, the login expiry and the login
 * time.
 */
package com.evsatix.healthmonitor.patriarch.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.AgreementActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The first launch (agreement, permissions) and where the splash goes next. */
public class SplashJobsTest extends AppTestBase {
    /**
     * Order matters here: the requested permissions are compared as one comma-joined string, so
     * this array must list them in the order the splash asks for them.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks the dialog up by its fragment tag. The result is null when the splash did not show it,
     * and the later-launch test relies on that.
     */
    private static DialogFragment agreement(SplashActivity splash) {
        return (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("agreement");
    }

    /** The shown support dialog: its title and message, then its positive button is tapped. */
    private static String confirmLatestDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The texts are read before the tap because clicking the positive button can dismiss the
        // dialog. Idling afterwards runs whatever the click posted to the main looper.
        String shown = String.join(" | ", texts(dialog.getWindow().getDecorView()));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return shown;
    }

    /** Agrees on a first launch and taps 立即开启 in the 权限不可用 dialog, which asks for both permissions. */
    private static SplashActivity agreeAndAskForPermissions() {
        SplashActivity splash = launch(SplashActivity.class);
        agreement(splash).getDialog().findViewById(R.id.btn_agree).performClick();
        idle();
        assertTrue(SharedPrefsUtil.getBooleanPref(splash, GlobalContants.IS_AGREE, false));
        // Confirming this first dialog is what makes the splash request the permissions checked
        // below. Only the start of the text is compared because the message continues.
        assertTrue(confirmLatestDialog().startsWith("权限不可用 | 由于学生管理需要获取存储空间，电话信息"));
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // The same request code is fed back to onRequestPermissionsResult in the tests, so the
        // results are matched to this request.
        assertEquals(321, request.requestCode);
        assertEquals(String.join(",", PERMISSIONS), String.join(",", request.requestedPermissions));
        return splash;
    }

    private static Intent nextAfterASecond(Activity splash) {
        // idleFor runs, in virtual time, every main-looper task due within one second, and that
        // covers the splash's delayed start of the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void agreementLinkShowsTheAgreementAndCancelClosesTheApp() throws Exception {
        SplashActivity splash = launch(SplashActivity.class);
        TextView tip = agreement(splash).getDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) tip.getText();
        // The first clickable span in the tip must cover exactly the two bracketed agreement
        // titles.
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("《用户协议》和《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
        link.onClick(tip);
        AgreementActivity page = follow(splash, AgreementActivity.class);
        assertEquals("用户协议和隐私政策", page.titleText.getText().toString());
        // The page must show the asset's bytes decoded as GBK. Reading the file with any other
        // charset would make the comparison fail.
        String asset = new String(Files.readAllBytes(Paths.get("src/main/assets/agreement.txt")), Charset.forName("GBK"));
        assertEquals(asset, ((TextView) page.findViewById(R.id.text_content)).getText().toString());

        // The agreement dialog is still up over the agreement page, so its cancel button can still
        // be tapped. Cancelling finishes the splash and leaves the agree flag false.
        agreement(splash).getDialog().findViewById(R.id.btn_cancel).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertFalse(SharedPrefsUtil.getBooleanPref(splash, GlobalContants.IS_AGREE, false));
    }

    @Test
    public void grantingThePermissionsGoesOn() {
        SplashActivity splash = agreeAndAskForPermissions();
        // The shadow application also holds the permissions, so any check the splash makes
        // afterwards agrees with the result array, where 0 is PERMISSION_GRANTED.
        shadowOf(app).grantPermissions(PERMISSIONS);
        splash.onRequestPermissionsResult(321, PERMISSIONS, new int[]{0, 0});
        assertEquals(GuideActivity.class.getName(), screen(nextAfterASecond(splash)));
    }

    @Test
    public void refusingShowsTheRationaleWhoseButtonOpensTheAppSettings() {
        SplashActivity splash = agreeAndAskForPermissions();
        shadowOf(app).denyPermissions(PERMISSIONS);
        // Here -1 is PERMISSION_DENIED for both permissions. The rationale dialog's texts come in
        // view order: message, settings path, cancel, confirm.
        splash.onRequestPermissionsResult(321, PERMISSIONS, new int[]{-1, -1});
        assertEquals("我们需要获取足够的信息来为您提供服务 | 设置路径：设置->应用->学生管理->权限 | 取消 | 立即开启", confirmLatestDialog());
        // Settings is started for a result, and its data Uri names the app's own package so that
        // the app's detail page opens.
        ShadowActivity.IntentForResult settings = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + app.getPackageName(), settings.intent.getDataString());

        // The result is RESULT_CANCELED, yet the splash still goes on because the permissions are
        // granted by then: the permission state on return decides, not the result code.
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadowOf(splash).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(GuideActivity.class.getName(), screen(nextAfterASecond(splash)));
    }

    @Test
    public void laterLaunchesGoToTheGuideOnceThenToLoginOrHomeWhileTheLoginHolds() {
        // Simulates a later launch: the agreement is already stored and the permissions are held,
        // so no agreement dialog appears.
        SharedPrefsUtil.putBooleanPref(app, GlobalContants.IS_AGREE, true);
        shadowOf(app).grantPermissions(PERMISSIONS);
        SplashActivity splash = launch(SplashActivity.class);
        assertNull(agreement(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(splash.isFinishing());
        GuideActivity guide = follow(splash, GuideActivity.class);
        click(guide, R.id.guide_start);
        assertTrue(follow(guide, LoginActivity.class).getIntent().getBooleanExtra("isFirst", false));

        // A later launch no longer shows the guide and goes to login with isFirst true, because no
        // login time is stored yet.
        Intent next = nextAfterASecond(launch(SplashActivity.class));
        assertEquals(LoginActivity.class.getName(), screen(next));
        assertTrue(next.getBooleanExtra("isFirst", false));

        SharedPrefsUtil.putStringPref(app, GlobalContants.LOGIN_EXPIRES, "7200");
        SharedPrefsUtil.putStringPref(app, GlobalContants.LOGIN_TIME, System.currentTimeMillis() + "");
        assertEquals(MainActivity.class.getName(), screen(nextAfterASecond(launch(SplashActivity.class))));
        // Worked case: with an expiry of 7200 and a login time 7,201,000 ms in the past, the login
        // no longer holds, so the splash opens login instead of home.
        SharedPrefsUtil.putStringPref(app, GlobalContants.LOGIN_TIME, System.currentTimeMillis() - 7201 * 1000L + "");
        assertEquals(LoginActivity.class.getName(), screen(nextAfterASecond(launch(SplashActivity.class))));
    }
}
