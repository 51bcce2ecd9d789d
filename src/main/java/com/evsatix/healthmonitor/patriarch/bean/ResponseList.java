/*
 * Generic response envelope with an integer code, a message and a list of T, converted to and from
 * JSON with Gson. T is erased at run time, so fromJson and toJson build a ParameterizedType for
 * ResponseList<clazz>, which tells Gson the element type of data.
 */
package com.evsatix.healthmonitor.patriarch.bean;

import com.google.gson.Gson;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ResponseList<T> implements Serializable {
    private static final long serialVersionUID = -3440061414071692254L;
    private int code;
    private List<T> data;
    private String message;

    /**
     * Anonymous ParameterizedType with a null owner, which is enough for a top-level class.
     * Without it Gson would read data elements as generic maps instead of instances of the given
     * class.
     */
    static ParameterizedType type(final Class rawType, final Type... typeArguments) {
        return new ParameterizedType() {
            @Override
            public Type[] getActualTypeArguments() {
                return typeArguments;
            }

            @Override
            public Type getOwnerType() {
                return null;
            }

            @Override
            public Type getRawType() {
                return rawType;
            }
        };
    }

    public ResponseList() {
    }

    public ResponseList(int code, String message) {
        this.code = code;
        this.message = message;
    }

    /**
     * Fields missing from the JSON keep their defaults: an absent code reads as 0 and absent data
     * as null. For example, {"code":1,"data":[{}]} with AdvBean.class gives one AdvBean with every
     * field null.
     */
    public static ResponseList fromJson(String json, Class clazz) {
        return new Gson().fromJson(json, type(ResponseList.class, clazz));
    }

    public int getCode() {
        return this.code;
    }

    public List<T> getData() {
        return this.data;
    }

    public String getMessage() {
        return this.message;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(List<T> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Uses the same element type as fromJson, so the output can be read back with fromJson and the
     * same class.
     */
    public String toJson(Class<T> clazz) {
        return (new Gson()).toJson(this, type(ResponseList.class, clazz));
    }

    @Override
    public String toString() {
        // Labels code as status in the text.
        return "CommonJson [status=" + this.code + ", message=" + this.message + ", data=" + this.data + "]";
    }
}
