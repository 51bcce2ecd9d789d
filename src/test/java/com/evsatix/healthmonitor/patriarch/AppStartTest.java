/*
 * Launches the splash screen on a fresh install and checks the agreement dialog it shows, printing
 * the dialog's visible texts so a run shows what a first-time user sees.
 */
package com.evsatix.healthmonitor.patriarch;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.evsatix.healthmonitor.patriarch.activity.SplashActivity;

import java.util.List;

import org.junit.Test;

/** The app's start; the README's start command runs this test and prints what the first screen shows. */
public class AppStartTest extends AppTestBase {
    @Test
    public void firstRunShowsTheAgreementDialog() {
        SplashActivity splash = launch(SplashActivity.class);
        // The dialog fragment is found by its tag; if the splash did not show it, the lookup
        // returns null and the next line fails.
        DialogFragment agreement = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("agreement");
        List<String> shown = texts(agreement.getDialog().getWindow().getDecorView());
        System.out.println("First screen: " + String.join(" | ", shown));
        assertTrue(String.join("", shown).contains("《用户协议》和《隐私政策》"));
    }
}
