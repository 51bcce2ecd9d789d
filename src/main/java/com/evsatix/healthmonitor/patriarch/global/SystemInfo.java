package com.evsatix.healthmonitor.patriarch.global;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * What the app tells the app server about the device and itself.
 */
public class SystemInfo {
    public static final String SYSTEM_VERSION = Build.VERSION.RELEASE;
    public static final String MODEL = Build.MODEL;
    public static final String BRAND = Build.BRAND;
    /**
     * Sent as "vp" beside the version name when asking for a token.
     */
    private static final String VERSION_PASSWORD = "patriarch-android";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getVersionPassword() {
        return VERSION_PASSWORD;
    }
}
