/*
 * Formats the current day as yyyy-MM-dd text and splits such text back into numbers.
 */
package com.evsatix.healthmonitor.patriarch.view.datapicker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Date text helpers for the date picker; dates are yyyy-MM-dd.
 */
public class DateUtil {

    public static String getToday() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /**
     * "2024-05-06" gives [2024, 5, 6]; text that is no such date throws NumberFormatException.
     */
    public static List<Integer> getDateForString(String date) {
        List<Integer> list = new ArrayList<Integer>();
        // Splitting on - and parsing each part also accepts unpadded parts, such as 5 for the
        // month; an empty part makes parseInt throw.
        for (String part : date.split("-")) {
            list.add(Integer.parseInt(part));
        }
        return list;
    }
}
