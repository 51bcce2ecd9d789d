/*
 * Typed wrapper for a reply whose payload sits in result.
 */
package com.evsatix.healthmonitor.patriarch.bean;

import com.google.gson.Gson;

/**
 * App server reply {"code":..,"message":..,"result":{..}}; code is the inherited CommonBean field.
 */
public class ResponseResult<T> extends CommonBean {
    private T result;

    public static ResponseResult fromJson(String json, Class clazz) {
        // Gson gets the type that ResponseList.type builds from ResponseResult and clazz, so
        // result can come back as clazz rather than as a generic map.
        return new Gson().fromJson(json, ResponseList.type(ResponseResult.class, clazz));
    }

    public T getResult() {
        return this.result;
    }
}
