/*
 * Shows account settings: the saved phone number masked by IdCardUtil.hidePhoneNumber, links to
 * phone binding and password change, and a logout that asks for confirmation first.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.base.MainApplication;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;

/**
 * 设置界面
 *
 */
public class SettingActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout bindPhoneItem;
	private LinearLayout updatePasswordItem;
	private TextView phoneText;
	private Button logoutButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		titleText.setText("设置");
		bindPhoneItem = (LinearLayout)this.findViewById(R.id.bind_phone_item);
		bindPhoneItem.setOnClickListener(this);
		updatePasswordItem = (LinearLayout)this.findViewById(R.id.update_password_item);
		updatePasswordItem.setOnClickListener(this);
		phoneText = (TextView) this.findViewById(R.id.mobile_phone);
		// The number comes from the pref LoginActivity saves after a successful login, with an
		// empty default when none is saved.
		String phone = SharedPrefsUtil.getStringPref(this, "phone_number", "");
		phoneText.setText(IdCardUtil.hidePhoneNumber(phone));
		logoutButton = (Button)this.findViewById(R.id.logout);
		logoutButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_phone_item:
				Intent intent = new Intent(SettingActivity.this, BindPhoneActivity.class);
				startActivity(intent);
				break;
			case R.id.update_password_item:
				Intent updateIntent = new Intent(SettingActivity.this, UpdatePasswordActivity.class);
				startActivity(updateIntent);
				break;
			case R.id.logout:
				new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您是否确定要退出登录")
			    .setNegativeButton("确定",new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) {
			         dialog.dismiss();
			         // Only LOGIN_TIME is emptied here; jwt and the other account prefs are left
			         // as they are.
			         SharedPrefsUtil.putStringPref(SettingActivity.this, GlobalContants.LOGIN_TIME, "");
			         Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
			         // With "isFirst" set, a later successful login starts MainActivity;
			         // LoginActivity is started before finishAllActivitiesNow closes the open
			         // screens.
			         intent.putExtra("isFirst", true);
			         startActivity(intent);
			         MainApplication.getInstance().finishAllActivitiesNow();
			        }
			    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
			        // Cancel only closes the dialog and keeps the session.
			        public void onClick(DialogInterface dialog, int which) {
			        	dialog.dismiss();
			        }
			    }).show();
				break;
		default:
			break;
		}
	}
}
