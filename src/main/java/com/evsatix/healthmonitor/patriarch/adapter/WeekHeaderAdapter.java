/*
 * Supplies the seven one-character weekday labels as centred grey TextViews. SimpleMonthAdapter
 * calls getView directly to fill each month's header row, so DAYS must stay Sunday first to line
 * up with that adapter's day offset.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The seven weekday names over a month grid, Sunday first as the grids start.
 */
public class WeekHeaderAdapter extends BaseAdapter {

    /**
     * Index 0 is Sunday, matching Calendar.DAY_OF_WEEK minus Calendar.SUNDAY.
     */
    private static final String[] DAYS = {"日", "一", "二", "三", "四", "五", "六"};

    private final Context context;

    public WeekHeaderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return DAYS.length;
    }

    @Override
    public Object getItem(int position) {
        return DAYS[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call returns a new view.
        TextView view = new TextView(context);
        view.setText(DAYS[position]);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        return view;
    }
}
