/*
 * Shows one announcement passed from InformationActivity through intent extras: a title, HTML
 * content and up to three image URLs under the keys "iv1" to "iv3".
 */
package com.evsatix.healthmonitor.patriarch.activity.proclamation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;

public class InformationDetailActivity extends BaseActivity{
	
	private TextView titleView, contentView;
	private ImageView image1View, image2View, image3View;
	private String imageUrl1, imageUrl2, imageUrl3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information_detail);
		titleText.setText("信息公告");
		
		titleView = (TextView) findViewById(R.id.tv_title);
		contentView = (TextView) findViewById(R.id.tv_content);
		Intent intent = getIntent();
		titleView.setText(intent.getStringExtra("title"));
		// Html.fromHtml renders the content's markup as styled text instead of showing raw tags.
		contentView.setText(Html.fromHtml(intent.getStringExtra("content")));
		
		image1View = (ImageView) findViewById(R.id.iv_image1);
		imageUrl1 = intent.getStringExtra("iv1");
		// Each image loads only when its URL is non-empty. Otherwise the ImageView keeps whatever
		// the layout gives it.
		if(!TextUtils.isEmpty(imageUrl1)){
			ImageLoader2.displayImage(imageUrl1, image1View);
		}
		
		image2View = (ImageView) findViewById(R.id.iv_image2);
		imageUrl2 = intent.getStringExtra("iv2");
		if(!TextUtils.isEmpty(imageUrl2)){
			ImageLoader2.displayImage(imageUrl2, image2View);
		}
		
		image3View = (ImageView) findViewById(R.id.iv_image3);
		imageUrl3 = intent.getStringExtra("iv3");
		if(!TextUtils.isEmpty(imageUrl3)){
			ImageLoader2.displayImage(imageUrl3, image3View);
		}
	}

}
