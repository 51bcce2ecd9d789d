package com.evsatix.healthmonitor.patriarch.util;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private static b.a.a.e_2 gson = null;

    static {
        if (gson == null) {
            gson = new b.a.a.e_2();
        }
    }

    public static String toJson(Object src) {
        if (gson != null) {
            return gson.a(src);
        }
        return null;
    }
    public static  <T> List<T> fromJsonList(String json,Class<T> tc){
        List<T> arrayList=new ArrayList<>();
        b.a.a.o parser=new b.a.a.o();
        for(b.a.a.j element:parser.a(json).a()){
            arrayList.add((gson.a(element,tc)));
        }
        return arrayList;
    }
}
