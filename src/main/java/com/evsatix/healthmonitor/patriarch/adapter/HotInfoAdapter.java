/*
 * Shows HotInfo entries in hot_list_item rows with a title, a date, an optional picture and the
 * content with its HTML markup removed by HtmlUtil.stripHtml. The list comes from the constructor
 * and must not be null. getItem and getItemId both return the position rather than the entry.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.HotInfo;
import com.evsatix.healthmonitor.patriarch.util.HtmlUtil;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;

import java.util.List;

public class HotInfoAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	private List<HotInfo> items;
	public HotInfoAdapter(Context context,List<HotInfo> items){
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.items = items;
	}
	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		HotInfoViewHolder viewHolder = null;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.hot_list_item, null);
			viewHolder = new HotInfoViewHolder();
			viewHolder.titleView = ((TextView)convertView.findViewById(R.id.name));
			viewHolder.dateView = ((TextView)convertView.findViewById(R.id.date_range));
			viewHolder.contentView = ((TextView)convertView.findViewById(R.id.classinfo));
			viewHolder.imageView = ((ImageView)convertView.findViewById(R.id.icon));
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (HotInfoViewHolder) convertView.getTag();
		}
		viewHolder.titleView.setText(items.get(position).getTitle());
		viewHolder.dateView.setText(items.get(position).getDate());
		
		// An empty or null first image address hides the picture. The other branch makes it
		// visible again, since a recycled row may have hidden it.
		if(TextUtils.isEmpty(items.get(position).getImageUrl1())){
			viewHolder.imageView.setVisibility(View.GONE);
		}else{
			viewHolder.imageView.setVisibility(View.VISIBLE);
			// The tag holds the address last loaded into this view, so a recycled row showing the
			// same picture skips another display call.
			if(!items.get(position).getImageUrl1().equals(viewHolder.imageView.getTag())){
				ImageLoader2.displayImage(items.get(position).getImageUrl1(), viewHolder.imageView);
				viewHolder.imageView.setTag(items.get(position).getImageUrl1());
			}
		}
		
		
		// The content may contain HTML, and only the stripped text reaches the view.
		viewHolder.contentView.setText(HtmlUtil.stripHtml(items.get(position).getContent()));
		
		return convertView;
	}
	class HotInfoViewHolder{
	TextView titleView;
	TextView dateView;
	TextView contentView;
	ImageView imageView;
	}
}
