/*
 * Shows a fixed choice of five leave durations, from half a day to four days, and styles the
 * chosen one. setSelection stores the chosen index and a flag, then redraws every row. getView
 * gives the chosen row the focused background and colour and gives the other rows the plain style.
 * The shake call on the chosen row runs only when the flag is false.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ShakeAnimator;

import java.util.ArrayList;
import java.util.List;

public class VacateDurationAdapter extends BaseAdapter {

    private Context context;
    private List<String> durations;
    /**
     * -1 means nothing is chosen, so every row gets the plain style.
     */
    private int selectedPosition = -1;
    private boolean animate;

    private LayoutInflater inflater;

    public VacateDurationAdapter(
            Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        durations = new ArrayList<>();
        durations.add("半天");
        durations.add("1天");
        durations.add("2天");
        durations.add("3天");
        durations.add("4天");

    }

    /**
     * Takes an index into the five durations. Each call redraws all rows, so with the flag false
     * the chosen row is shaken again on every redraw.
     */
    public void setSelection(int selection, boolean animate) {
        this.selectedPosition = selection;
        this.animate = animate;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return durations.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        DurationItemHolder holder;
        if (convertView == null) {
            holder = new DurationItemHolder();
            convertView = inflater.inflate(R.layout.adapter_day_vacate_duration, null);
            holder.label = (TextView) convertView.findViewById(R.id
                    .absence_date_range);
            convertView.setTag(holder);
        } else {
            holder = (DurationItemHolder) convertView.getTag();
        }

        // Both branches set the background and the text colour, so a recycled row never keeps the
        // other style.
        if (position == selectedPosition) {
            holder.label.setBackgroundResource(R.drawable
                    .focused_event_day_bg2);
            holder.label.setTextColor(context.getResources().getColor(R.color
                    .text_holo_color));
            if (!animate) {
                ShakeAnimator.getInstance().shake(holder.label, false);
            }
        } else {
            holder.label.setBackgroundResource(R.drawable
                    .focused_absence_day_bg);
            holder.label.setTextColor(context.getResources().getColor(R.color
                    .holo_red_light));
        }

        holder.label.setText(durations.get(position));

        return convertView;
    }

    class DurationItemHolder {
        TextView label;
    }
}
