/*
 * Writes debug output at error level under one shared tag, and only while the static flag enabled
 * is true, which it is not by default. logLong splits long text into pieces of chunkSize
 * characters.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.util.Log;

public class Logger {

    public static Boolean enabled = false;
    public static String tag = "MainActivity";

    public static void log(String log) {
        if (enabled)
            Log.e(tag, log);
    }

    private static int chunkSize = 2000;

    /**
     * Prints at most 100 pieces of chunkSize characters. For example 4500 characters print as
     * 0–2000, 2000–4000 and 4000–4500, and text beyond 200000 characters is dropped.
     */
    public static void logLong(String tag, String json) {
        if (enabled) {
            int length = json.length();
            int start = 0;
            int end = chunkSize;
            for (int i = 0; i < 100; i++) {
                //剩下的文本还是大于规定长度则继续重复截取并输出
                if (length > end) {
                    Log.e(tag, json.substring(start, end));
                    start = end;
                    end = end + chunkSize;
                } else {
                    //剩余文本小于或等于规定长度则将剩余文本全部截取输出
                    Log.e(tag, json.substring(start, length));
                    break;
                }
            }
        }
    }

}
