/*
 * Sends form-encoded POST requests signed with an MD5 "sig", and Base64-wrapped JSON POSTs,
 * through OkGo, and reports each outcome to an ApiCallback. postSimple delegates to postMultipart,
 * which checks the "code" field of the reply. A code starting with 40002 leads to
 * requestSystemToken, which stores a new token and sends the original request again. If the token
 * request reports APPID_INVALID or ARGUMENT_ERROR, requestAppInfo fetches and stores appid and
 * appkey, then asks for a token again. Along this chain the caller's keys, values, signKeys and
 * signValues arrays are passed on and overwritten in place. postJson and send skip signing, the
 * code check and the retry chain.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.content.Context;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.PostRequest;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;
import com.evsatix.healthmonitor.patriarch.global.SystemInfo;
import com.evsatix.healthmonitor.patriarch.view.dialog.RequestAlertDialog;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * 简单的post
     *
     * @param url
     * @param keys
     * @param values
     * @param signKeys
     * @param signValues
     * @param context
     * @param callback
     */
    public static void postSimple(String url, String[] keys, String[] values
            , String[] signKeys, String[] signValues
            , int signType
            , final Context context, final ApiCallback callback) {

        // Passing null for filePath means no file parts are added and isMultipart is never set.
        postMultipart(url, keys, values, signKeys, signValues, null, signType, context, callback);
    }

    /**
     * formData的post
     *
     * @param url
     * @param keys
     * @param values
     * @param signKeys
     * @param signValues
     * @param filePath
     * @param context
     * @param callback
     */
    public static void postMultipart(final String url, final String[] keys, final String[] values
            , final String[] signKeys, final String[] signValues, final String[] filePath
            , final int signType, final Context context, final ApiCallback callback) {
        Logger.log("url：" + url);
        final String sig;
        HttpParams httpParams = new HttpParams();
        PostRequest postRequest = OkGo.post(url);

        // keys and values are parallel arrays, so values needs at least keys.length entries or
        // this loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keys.length; i++) {
            httpParams.put(keys[i], values[i]);
            Logger.log(keys[i] + " : " + values[i]);
        }

        //文件上传
        if (filePath != null && filePath.length >= 0) {
            //是否是多文件上传，true 为多文件上传，false 为单文件上传
            postRequest.isMultipart(true);
            // Each non-empty path is put under the one key "file", and null or empty entries are
            // skipped. For example {"a.jpg", "", "b.jpg"} adds only a.jpg and b.jpg.
            for (int i = 0; i < filePath.length; i++) {
                Logger.log("filePath" + filePath[i]);
                if (!TextUtils.isEmpty(filePath[i]))
                    httpParams.put("file", new File(filePath[i]));
            }
        }

        // signType 1 signs only signValues joined by commas, and signKeys is ignored. Any other
        // value signs key=value pairs, and if the two arrays differ in length signPairs returns ""
        // as the sig.
        if (signType == 1) {
            sig = ParamSigner.sign(signValues);
        } else {
            sig = ParamSigner.signPairs(signKeys, signValues);
        }
        // Only the sign arrays feed the sig, not keys and values, so the caller must keep the two
        // sets consistent for the signature to cover what is sent.
        httpParams.put("sig", sig);
        Logger.log("sig : " + sig);
        // The request has a 10-second connect timeout and is tagged with the calling context.
        postRequest.params(httpParams)
                .connTimeOut(10 * 1000)
                .tag(context)
                .cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.log("请求结果" + s);
                try {
                    // A reply that is not JSON, or has no "code" field, throws JSONException and
                    // is reported through onFailure with the real call and response.
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    // Codes are matched by prefix. A 40002 reply hands the same arrays to
                    // requestSystemToken, and the callback is then answered by the request that
                    // method sends again.
                    if (code.startsWith("40002")) {
                        requestSystemToken(url, keys, values, signKeys, signValues, filePath, signType, context, callback);
                    } else if (code.startsWith("50002")) {//需重新登录
                        // The callback first gets onFailure with a null call, a null response and
                        // a bare Exception. The context must be a FragmentActivity or the cast
                        // throws ClassCastException, and the login result returns under
                        // GlobalContants.REQUEST_LOGIN.
                        callback.onFailure(null, null, new Exception());
                        ((FragmentActivity) context).startActivityForResult(new Intent(context, LoginActivity.class), GlobalContants.REQUEST_LOGIN);
                    } else if (code.startsWith("40007")) {
                        // The caller is told of the failure before the RequestAlertDialog is
                        // shown. The dialog is built and shown while holding the lock on
                        // ApiClient.class.
                        callback.onFailure(null, null, new Exception());
                        synchronized (ApiClient.class) {
                            RequestAlertDialog alertDialog = new RequestAlertDialog(context);
                            alertDialog.show();
                        }
                    } else {
                        // Every other code, success or not, passes the raw reply text to
                        // onSuccess, so the caller must check the code itself.
                        callback.onSuccess(s);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure(call, response, e);
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Logger.log("onError");
                Logger.log(e.getMessage());
                // Transport and HTTP errors are forwarded with the original call, response and
                // exception.
                callback.onFailure(call, response, e);
            }
        });
    }


    /**
     * Base64-encodes the whole JSON text and uploads it as the body to a fixed endpoint, and
     * Base64-decodes the reply before onSuccess. For example {"method": "symptom"} goes out as its
     * Base64 form. There is no signing, token retry or code check.
     */
    public static void postJson(String methodData, Context context, final ApiCallback callback) {
        PostRequest postRequest = OkGo.post("http://www.school-health.example:80/schoolMonitorInterface/c2Nob29sbW9iaWxl");
        // The encoding is computed once for the log line and again for the upload. The log line is
        // written only when Logger.enabled is true.
        Logger.log(StringCipher.encodeBase64(methodData));
        postRequest.upJson(StringCipher.encodeBase64(methodData));

        postRequest.connTimeOut(10 * 1000)
                .tag(context)
                .cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.log("请求结果" + s);
                Logger.log("解密：" + StringCipher.decodeBase64(s));
                callback.onSuccess(StringCipher.decodeBase64(s));
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                callback.onFailure(call, response, e);
            }
        });

    }

    /**
     * An alias that forwards unchanged to postJson.
     */
    public static void send(final String jsonParams, final Context context, final ApiCallback callback) {
        postJson(jsonParams, context, callback);
    }


    /**
     * 获取token
     *
     * @param url
     * @param keys
     * @param values
     * @param signKeys
     * @param signValues
     * @param filePath
     * @param signType
     * @param context
     * @param callback
     */
    public static void requestSystemToken(final String url, final String[] keys, final String[] values, final String[] signKeys, final String[] signValues, final String[] filePath
            , final int signType, final Context context, final ApiCallback callback) {
        // Builds its own signed request from appid and appkey stored in prefs (missing ones become
        // ""), the version name and password, and RT, a millisecond timestamp as text.
        HttpParams params = new HttpParams();
        String appid = SharedPrefsUtil.getStringPref(context, "appid", "");
        String appkey = SharedPrefsUtil.getStringPref(context, "appkey", "");
        String RT = System.currentTimeMillis() + "";
        final String versionName = SystemInfo.getVersionName(context);
        final String versionPassword = SystemInfo.getVersionPassword();
        final String[] postKey = {"appid", "appkey", "vs", "vp", "RT"};
        final String[] postParam = {appid, appkey, versionName, versionPassword, RT};
        for (int i = 0; i < postKey.length; i++) {
            params.put(postKey[i], postParam[i]);
        }
        // The sig is the MD5 of "appid=…&appkey=…&vs=…&vp=…&RT=…" in postKey order, so reordering
        // postKey changes the signature.
        params.put("sig", ParamSigner.signPairs(postKey, postParam));
        PostRequest postRequest = OkGo.post(RequestUrl.GET_TOKEN_URL);
        postRequest.params(params)
                .tag(context)
                .cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.log("postTokenRequest" + s);
                ResponseParser parser = new ResponseParser(CommonBean.class, s);
                ResponseResult result = parser.parseResult();
                if (result.getCode() == ResultCode.SUCCESS) {
                    String token = ((CommonBean) result.getResult()).getToken();
                    // The token is saved to prefs under "token" before the retry, so later
                    // requests can read it.
                    SharedPrefsUtil.putStringPref(context, "token", token);
                    // A retry happens only when the original request data is present and did not
                    // target the token URL itself; otherwise the token is only stored.
                    if (url != null && keys != null && values != null && !url.equals(RequestUrl.GET_TOKEN_URL)) {
                        String RT = System.currentTimeMillis() + "";
                        // Entries named token or RT (case-insensitive) are overwritten in place,
                        // using one shared RT so the sent and signed values match. For example
                        // keys {"token","RT","id"} get the new token and time, and "id" stays
                        // unchanged. signKeys must not be null here.
                        for (int i = 0; i < keys.length; i++) {
                            if (keys[i].equalsIgnoreCase("token")) {
                                values[i] = token;
                            } else if (keys[i].equalsIgnoreCase("RT")) {
                                values[i] = RT;
                            }
                        }
                        for (int j = 0; j < signKeys.length; j++) {
                            if (signKeys[j].equalsIgnoreCase("token")) {
                                signValues[j] = token;
                            } else if (signKeys[j].equalsIgnoreCase("RT")) {
                                signValues[j] = RT;
                            }
                        }
                        // Sends the original request again with the updated arrays; another 40002
                        // reply starts a further round.
                        postMultipart(url, keys, values, signKeys, signValues, filePath, signType, context, callback);
                    }
                } else if (result.getCode() == ResultCode.APPID_INVALID || result.getCode() == ResultCode.ARGUMENT_ERROR) {
                    // This call leads back into requestSystemToken once it has stored a new appid
                    // and appkey.
                    requestAppInfo(url, keys, values, signKeys, signValues, filePath, signType, context, callback);
                } else {
                    // Any other result code fails with a null call, a null response and a bare
                    // Exception.
                    callback.onFailure(null, null, new Exception());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Logger.log(e.getMessage());
                callback.onFailure(call, response, e);
            }
        });
    }


    public static void requestAppInfo(final String url, final String[] keys, final String[] values, final String[] signKeys, final String[] signValues
            , final String[] filePath, final int signType, final Context context, final ApiCallback callback) {
        String device = SystemInfo.getDeviceId(context);
        String version = SystemInfo.SYSTEM_VERSION;
        String model = SystemInfo.MODEL;
        String brand = SystemInfo.BRAND;

        String RT = System.currentTimeMillis() + "";
        HttpParams httpParams = new HttpParams();
        final String[] postkeys = {"device", "systemName", "systemVersion", "model", "brand", "RT"};
        // "Android" is a fixed value. The order of postParams is the order that is signed.
        final String[] postParams = {device, "Android", version, model, brand, RT};
        for (int i = 0; i < postkeys.length; i++) {
            httpParams.put(postkeys[i], postParams[i]);
            Logger.log(postkeys[i] + " : " + postParams[i]);
        }
        // Uses sign (comma-joined values only), unlike the token request, which uses signPairs.
        String sig = ParamSigner.sign(postParams);
        httpParams.put("sig", sig);

        PostRequest postRequest = OkGo.post(RequestUrl.GET_APPID_URL);
        postRequest.params(httpParams)
                .tag(context)
                .cacheMode(CacheMode.DEFAULT).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                Logger.log("appid请求成功:" + s);
                ResponseParser parser = new ResponseParser(CommonBean.class, s);
                ResponseResult result = parser.parseResult();
                if (result.getCode() == ResultCode.SUCCESS) {
                    String appid = ((CommonBean) result.getResult()).getAppid();
                    String appkey = ((CommonBean) result.getResult()).getAppkey();
                    // Storing these first is required, because requestSystemToken reads appid and
                    // appkey from prefs and not from these local variables.
                    SharedPrefsUtil.putStringPref(context, "appid", appid);
                    SharedPrefsUtil.putStringPref(context, "appkey", appkey);
                    if (url != null && keys != null && values != null && !url.equals(RequestUrl.GET_APPID_URL)) {
                        Logger.log("appid请求成功后:");
                        String RT = System.currentTimeMillis() + "";
                        // Only appid, appkey and RT are replaced here. Any token entry is replaced
                        // later by requestSystemToken after it fetches a new token.
                        for (int i = 0; i < signKeys.length; i++) {
                            if (signKeys[i].equalsIgnoreCase("appid")) {
                                signValues[i] = appid;
                            } else if (signKeys[i].equalsIgnoreCase("appkey")) {
                                signValues[i] = appkey;
                            } else if (signKeys[i].equalsIgnoreCase("RT")) {
                                signValues[i] = RT;
                            }
                        }
                        for (int j = 0; j < keys.length; j++) {
                            if (keys[j].equalsIgnoreCase("appid")) {
                                values[j] = appid;
                            } else if (keys[j].equalsIgnoreCase("appkey")) {
                                values[j] = appkey;
                            } else if (keys[j].equalsIgnoreCase("RT")) {
                                values[j] = RT;
                            }
                        }
                        // Continues the chain: fetch a token, then send the original request
                        // again.
                        requestSystemToken(url, keys, values, signKeys, signValues, filePath, signType, context, callback);
                    }
                } else {
                    callback.onFailure(null, null, new Exception());
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                Logger.log(e.toString());
                callback.onFailure(call, response, e);
            }
        });
    }


    /**
     * onSuccess gets the raw reply from postMultipart or the decoded text from postJson. onFailure
     * can get a null call and a null response for failures reported by the app's own result codes.
     */
    public interface ApiCallback {
        void onSuccess(String response);

        void onFailure(Call call, Response response, Exception e);

    }
}
