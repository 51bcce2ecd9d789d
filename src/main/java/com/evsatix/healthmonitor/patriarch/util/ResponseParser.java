/*
 * Holds a JSON string and a target class. parseResult and parseList pass them to
 * ResponseResult.fromJson and ResponseList.fromJson. Any exception is printed and null is
 * returned, so callers must expect null.
 */
package com.evsatix.healthmonitor.patriarch.util;

import com.evsatix.healthmonitor.patriarch.bean.ResponseList;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;

public class ResponseParser<T> {


    private Class type;
    private String json;

    public ResponseParser(Class type, String json) {
        this.type = type;
        this.json = json;
    }

    public ResponseResult parseResult() {
        ResponseResult result = null;
        try {
            result = ResponseResult.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public ResponseList parseList() {
        ResponseList list = null;
        try {
            list = ResponseList.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

}
