/*
 * Shows a list holding String, StudentInfo or ClassGrad items as label-and-icon rows in
 * mixed_item. A String item becomes the label and gets an icon chosen by its position, while the
 * other two types show their name. setItems replaces the list and redraws, and a null list counts
 * as empty.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;

import java.util.List;

public class MixedItemAdapter<T>  extends BaseAdapter{
	private Context context;
	private List<T> items;
	/**
	 * Four icons match positions 0 to 3, so String items must sit within those positions.
	 */
	private Integer[] iconIds = {R.mipmap.jiankang,R.mipmap.knowledge2,R.mipmap.kongjian2,R.mipmap.sheshi2};
	public MixedItemAdapter(Context context){
		this.context = context;
	}
	public void setItems(List<T> items){
		this.items = items;
		notifyDataSetChanged();
	}
	public int getCount() {
		if(items==null){
			return 0;
		}else
		return items.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		MixedItemViewHolder itemViewHolder =null;
		if(convertView ==null){
			itemViewHolder = new MixedItemViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.mixed_item, null);
			itemViewHolder.label = ((TextView)convertView.findViewById(R.id.item_label));
			itemViewHolder.icon = ((ImageView)convertView.findViewById(R.id.icon));
			convertView.setTag(itemViewHolder);
		}else{
			itemViewHolder = (MixedItemViewHolder) convertView.getTag();
		}
		// These are three separate checks rather than an else chain. An item of any other type
		// leaves the recycled row's label and icon as they were, and only String items set the
		// icon.
		if(items.get(position) instanceof String){
			itemViewHolder.label.setText((String)items.get(position));
			itemViewHolder.icon.setImageResource(iconIds[position]);
		}
		if(items.get(position) instanceof StudentInfo){
			itemViewHolder.label.setText(((StudentInfo)items.get(position)).getName());
		}
		if(items.get(position) instanceof ClassGrad){
			itemViewHolder.label.setText(((ClassGrad)items.get(position)).getName());
		}
		return convertView;
	}
	class MixedItemViewHolder{
		TextView label;
		ImageView icon;
	}

}
