/*
 * Shows announcements in a list that loads page by page, and opens a detail screen for a tapped
 * row. The pageIndex field is shared between the refresh listener and the request callbacks.
 * Pull-down resets it to 0, pull-up raises it, and loadHotInfos sends it as startPage. The
 * callback clears the list on page 0, appends otherwise, and undoes the raise when a page fails.
 */
package com.evsatix.healthmonitor.patriarch.activity.proclamation;

import android.content.Intent;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import okhttp3.Response;
import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.adapter.HotInfoAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.HotInfo;
import com.evsatix.healthmonitor.patriarch.bean.ResponseList;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class InformationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	/**
	 * This is a zero-based page number. It is moved before each request and rolled back in the
	 * callbacks when that request does not succeed.
	 */
	private int pageIndex = 0;
	private List<HotInfo> hotInfos;
	private HotInfoAdapter adapter;
	private PullToRefreshListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_information);
		titleText.setText("信息公告");
		
		listView = (PullToRefreshListView) findViewById(R.id.lv_hot_infos);
		hotInfos = new ArrayList<HotInfo>();
		adapter = new HotInfoAdapter(this, hotInfos);
		listView.setOnItemClickListener(this);
		// BOTH turns on pull-down (reload from page 0) and pull-up (next page).
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil2.getLastRefreshTime());
				pageIndex = 0;
				loadHotInfos();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Raised before the request. If loading fails, the callbacks decrement it, so the
				// next pull-up asks for the same page again.
				pageIndex++;
				loadHotInfos();
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		loadHotInfos();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(InformationActivity.this,InformationDetailActivity.class);
		// The click position runs one ahead of hotInfos, so position-1 selects the matching item.
		// These extra keys must match those read by InformationDetailActivity.
		intent.putExtra("title", hotInfos.get(position-1).getTitle());
		intent.putExtra("content", hotInfos.get(position-1).getContent());
		intent.putExtra("iv1", hotInfos.get(position-1).getImageUrl1());
		intent.putExtra("iv2", hotInfos.get(position-1).getImageUrl2());
		intent.putExtra("iv3", hotInfos.get(position-1).getImageUrl3());
		startActivity(intent);
	}
	
	/**
	 * 加载热点消息
	 */
	private void loadHotInfos() {
		String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
		String RT = System.currentTimeMillis() + "";
		String startPage = pageIndex + "";
		
		String[] params = new String[]{"appid", "token", "iid", "startPage", "RT"};
		String[] paramValues = new String[]{appId, token, customerId, startPage, RT};
		// Every sent parameter is also signed, with identical values.
		String[] signParams = new String[]{"appid", "token", "iid", "startPage", "RT"};
		String[] signParamValues = new String[]{appId, token, customerId, startPage, RT};
		
		ApiClient.postSimple(RequestUrl.QUERY_HOT_INFOS_URL, params, paramValues, signParams, signParamValues, 2, this, new ApiClient.ApiCallback() {
			
			@Override
			public void onSuccess(String response) {
				ResponseList responseList = new ResponseParser(HotInfo.class, response).parseList();
				if (responseList.getCode() == ResultCode.SUCCESS) {
					// Only page 0 clears the list, so pull-up pages are appended after earlier
					// ones.
					if (pageIndex == 0) {
						hotInfos.clear();
					}
					hotInfos.addAll(responseList.getData());
					adapter.notifyDataSetChanged();
				} else if (pageIndex > 0) {
					pageIndex--;
				}
				
				// The empty view is set after every response, so the no-record layout shows only
				// once a load has finished with no items.
				listView.setEmptyView(findViewById(R.id.ll_no_record));
				
				// 停止刷新
				listView.onRefreshComplete();
			}
			
			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(InformationActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(InformationActivity.this);
				}
				if (pageIndex > 0) {
					pageIndex--;
				}
				
				// 停止刷新
				listView.onRefreshComplete();
			}
		});
	}

}
