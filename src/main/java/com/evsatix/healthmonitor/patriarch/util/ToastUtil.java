/*
 * Shows short toasts: any given text, the network-error message from ResultCode, or a fixed
 * timeout message.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.content.Context;
import android.widget.Toast;

import com.evsatix.healthmonitor.patriarch.global.ResultCode;

public class ToastUtil {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showNetworkError(Context context) {
        showToast(context, ResultCode.NET_ERROR_MSG);
    }

    public static void showTimeout(Context context) {
        showToast(context, "网络请求超时");
    }
}
