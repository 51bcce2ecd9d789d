/*
 * Shows a list of mixed items as single-line text rows: a String is shown as it is, and a
 * StudentInfo or ClassGrad item shows its name. setItems swaps in a new list and redraws; until
 * then getCount reports 0. An item of any other type, or a null item, leaves a recycled row's
 * label with its old text.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;

import java.util.List;

public class GenericListAdapter<T> extends BaseAdapter {
    private List<T> items;

    private Context context;

    public GenericListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so any later change to it needs another notifyDataSetChanged
     * call.
     */
    public void setItems(List<T> items) {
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
        // Row views are reused through the holder stored in their tag, so only newly inflated rows
        // call findViewById.
        GenericItemHolder holder;
        if (view == null) {
            holder = new GenericItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_day_user_item, null);
            holder.label = (TextView) view.findViewById(R.id.details);
            view.setTag(holder);
        } else {
            holder = (GenericItemHolder) view.getTag();
        }

        if (items.get(i) instanceof String) {
            holder.label.setText((String) items.get(i));
        }
        if (items.get(i) instanceof StudentInfo) {
            holder.label.setText(((StudentInfo) items.get(i)).getName());
        }
        if (items.get(i) instanceof ClassGrad) {
            holder.label.setText(((ClassGrad) items.get(i)).getName());
        }

        return view;
    }

    class GenericItemHolder {
        TextView label;
    }
}
