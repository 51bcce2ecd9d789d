/*
 * Draws a menu of ClassGrad entries as icon-and-label rows with one highlighted selection. setType
 * chooses between the hospital layout and icon set and the default ones, and setItems replaces the
 * list without a redraw. Each entry's code picks its icon. setSelectedPosition stores the index
 * whose row gets the selected background and a white label.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;

import java.util.ArrayList;
import java.util.List;

/** 孩子的成长、健康或医院菜单的适配器 */
public class GradeMenuAdapter extends BaseAdapter{
	/**
	 * -1 leaves every row in the normal style.
	 */
	private int selectedPosition = -1;
	private LayoutInflater inflater;
	private List<ClassGrad> items;
	private Context context;
	private String type;
	
	public GradeMenuAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		items = new ArrayList<ClassGrad>();
	}
		
	public void setSelectedPosition(int position){
		selectedPosition = position;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		if(items==null){
			return 0;
		}else{
			return items.size();
		}
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GradeViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new GradeViewHolder();
			// The type is read here only when a row is first inflated, so setType should come
			// before the list is shown. Rows already built keep their layout after a change.
			if("hospital".equals(type)){
				convertView = inflater.inflate(R.layout.hospital_menu_item, null);
			}else{
				convertView = inflater.inflate(R.layout.grade_menu_item, null);
			}		
			viewHolder.icon = ((ImageView)convertView.findViewById(R.id.avatar));
			viewHolder.label = ((TextView)convertView.findViewById(R.id.label));
			viewHolder.container = ((LinearLayout)convertView.findViewById(R.id.content_container));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (GradeViewHolder) convertView.getTag();
		}
		ClassGrad classGrad = items.get(position);
		viewHolder.label.setText(classGrad.getName());
		// Icons follow the code: "1" to "4" in hospital mode, and "1" or "2" otherwise. Any other
		// code sets no icon, so the view keeps whatever image it showed before.
		if("hospital".equals(type)){
			if("1".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.zhusu2);
			}else if("2".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.xianbing2);
			}else if("3".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.zongjie2);
			}else if("4".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.chuyuanbaogao2);
			}
		}else{
			if("1".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.chengzhang2);
			}else if("2".equals(classGrad.getCode())){
				viewHolder.icon.setImageResource(R.mipmap.jiankang2);
			}
		}
		// Both branches set the background and the label colour, since a recycled row may come
		// from the selected one.
		if(position==selectedPosition){
			viewHolder.container.setBackgroundResource(R.drawable.bg_list_item_selected);
			viewHolder.label.setTextColor(context.getResources().getColor(R.color.white));
		}else{
			viewHolder.container.setBackgroundResource(R.drawable.bg_list_item_normal);
			viewHolder.label.setTextColor(context.getResources().getColor(R.color.grid_item_label));
		}
		return convertView;
	}
	/**
	 * This list replaces the one made in the constructor. Passing null makes getCount return 0.
	 */
	public void setItems(List<ClassGrad> menuList) {
		this.items = menuList;
	}
	public void setType(String type){
		this.type = type;
	}
	class GradeViewHolder{
		ImageView icon;
		TextView label;
		LinearLayout container;
	}
}
