// Stands in for OkGo's HttpParams: form fields (a key's later value replaces its earlier one, null
// values are left out) and files (several under one key).
package com.lzy.okgo.model;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps one value per field key, where OkGo's class keeps a list of values for each key.
 */
public class HttpParams {
    public final Map<String, String> urlParams = new LinkedHashMap<>();
    public final List<Map.Entry<String, File>> fileParams = new ArrayList<>();

    public void put(String key, String value) {
        if (key != null && value != null) {
            urlParams.put(key, value);
        }
    }

    public void put(String key, File file) {
        if (key != null && file != null) {
            fileParams.add(new AbstractMap.SimpleEntry<>(key, file));
        }
    }
}
