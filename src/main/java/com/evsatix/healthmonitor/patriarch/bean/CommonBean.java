/*
 * Plain holder for reply fields, readable only through getters; ResponseResult extends it to add
 * the typed result.
 */
package com.evsatix.healthmonitor.patriarch.bean;

/**
 * Reply fields the app server sends for device registration (appid, appkey) and tokens, plus the
 * reply code.
 */
public class CommonBean {
    /**
     * It is an int, so it reads 0 until something sets it.
     */
    private int code;
    private String appid;
    private String appkey;
    private String token;

    public int getCode() {
        return this.code;
    }

    public String getAppid() {
        return this.appid;
    }

    public String getAppkey() {
        return this.appkey;
    }

    public String getToken() {
        return this.token;
    }
}
