package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;

import java.util.List;

/**
 * Student rows showing name, age, class text and avatar. The list must not be null because
 * getCount reads it directly.
 */
public class StudentAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<StudentInfo> items;
	private Context context;
	
	public StudentAdapter(Context context, List<StudentInfo> items) {
		this.context = context;
		// 创建视图容器并设置上下文
		inflater = LayoutInflater.from(this.context);
		this.items = items;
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
		
		StudentViewHolder studentViewHolder=null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.student_list_item, null);
			studentViewHolder = new StudentViewHolder();
			studentViewHolder.name = ((TextView)convertView.findViewById(R.id.name));
			studentViewHolder.age = ((TextView)convertView.findViewById(R.id.age));
			studentViewHolder.classInfo = ((TextView)convertView.findViewById(R.id.classinfo));
			studentViewHolder.avatar = ((ImageView)convertView.findViewById(R.id.avatar));
			convertView.setTag(studentViewHolder);
		}else{
			studentViewHolder = (StudentViewHolder)convertView.getTag();
		}
		StudentInfo student = items.get(position);
		studentViewHolder.name.setText(student.getName());
		// Age is worked out from a birth date that IdCardUtil takes from getBirthday. On any exception the
		// age view is cleared, so a recycled row does not keep another student's age.
		try {
		studentViewHolder.age.setText(IdCardUtil.getAge(IdCardUtil.getBirthDate(student.getBirthday()))+"岁");
		} catch (Exception e) {
			e.printStackTrace();
			studentViewHolder.age.setText("");
		}
		// The class text joins getGradeName, getClassName and "班". For example, "A" and "2" give "A2班".
		studentViewHolder.classInfo.setText(student.getGradeName()+student.getClassName()+"班");
		
		// getPhotoUrl must not be null here. The tag is set before the load, so a recycled row whose
		// address is unchanged skips the load.
		if(!student.getPhotoUrl().equals(studentViewHolder.avatar.getTag())){
			studentViewHolder.avatar.setTag(student.getPhotoUrl());
			ImageLoader2.displayImage(student.getPhotoUrl(), studentViewHolder.avatar,R.mipmap.default_avata);
		}
		
		return convertView;
	}
	class StudentViewHolder{
		TextView name;
		TextView age;
		TextView classInfo;
		ImageView avatar;
	}
	

}
