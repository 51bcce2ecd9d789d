/*
 * Shows a list of strings as single-line text rows. setItems replaces the list and redraws, and
 * getCount reports 0 while no list is set.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;

import java.util.List;

public class StringListAdapter extends BaseAdapter {

    private List<String> items;

    private Context context;

    public StringListAdapter(Context context) {
        this.context = context;
    }

    /**
     * Held by reference; later changes to the list need another notifyDataSetChanged call.
     */
    public void setItems(List<String> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {

        StringItemHolder holder;
        if (view == null) {
            holder = new StringItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_day_reason_item, null);
            holder.label = (TextView) view.findViewById(R.id.stu_class);
            view.setTag(holder);
        } else {
            holder = (StringItemHolder) view.getTag();
        }

        // The label is set from the list on every bind, so a recycled row never keeps its old
        // text.
        holder.label.setText(items.get(i));

        return view;
    }

    class StringItemHolder {
        TextView label;
    }
}
