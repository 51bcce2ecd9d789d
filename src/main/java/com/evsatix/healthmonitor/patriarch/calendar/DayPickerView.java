/*
 * A ListView whose rows come from a SimpleMonthAdapter built on the controller.
 */
package com.evsatix.healthmonitor.patriarch.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Scrolling list of months from the current one to the end of the controller's last year.
 */
public class DayPickerView extends ListView {

    public DayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setController(DayPickerController controller) {
        // Each call builds a fresh adapter, so any half-picked range is dropped and the months
        // start again from now.
        setAdapter(new SimpleMonthAdapter(getContext(), controller));
    }
}
