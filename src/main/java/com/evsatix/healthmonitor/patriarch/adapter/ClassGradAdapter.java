/*
 * Lists ClassGrad names in class_grad_item rows. As a TagFilter, it reports through test whether a
 * row's code is among those given to setCodes. addItems appends, setCodes replaces the code array,
 * and both redraw.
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
import com.evsatix.healthmonitor.patriarch.tag.TagFilter;

import java.util.ArrayList;
import java.util.List;

public class ClassGradAdapter<T> extends BaseAdapter implements TagFilter{
	private final Context context;
	private final List<T> items;
	private String[] codes;
	public ClassGradAdapter(Context context) {
		this.context = context;
		items = new ArrayList<T>();
	}
	public void setCodes(String[] codes){
		this.codes = codes;
		notifyDataSetChanged();
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call, and convertView is never reused.
		View view = LayoutInflater.from(context).inflate(R.layout.class_grad_item, null);
		
		TextView label = (TextView)view.findViewById(R.id.grad_label);
		T classgrad = items.get(position);
		if(classgrad instanceof ClassGrad){
			label.setText(((ClassGrad)classgrad).getName());
		}
		return view;
	}
	public void addItems(List<T> classgrads){
		items.addAll(classgrads);
		notifyDataSetChanged();
	}
	@Override
	public boolean test(int position) {
		if(codes!=null&&codes.length>0){
			for (int i = 0; i < codes.length; i++) {
				if(codes[i].equals(((ClassGrad)items.get(position)).getCode())){
					return true;
				}
			}
			return false;
		}else{
			return false;
		}
		
	}

}
