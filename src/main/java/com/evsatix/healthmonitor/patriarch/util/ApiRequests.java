/*
 * Builds the JSON request text for the school-health endpoint and sends it through
 * ApiClient.postJson, or through send, which is the same call. Each request is an object with a
 * "method" name and sometimes one nested object ("condition", "studentInfo" or "abensceInfo").
 * That nested object is a HashMap of string fields serialized by JsonUtils. The callback receives
 * the Base64-decoded reply text as it arrives, without any parsing here.
 */
package com.evsatix.healthmonitor.patriarch.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ApiRequests {


    /**
     * 班级信息
     *
     * @param classId
     * @param schoolId
     * @param schoolCode
     * @param context
     * @param callback
     */
    public static void classInfo(String classId, String schoolId, String schoolCode, Context context, final ApiClient.ApiCallback callback) {
        // A HashMap keeps no insertion order, so the field order in the serialized JSON is
        // unspecified.
        Map<String, String> info = new HashMap<>();
        info.put("classId", classId);
        info.put("schoolId", schoolId);
        info.put("schoolCode", schoolCode);
        // "code" is always sent as an empty string by this request.
        info.put("code", "");

        // The nested JSON is joined in as raw text, giving for example {"method":
        // "classInfo","condition": {"classId":"3","schoolId":"7",…}}.
        String request = "{\"method\": \"classInfo\"," +
                "\"condition\": " + JsonUtils.toJson(info) + "}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 查询学校
     *
     * @param code
     * @param context
     * @param callback
     */
    public static void classSchool(String code, Context context, final ApiClient.ApiCallback callback) {
        Map<String, String> info = new HashMap<>();
        info.put("code", code);
        // classId is always sent empty, so only code is used to pick the data.
        info.put("classId", "");

        String request = "{\"method\": \"classSchool\"," +
                "\"condition\": " + JsonUtils.toJson(info) + "}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 请假原因
     *
     * @param context
     * @param callback
     */
    public static void leaveReason(Context context, final ApiClient.ApiCallback callback) {
        // Requests with no parameters send only the method name, with no nested object.
        String request = "{\"method\": \"leaveReason\"}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 学校类型
     *
     * @param context
     * @param callback
     */
    public static void schoolType(Context context, final ApiClient.ApiCallback callback) {
        String request = "{\"method\": \"schoolType\"}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 症状症候
     *
     * @param context
     * @param callback
     */
    public static void symptom(Context context, final ApiClient.ApiCallback callback) {
        String request = "{\"method\": \"symptom\"}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 添加学生
     */
    public static void saveStudent(String schoolId, String classId, String schoolCode, String name, String sex, String birthday, String idcard, String studentId, String grade, String className, Context context, final ApiClient.ApiCallback callback) {
        // All ten fields go into "studentInfo". Strings passed in are serialized as they are, with
        // no checks here.
        Map<String, String> info = new HashMap<>();
        info.put("classId", classId);
        info.put("schoolId", schoolId);
        info.put("schoolCode", schoolCode);
        info.put("name", name);
        info.put("sex", sex);
        info.put("birthday", birthday);
        info.put("idcard", idcard);
        info.put("studentId", studentId);
        info.put("grade", grade);
        info.put("className", className);

        String request = "{ \"method\": \"saveStudent\"," +
                "\"studentInfo\": " + JsonUtils.toJson(info) + "}";
        // send behaves the same as postJson; the two names are interchangeable.
        ApiClient.send(request, context, callback);
    }

    /**
     * 住院室
     *
     * @param context
     * @param callback
     */
    public static void hospitalize(Context context, final ApiClient.ApiCallback callback) {
        String request = "{\"method\": \"hospitalize\"}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 删除学生
     *
     * @param schoolId
     * @param classId
     * @param schoolCode
     * @param studentId
     * @param context
     * @param callback
     */
    public static void deleteStudent(String schoolId, String classId, String schoolCode, String studentId, Context context, final ApiClient.ApiCallback callback) {
        // Only the identifying fields are sent for a delete, under "studentInfo".
        Map<String, String> info = new HashMap<>();
        info.put("schoolId", schoolId);
        info.put("classId", classId);
        info.put("schoolCode", schoolCode);
        info.put("studentId", studentId);

        String request = " { \"method\": \"deleteStudent\"," +
                "\"studentInfo\":" + JsonUtils.toJson(info) + "}";

        ApiClient.send(request, context, callback);
    }

    /**
     * 添加请假记录
     *
     * @param schoolId
     * @param classId
     * @param schoolCode
     * @param name
     * @param sex
     * @param birthday
     * @param idcard
     * @param studentId
     * @param listId
     * @param grade
     * @param className
     * @param beginDate
     * @param endDate
     * @param absenceDays
     * @param reason
     * @param symptom
     * @param hospitalize
     * @param diagnose
     * @param dgOther
     * @param context
     * @param callback
     */
    public static void saveAbsence(String schoolId, String classId, String schoolCode, String name, String sex, String birthday, String idcard, String studentId, String listId, String grade, String className, String beginDate, String endDate, String absenceDays, String reason, String symptom, String hospitalize, String diagnose, String dgOther, Context context, final ApiClient.ApiCallback callback) {
        // The 19 absence fields go under the key "abensceInfo".
        Map<String, String> info = new HashMap<>();
        info.put("schoolId", schoolId);
        info.put("classId", classId);
        info.put("schoolCode", schoolCode);
        info.put("name", name);
        info.put("sex", sex);
        info.put("birthday", birthday);
        info.put("idcard", idcard);
        info.put("studentId", studentId);
        info.put("listId", listId);
        info.put("grade", grade);
        info.put("className", className);
        info.put("beginDate", beginDate);
        info.put("endDate", endDate);
        info.put("absenceDays", absenceDays);
        info.put("reason", reason);
        info.put("symptom", symptom);
        info.put("hospitalize", hospitalize);
        info.put("diagnose", diagnose);
        info.put("dgOther", dgOther);

        // The method name and nested key are sent exactly as spelled here, and changing their
        // spelling changes the request.
        String request = " { \"method\": \"saveAbensce\"," +
                "\"abensceInfo\":" + JsonUtils.toJson(info) + "}";
        ApiClient.send(request, context, callback);
    }

    /**
     * 删除请假记录
     *
     * @param schoolId
     * @param classId
     * @param schoolCode
     * @param studentId
     * @param listId
     * @param context
     * @param callback
     */
    public static void deleteAbsence(String schoolId, String classId, String schoolCode, String studentId, String listId, Context context, final ApiClient.ApiCallback callback) {
        Map<String, String> info = new HashMap<>();
        info.put("schoolId", schoolId);
        info.put("classId", classId);
        info.put("schoolCode", schoolCode);
        info.put("studentId", studentId);
        info.put("listId", listId);

        // Uses the same "abensceInfo" key as saveAbsence, holding only the identifying fields and
        // listId.
        String request = " { \"method\": \"deleteAbensce\"," +
                "\"abensceInfo\":" + JsonUtils.toJson(info) + "}";
        ApiClient.send(request, context, callback);
    }

    /**
     * 请假记录
     *
     * @param schoolCode
     * @param schoolId
     * @param classId
     * @param studentId
     * @param name
     * @param sex
     * @param birthday
     * @param beginDate
     * @param endDate
     * @param start
     * @param limit
     * @param context
     * @param callback
     */
    public static void queryAbsence
    (String schoolCode, String schoolId, String classId, String studentId, String name, String sex, String birthday, String beginDate, String endDate, String start, String limit, Context context, final ApiClient.ApiCallback callback) {
        Map<String, String> info = new HashMap<>();
        info.put("schoolCode", schoolCode);
        info.put("schoolId", schoolId);
        info.put("classId", classId);
        info.put("studentId", studentId);
        info.put("name", name);
        info.put("sex", sex);
        info.put("birthday", birthday);
        info.put("beginDate", beginDate);
        info.put("endDate", endDate);
        // start and limit are passed as strings, so they appear quoted in the JSON.
        info.put("start", start);
        info.put("limit", limit);

        // Unlike save and delete, this request uses "condition" as its nested key.
        String request = " { \"method\": \"queryAbense\"," +
                "\"condition\":" + JsonUtils.toJson(info) + "}";
        ApiClient.send(request, context, callback);
    }

    /**
     * 获取年级
     *
     * @param code
     * @param context
     * @param callback
     */
    public static void classGrad(String code, Context context, final ApiClient.ApiCallback callback) {
        Map<String, String> info = new HashMap<>();
        info.put("code", code);

        // The code is the only condition sent.
        String request = "{\"method\": \"classGrad\",\"condition\": " + JsonUtils.toJson(info) + "}";
        ApiClient.postJson(request, context, callback);
    }

    /**
     * 诊断
     *
     * @param context
     * @param callback
     */
    public static void diagnose(Context context, final ApiClient.ApiCallback callback) {
        String request = "{\"method\": \"diagnose\"}";
        ApiClient.postJson(request, context, callback);
    }

}
