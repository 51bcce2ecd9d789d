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
    @Test
    public void invalidTokenRegistersTheDeviceFetchesATokenAndReplays() {
        LoginActivity context = launch(LoginActivity.class);
        final String[] reply = new String[1];
        String phone = "13812345678";
        String rt = System.currentTimeMillis() + "";
        ApiClient.postSimple("http://203.0.113.10:86/api/v1/client/authcode4signup",
                new String[]{"appid", "token", "cellphone", "RT"},
                new String[]{"", "", ParamSigner.makeTicket(phone), rt},
                new String[]{"cellphone", "RT"}, new String[]{phone, rt}, 1, context,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess2(String response) {
                        reply[0] = response;
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        reply[0] = "failed: " + e;
                    }
                });
        waitUntil(() -> reply[0] != null);

        assertEquals(0, new ResponseParser<Object>(Object.class, reply[0]).parseResult().getCode());
        assertNotNull(backend.smsCodes.get(phone));
        assertFalse(SharedPrefsUtil.getStringPref(context, "appid", "").isEmpty());
        assertFalse(SharedPrefsUtil.getStringPref(context, "token", "").isEmpty());
    }
}
