/*
 * Holds one shared Gson instance used to serialize objects and to turn JSON array text into a
 * typed list.
 */
package com.evsatix.healthmonitor.patriarch.util;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static com.google.gson.Gson gson = null;

    static {
        // Runs once when the class loads, and gson is assigned nowhere else, so after this it is
        // never null.
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
    }

    public static String toJson(Object src) {
        if (gson != null) {
            return gson.toJson(src);
        }
        return null;
    }
    public static  <T> List<T> fromJsonList(String json,Class<T> type){
        List<T> arrayList=new ArrayList<>();
        com.google.gson.JsonParser parser=new com.google.gson.JsonParser();
        // Each array element is converted on its own with the given class, because a List<T> type
        // is erased at runtime. Input that is not an array throws IllegalStateException from
        // getAsJsonArray.
        for(com.google.gson.JsonElement element:parser.parse(json).getAsJsonArray()){
            arrayList.add((gson.fromJson(element,type)));
        }
        return arrayList;
    }
}
