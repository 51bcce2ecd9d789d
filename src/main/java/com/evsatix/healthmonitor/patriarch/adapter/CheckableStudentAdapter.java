/*
 * Shows students as selectable cards, and the row at the selected position gets the highlighted
 * border. setItems swaps in the list without redrawing, while setSelectedPosition stores the index
 * and redraws at once. Rows are reused through a holder in the view tag, and each avatar's tag
 * keeps the photo address last given to the image loader.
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
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;

import java.util.List;

public class CheckableStudentAdapter extends BaseAdapter{
	/**
	 * -1 means no card is selected. Any index outside the list has the same effect, since no
	 * position equals it.
	 */
	private int selectedPosition = -1;
	private LayoutInflater inflater;
	private List<StudentInfo> items;
	private Context context;
	
	public CheckableStudentAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	public void setSelectedPosition(int position){
		selectedPosition = position;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list can be attached before setItems is called.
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
		CheckableStudentViewHolder viewHolder = null;
		if(convertView == null){
			viewHolder = new CheckableStudentViewHolder();
			convertView = inflater.inflate(R.layout.checkable_student_item, null);
			viewHolder.name = ((TextView)convertView.findViewById(R.id.name));
			viewHolder.classInfo = ((TextView)convertView.findViewById(R.id.classinfo));
			viewHolder.avatar = ((ImageView)convertView.findViewById(R.id.avatar));
			viewHolder.container = ((LinearLayout)convertView.findViewById(R.id.content_container));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (CheckableStudentViewHolder) convertView.getTag();
		}
		StudentInfo student = items.get(position);
		viewHolder.name.setText(student.getName());
		// Names longer than 8 characters drop from 16 to 14 sp. Both branches set the size so a
		// recycled row does not keep the other size. getName must not be null.
		if(student.getName().length()>8){
			viewHolder.name.setTextSize(14);
		}else{
			viewHolder.name.setTextSize(16);
		}
		viewHolder.classInfo.setText(student.getGradeName()+student.getClassName()+"班");
		// getPhotoUrl must not be null. A recycled avatar that already carries this address is
		// left alone, which skips a second load for the same student.
		if(!student.getPhotoUrl().equals(viewHolder.avatar.getTag())){
			viewHolder.avatar.setTag(student.getPhotoUrl());
			ImageLoader2.displayImage(student.getPhotoUrl(), viewHolder.avatar,R.mipmap.default_avata);
		}
		// Both branches set the border, because a recycled card may come from the row that was
		// selected before.
		if(position==selectedPosition){
			viewHolder.container.setBackgroundResource(R.drawable.bg_shape_rect_stroke_0c9);
		}else{
			viewHolder.container.setBackgroundResource(R.drawable.bg_shape_rect_stroke_ccc);
		}
		return convertView;
	}
	/**
	 * This does not call notifyDataSetChanged, so the caller must redraw, or call
	 * setSelectedPosition, for a new list to show.
	 */
	public void setItems(List<StudentInfo> studentList) {
		this.items = studentList;
	}
	class CheckableStudentViewHolder{
		TextView name;
		TextView classInfo;
		ImageView avatar;
		LinearLayout container;
	}

}
