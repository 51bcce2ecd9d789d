/*
 * Holds the server base address and the full endpoint URLs the client calls, each built by
 * appending an API path to that base.
 */
package com.evsatix.healthmonitor.patriarch.global;

public class RequestUrl {
    // 项目地址
    public static final String SERVE_URL = "http://203.0.113.10:86";

    /**
     * Each endpoint is a compile-time constant built from SERVE_URL plus a path, so editing the
     * base moves every endpoint here, and classes that use them need recompiling.
     */
    public static final String GET_APPID_URL = SERVE_URL + "/api/v1/client/getSystemApp";

    public static final String GET_TOKEN_URL = SERVE_URL + "/api/v1/client/getSystemToken";

    public static final String VAL_JWT_URL = SERVE_URL + "/api/v1/client/valJWT";

    public static final String AUTH_CODE_URL = SERVE_URL + "/api/v1/client/authcode4signup";

    public static final String AUTH_CODE_PASS_URL = SERVE_URL + "/api/v1/client/authcode4pass";

    public static final String SIGN_UP_URL = SERVE_URL + "/api/v1/client/signup4Parents";

    public static final String LOGIN_PARENTS_URL = SERVE_URL + "/api/v1/client/loginParents";

    /**
     * Paths split by prefix: client for app identity, tokens, codes, signup and login; parents for
     * student binding and account changes; index for adverts and hot info.
     */
    public static final String QUERY_RELATED_STUDENTS_URL = SERVE_URL + "/api/v1/parents/queryRelatedStudents";

    public static final String ADD_STUDENTS_URL = SERVE_URL + "/api/v1/parents/addStudents";

    public static final String MOD_STUDENTS_URL = SERVE_URL + "/api/v1/parents/modStudents";

    public static final String UNBIND_STUDENTS_URL = SERVE_URL + "/api/v1/parents/unbindStudents";

    public static final String CHG_PASS_URL = SERVE_URL + "/api/v1/parents/chgPass";

    public static final String GET_ADV_URL = SERVE_URL + "/api/v1/index/getAdvInfo";

    public static final String QUERY_HOT_INFOS_URL = SERVE_URL + "/api/v1/index/queryHotInfos";

    public static final String UPDATE_STUDENT_PHOTOS_URL = SERVE_URL + "/api/v1/parents/updateStudentPhotos";

    public static final String COMMIT_FEEDBACK_URL = SERVE_URL + "/api/v1/parents/commitFeedback";

    /**
     * Uses its own host rather than SERVE_URL, so it does not follow changes to the base address.
     */
    public static final String PROVINCE_PLATFORM_URL = "http://province-platform.example:80/schoolMonitorInterface/c2Nob29sbW9iaWxl";


}
