/*
 * Collects preference keys, activity request codes and one login check in static members.
 * getLoginState reads the stored login time and lifetime through SharedPrefsUtil and reports
 * whether that lifetime has not yet run out.
 */
package com.evsatix.healthmonitor.patriarch.global;

import android.content.Context;

import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

public class GlobalContants {
    public static final String IS_REMEMBER_PASSWORD = "is_remember_password";
    public static final String IS_USER_GUIDE_SHOWED = "is_user_guide_showed";
    /**
     * Same value as Android's Activity.RESULT_OK, so it can be compared directly against activity
     * results.
     */
    public static final int RESULT_OK = -1;

    public static final String IS_AGREE = "SFSFSfdfa";

    /**
     * These two keys are not final, so other code can reassign them; getLoginState looks them up
     * each time it is called.
     */
    public static String LOGIN_TIME = "login_time";
    public static String LOGIN_EXPIRES = "login_expires";

    public static final int ADD_STUDENT_REQUEST_CODE = 21;
    public static final int ABSENCE_REQUEST_CODE = 22;
    public static final int MAIN_REQUEST_CODE = 23;

    public static final String APPID = "appid";
    public static final String APPKEY = "appkey";
    public static final String TOKEN = "token";
    public static final String JWT = "jwt";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String CUSTOMER_ID = "customer_id";
    public static final String NICKNAME = "nickname";
    public static final String PASSWORD = "password";
    public static final String STUDENT_NUM = "student_num";

    // 缓存数据
    public static final String DIAGNOSE_JSON = "diagnose_json";
    public static final String HOSPITALIZE_JSON = "hospitalize_json";
    public static final String LEAVE_REASON_JSON = "leaveReason_json";
    public static final String SYMPTOM_JSON = "symptom_json";

    /**
     * Each of these keys pairs by prefix with one of the cached JSON keys above.
     */
    public static final String DIAGNOSE_JSON_LAST_GET_TIME = "diagnose_json_get_time";
    public static final String HOSPITALIZE_JSON_LAST_GET_TIME = "hospitalize_json_get_time";
    public static final String LEAVE_REASON_JSON_LAST_GET_TIME = "leaveReason_json_get_time";
    public static final String SYMPTOM_JSON_LAST_GET_TIME = "symptom_json_get_time";

    public static final int REGISTER_REQUEST_CODE = 20; // 注册界面requestCode
    public static final int REQUEST_LOGIN = 12; // 启动登录界面requestCode

    public static final int REQUEST_OPEN_CAMERA = 17; // 打开相机requestCode

    public static final int REQUEST_OPEN_GALLERY = 34;


    public static final int  REQUEST_CROP_PHOTO=51; // 裁剪照片requestCode

    // 用户是否是登录状态
    public static Boolean getLoginState(Context context){
        // An empty-string default means no login time was stored, which makes the method return
        // false.
        String lastLoginTime = SharedPrefsUtil.getStringPref(context,
                GlobalContants.LOGIN_TIME, "");
        String loginExpires = SharedPrefsUtil.getStringPref(context,
                GlobalContants.LOGIN_EXPIRES, "");

        // Once a login time exists, LOGIN_EXPIRES must also hold a number, because Double.valueOf
        // throws NumberFormatException on text it cannot parse, including an empty string.
        if (!lastLoginTime.equals("")){
            // The stored time is in milliseconds and the lifetime in seconds: a login time of
            // 1000000 with a lifetime of 3600 gives true while the clock reads below 4600000.
            if (System.currentTimeMillis() - Double.valueOf(lastLoginTime)
                    <  Double.valueOf(loginExpires) * 1000){
                return true;
            }
        }
        return false;
    }

}
