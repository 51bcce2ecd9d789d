/*
 * Binds a RecyclerView of student cards showing the name, grade and class, and avatar, with one
 * card marked as selected. The selection lives in selectedPosition, which starts at 0 so the first
 * card is marked; setSelectedPosition changes it and rebinds every card. A tap on a card only
 * reports the view and position to the registered listener, which must call setSelectedPosition
 * itself to move the mark.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;

import java.util.List;

public class StuRecycleAdapter extends RecyclerView.Adapter<StuRecycleAdapter.MyHolder> {


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener itemClickListener;
    /**
     * Index of the marked card; a value outside the list marks no card.
     */
    private int selectedPosition =0; //选中位置
    private List<StudentInfo>students;
    private Context context;

    public StuRecycleAdapter(List<StudentInfo> list,Context context) {
        this.students = list;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return students==null?0:students.size();
    }

    /**
     * Must be set before any card is tapped, or the click handler throws a NullPointerException.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_stu_view, parent, false);
        return new StuRecycleAdapter.MyHolder(view);
    }
   public int getSelectedPosition(){
        return selectedPosition;
    }
    @Override
    public void onBindViewHolder(@NonNull final MyHolder holder, final int position) {
        final StudentInfo info = students.get(position);
        holder.nameView.setText(info.getName());
        // Names longer than seven characters use 11 sp and all others use 15 sp. Both branches set
        // the size, so a recycled holder never keeps the other size.
        if(info.getName().length()>7){ //这个名字要调节一下大小
            holder.nameView.setTextSize(11f);
        }else{
            holder.nameView.setTextSize(15f);
        }
        holder.classView.setText(info.getGradeName()+info.getClassName()+"班");
        // The photo URL is stored in the avatar's tag, so rebinding the same holder with the same
        // URL skips reloading the image. getPhotoUrl must not return null, or equals throws.
        if(!info.getPhotoUrl().equals(holder.avatar.getTag())){
            holder.avatar.setTag(info.getPhotoUrl());
            ImageLoader2.displayImage(info.getPhotoUrl(),holder.avatar,R.mipmap.default_avatar);
        }

        if(position == selectedPosition){
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        }else{
            holder.selectedIndicator.setVisibility(View.GONE);
        }
        //然后通过这个监听器来完成点击事件
        holder.clickArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the position captured at this bind.
                itemClickListener.onItemClick(view, position);
            }
        });
    }
    /**
     * Looks up the card's views once, when the holder is created.
     */
    public class MyHolder extends RecyclerView.ViewHolder {
        public View clickArea;
        public ImageView avatar;
        public TextView nameView;
        public TextView classView;
        public LinearLayout  selectedIndicator;
        public MyHolder(View view) {
            super(view);
            avatar = (ImageView) view.findViewById(R.id.stu_avatar);
            nameView = (TextView) view.findViewById(R.id.stu_name);
            classView = (TextView) view.findViewById(R.id.stu_class);
            selectedIndicator = (LinearLayout) view.findViewById(R.id.ll_is_chosen);
            clickArea = view.findViewById(R.id.clickArea);
        }
    }
}
