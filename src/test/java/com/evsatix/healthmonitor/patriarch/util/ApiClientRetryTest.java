/*
 * Checks ApiClient's recovery when a request goes out with an empty appid and token. askForCode
 * posts the sign-up SMS request and blocks until one of the callbacks fills the reply. In the
 * first test the client registers, fetches a token, stores both in shared preferences and replays
 * the request. In the second, each of those two steps is refused in turn and must reach the
 * caller's failure callback.
 */
package com.evsatix.healthmonitor.patriarch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.evsatix.healthmonitor.patriarch.AppTestBase;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;

import org.junit.Test;

import okhttp3.Call;
import okhttp3.Response;

public class ApiClientRetryTest extends AppTestBase {
    /** Asks for a sign-up SMS code with no token, as a new install does, and returns the reply the caller gets. */
    private static String askForCode(LoginActivity context, String phone) {
        // A one-slot array lets the anonymous callback pass its reply out; waitUntil polls it
        // because the callback runs later.
        final String[] reply = new String[1];
        String rt = System.currentTimeMillis() + "";
        ApiClient.postSimple("http://203.0.113.10:86/api/v1/client/authcode4signup",
                new String[]{"appid", "token", "cellphone", "RT"},
                new String[]{"", "", ParamSigner.makeTicket(phone), rt},
                new String[]{"cellphone", "RT"}, new String[]{phone, rt}, 1, context,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String response) {
                        reply[0] = response;
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        // A failure becomes "failed: " plus the exception's text, which the second
                        // test compares.
                        reply[0] = "failed: " + e;
                    }
                });
        waitUntil(() -> reply[0] != null);
        return reply[0];
    }

    @Test
    public void invalidTokenRegistersTheDeviceFetchesATokenAndReplays() {
        LoginActivity context = launch(LoginActivity.class);
        String phone = "13812345678";
        String reply = askForCode(context, phone);

        assertEquals(0, new ResponseParser<Object>(Object.class, reply).parseResult().getCode());
        assertNotNull(backend.smsCodes.get(phone));
        assertFalse(SharedPrefsUtil.getStringPref(context, "appid", "").isEmpty());
        assertFalse(SharedPrefsUtil.getStringPref(context, "token", "").isEmpty());
    }

    @Test
    public void aRefusedTokenOrDeviceRegistrationReachesTheCallerAsAFailure() {
        LoginActivity context = launch(LoginActivity.class);
        backend.refusals.put("client/getSystemApp", 40003);
        // A refusal ends in a plain Exception with no message. The refusals are cleared before the
        // next call, so only getSystemToken is refused then.
        assertEquals("failed: java.lang.Exception", askForCode(context, "13812345678"));
        backend.refusals.clear();
        backend.refusals.put("client/getSystemToken", 40003);
        assertEquals("failed: java.lang.Exception", askForCode(context, "13812345678"));
    }
}
