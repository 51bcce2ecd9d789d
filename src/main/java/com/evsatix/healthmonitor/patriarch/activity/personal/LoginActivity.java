/*
 * Signs a parent in by phone number and password. initViews restores the saved phone, the
 * remember-password flag and, when that flag is set, the saved password. onClick validates the
 * input and calls login, which posts a signed request through ApiClient.postSimple. On a success
 * reply, saveUserInfo writes account and session data to shared preferences; the screen then
 * either returns RESULT_OK to its caller or, when opened with the "isFirst" extra, starts
 * MainActivity. The fields phone, password and rememberPassword are set in onClick and read later
 * by saveUserInfo, so they must be assigned before login runs.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.app.Dialog;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiClient.ApiCallback;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.base.MainApplication;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;
import com.evsatix.healthmonitor.patriarch.bean.UserInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements OnClickListener{

	private EditText phoneInput;
	private EditText passwordInput;
	private TextView loginText;
	private TextView registerText;
	private CheckBox rememberCheckBox;
	private TextView forgotPasswordText;
	/**
	 * Copied from the checkbox on each login tap; saveUserInfo uses it to decide whether the
	 * password pref is filled or emptied.
	 */
	private boolean rememberPassword;
	private String phone;
	/**
	 * Holds the password exactly as typed, not the md5Hex value sent to the server, and
	 * saveUserInfo stores this field.
	 */
	private String password;
	private Dialog loadingDialog;
	/**
	 * Read from the "isFirst" intent extra; true makes a successful login start MainActivity
	 * instead of returning a result to the caller.
	 */
	private boolean firstLaunch;//是否首次启动

	private void initViews() {
		firstLaunch = getIntent().getBooleanExtra("isFirst", false);
		phoneInput = (EditText) this.findViewById(R.id.phone_number);
		passwordInput = (EditText) this.findViewById(R.id.password);
		loginText = (TextView) this.findViewById(R.id.login);
		loginText.setOnClickListener(this);
		
		// The empty default leaves the field blank when no number has been saved; the selection
		// moves the cursor past a restored number.
		String lastPhoneNumber = SharedPrefsUtil.getStringPref(this, "phone_number", "");
		phoneInput.setText(lastPhoneNumber);
		if(!TextUtils.isEmpty(phoneInput.getText().toString())){
			phoneInput.setSelection(phoneInput.getText().toString().length());
		}
		registerText = (TextView) this.findViewById(R.id.go_register);
		registerText.setOnClickListener(this);
		forgotPasswordText = (TextView) this.findViewById(R.id.forget_password);
		forgotPasswordText.setOnClickListener(this);
		rememberPassword = SharedPrefsUtil.getBooleanPref(this, "is_remember_password", false);
		rememberCheckBox = (CheckBox) this.findViewById(R.id.remember_password);
		rememberCheckBox.setChecked(rememberPassword);
		// The password pref is read only when the flag is set, since saveUserInfo writes an empty
		// string there otherwise.
		if(rememberPassword){
			String lastPassword = SharedPrefsUtil.getStringPref(this, "password", "");
			passwordInput.setText(lastPassword);
			passwordInput.setSelection(passwordInput.getText().toString().length());
		}
		loadingDialog = new Dialog(this, R.style.loading_dialog_style);
		loadingDialog.setContentView(R.layout.loading);
		TextView tv = (TextView) loadingDialog.getWindow().findViewById(R.id.msg_text);
		tv.setText(getResources().getString(R.string.logining));
		// Neither back nor an outside tap closes the dialog, so it stays up until one of the login
		// callbacks dismisses it.
		loadingDialog.setCancelable(false);
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login://登录
				rememberPassword = rememberCheckBox.isChecked();
				phone = phoneInput.getText().toString();
				password = passwordInput.getText().toString();
				// Checks run in order and stop at the first failure with a toast: empty account,
				// then a number IdCardUtil.isPhoneNumber rejects, then empty password; unlike
				// RegisterActivity, nothing is trimmed.
				if (phone.equals("")) {
					Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!IdCardUtil.isPhoneNumber(phone)) {
					Toast.makeText(this, "手机号不合法", Toast.LENGTH_SHORT).show();
					return;
				}

				if (password.equals("")) {
					Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				// The server receives the md5Hex of the password, while the password field keeps
				// the typed text.
				login(phone, ParamSigner.md5Hex(password));
				break;
			case R.id.go_register:
				Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
				startActivityForResult(intent, GlobalContants.REGISTER_REQUEST_CODE);
				// This screen finishes right after launching registration; RegisterActivity later
				// opens a fresh LoginActivity with the "isFirst" extra set.
				finish();
				break;
			case R.id.forget_password:
				Intent fintent = new Intent(LoginActivity.this, FindPasswordActivity.class);
				startActivity(fintent);
				break;
			default:
				break;
			}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		titleLayout.setVisibility(View.GONE);
		titleText.setText("登录");
		backButton.setVisibility(View.GONE);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		InputMethodManager imm = (InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE));
		if (this.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// Only the first back event is handled, so holding the key does not repeat it; instead of
		// going back, it asks MainApplication to finish every activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//退出窗口
			MainApplication.getInstance().finishAllActivities();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 登录
	 *
	 * @param phone
	 *            手机号
	 * @param password
	 *            密码
	 */
	private void login(final String phone, final String password) {
		loadingDialog.show();
		// Both appid and token come from prefs with empty defaults and are posted but not signed.
		final String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		// The posted cellphone value is the ParamSigner.makeTicket form, while the signed list
		// below uses the plain phone.
		String cellphone = ParamSigner.makeTicket(phone);
		String uid = "";
		String random = "";
		String RT = System.currentTimeMillis() + "";

		// Names and values are matched by index, so the two arrays must keep the same length and
		// order; the "pp" slot carries this method's password parameter, which is the md5Hex
		// value.
		String params[] = new String[] { "appid", "token", "cellphone", "pp", "uid", "random", "RT" };
		String paramValues[] = new String[] { appId, token, cellphone, password, uid, random, RT };
		// Only these five fields feed the signature, listed in this order.
		String signParams[] = new String[] { "cellphone", "uid", "random", "pp", "RT" };
		String signParamValues[] = new String[] { phone, uid, random, password, RT };
		String requestURL = RequestUrl.LOGIN_PARENTS_URL;
		int signType = 2;
		Context context = this;
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onSuccess(String response) {
				ResponseParser parser = new ResponseParser(UserInfo.class, response);
				ResponseResult result = parser.parseResult();
				// The dialog is closed before the result code is examined, so it never stays up
				// after an error reply.
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}

				if(result.getCode() == ResultCode.SUCCESS){
					ToastUtil.showToast(LoginActivity.this, "登录成功");
					UserInfo user = (UserInfo) result.getResult();
					// saveUserInfo reads the activity fields phone and password rather than this
					// method's parameters, so the stored password is the typed text.
					saveUserInfo(user);
					// When opened without "isFirst", the caller gets RESULT_OK; otherwise
					// MainActivity is started. Either way the screen finishes afterwards.
					if(!firstLaunch){
						setResult(RESULT_OK);
					}else{
						Intent intent = new Intent(LoginActivity.this, MainActivity.class);
						startActivity(intent);
					}
					LoginActivity.this.finish();
				}else if(result.getCode() == ResultCode.CUSTOM_STATUS_INVALID){
					ToastUtil.showToast(LoginActivity.this, "帐号或密码错误");
				}else if(result.getCode() == ResultCode.CUSTOMER_INVALID){
					ToastUtil.showToast(LoginActivity.this, "用户身份不合法");
				}else{
					ToastUtil.showToast(LoginActivity.this, "登录失败");
				}
			}
			@Override
			public void onFailure(Call call, Response response, Exception e) {
				// Only connection and timeout errors show a toast; any other exception just closes
				// the dialog.
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(LoginActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(LoginActivity.this);
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		ApiClient.postSimple(requestURL, params, paramValues, signParams, signParamValues, signType, context, callback );
	}
	private void saveUserInfo(UserInfo user) {
		SharedPrefsUtil.putStringPref(LoginActivity.this, "phone_number", phone);
		SharedPrefsUtil.putBooleanPref(LoginActivity.this, "is_remember_password", rememberPassword);
		// When remembering is off, the saved password is overwritten with an empty string, which
		// is why initViews reads it only when the flag is set.
		SharedPrefsUtil.putStringPref(LoginActivity.this, "password", rememberPassword ? password : "");// 保存手机号，记住密码时保存密码
		// SHA-256 hex digest of the typed password, saved whatever the remember flag says.
		SharedPrefsUtil.putStringPref(LoginActivity.this, "password_hash", DigestUtils.sha256Hex(password));
		SharedPrefsUtil.putStringPref(LoginActivity.this, "customer_id", user.getCustomerId());
		SharedPrefsUtil.putStringPref(LoginActivity.this, "nickname", user.getNickname());
		SharedPrefsUtil.putStringPref(LoginActivity.this, "student_num", user.getStudentCount());
		SharedPrefsUtil.putStringPref(LoginActivity.this, "jwt", user.getJwt());
		// The server's expiry and the local login time in milliseconds are stored together;
		// SettingActivity clears LOGIN_TIME on logout.
		SharedPrefsUtil.putStringPref(LoginActivity.this, GlobalContants.LOGIN_EXPIRES, user.getExpires());
		SharedPrefsUtil.putStringPref(LoginActivity.this, GlobalContants.LOGIN_TIME, System.currentTimeMillis() + "");

	}
}
