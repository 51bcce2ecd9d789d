/*
 * Registers a new account with phone, SMS code and password. onClick trims all three inputs, then
 * either validates them and calls register, or validates the phone, starts the CodeCountDownTimer
 * and calls sendAuthCode. Both methods post signed requests through ApiClient.postSimple and toast
 * according to the result code. A successful sign-up, the go-login link and the back key all open
 * LoginActivity with "isFirst" true and finish this screen, so a login there leads into
 * MainActivity.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.content.Context;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiClient.ApiCallback;
import com.evsatix.healthmonitor.patriarch.util.CodeCountDownTimer;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;
import com.evsatix.healthmonitor.patriarch.bean.UserInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

/**
 * 注册界面
 *
 */
public class RegisterActivity extends BaseActivity implements OnClickListener{
	
	private EditText phoneInput;
	private EditText codeInput;
	private EditText passwordInput;
	private TextView sendCodeText;
	private TextView loginText;
	private TextView registerButton;
	private CodeCountDownTimer countDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		titleLayout.setVisibility(View.GONE);
		sendCodeText = (TextView)this.findViewById(R.id.send_auth_code);
		sendCodeText.setOnClickListener(this);
		// The timer runs for 60 000 ms in 1 000 ms ticks on the send-code view.
		countDownTimer = new CodeCountDownTimer(sendCodeText, 60*1000, 1000);
		loginText = (TextView)this.findViewById(R.id.go_login);
		loginText.setOnClickListener(this);
		registerButton =(TextView)this.findViewById(R.id.register);
		registerButton.setOnClickListener(this);
		phoneInput = (EditText) this.findViewById(R.id.phone_number);
		codeInput = (EditText) this.findViewById(R.id.auth_code);
		passwordInput = (EditText) this.findViewById(R.id.password);
	}

	@Override
	public void onClick(View v) {
		// All three inputs are read and trimmed on every click, whichever view was tapped, so
		// leading or trailing spaces never reach validation or the request.
		String phone = phoneInput.getText().toString().trim();
		String code = codeInput.getText().toString().trim();
		String password = passwordInput.getText().toString().trim();
		switch (v.getId()) {
			case R.id.register://注册
				InputMethodManager imm = (InputMethodManager)(this.getSystemService(Context.INPUT_METHOD_SERVICE));
				imm.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToast(this, "请输入手机号");
					return;
				}
				if (!IdCardUtil.isPhoneNumber(phone)) {
					ToastUtil.showToast(this, "请输入正确的手机号");
					return;
				}

				if (TextUtils.isEmpty(code)) {
					ToastUtil.showToast(this, "请输入验证码");
					return;
				}

				if (TextUtils.isEmpty(password)) {
					ToastUtil.showToast(this, "请输入密码");
					return;
				}
				// Length is checked after trimming and must be 6 to 16; "abc12" fails at 5
				// characters, and the letters-and-digits rule is checked next.
				if (password.length() < 6 || password.length() > 16) {
					ToastUtil.showToast(this, "密码长度6-16位之间");
					return;
				}
				if (!IdCardUtil.isLettersAndDigits(password)) {
					ToastUtil.showToast(this, "密码必须由字母和数字组成");
					return;
				}
				// The md5Hex of the password is sent, never the typed text.
				register(phone, ParamSigner.md5Hex(password), code);
				break;
			case R.id.send_auth_code://发送验证码
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.showToast(this, "请输入手机号");
					return;
				}
				if (!IdCardUtil.isPhoneNumber(phone)) {
					ToastUtil.showToast(this, "请输入正确的手机号");
					return;
				}
				// The countdown starts before the request and keeps running whatever the reply is.
				countDownTimer.start();
				sendAuthCode(phone);
				break;
			case R.id.go_login://回到登陆界面
				Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
				// The "isFirst" extra makes LoginActivity start MainActivity after a successful
				// login instead of returning a result.
				intent.putExtra("isFirst", true);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
		// The first back event opens LoginActivity rather than returning to the previous screen,
		// since LoginActivity finished itself when it opened this one.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			//退出窗口
			Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
			intent.putExtra("isFirst", true);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 发送验证码
	 * @param phone 手机号
	 */
	private void sendAuthCode(String phone) {
		final String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		String cellphone = ParamSigner.makeTicket(phone);
		String RT = System.currentTimeMillis()+"";

		String params[] = new String[] { "appid", "token", "cellphone", "RT" };
		String paramValues[] = new String[] { appId, token, cellphone, RT };
		// Only phone and timestamp are signed, using the plain phone, while the posted cellphone
		// is the makeTicket form.
		String signParams[] = new String[] { "cellphone",  "RT"};
		String signParamValues[] = new String[] { phone, RT};
		String requestURL = RequestUrl.AUTH_CODE_URL;
		int signType = 1;
		Context context = this;
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onSuccess(String response) {
				ResponseParser parser = new ResponseParser(UserInfo.class, response);
				ResponseResult result = parser.parseResult();
				if(result.getCode() == ResultCode.SUCCESS){
					ToastUtil.showToast(RegisterActivity.this, "验证码已发送");
				}else if(result.getCode() == ResultCode.CUSTOMER_INVALID){
					ToastUtil.showToast(RegisterActivity.this, "用户已注册");
				}else{
					ToastUtil.showToast(RegisterActivity.this, "发送失败");
				}
			}
			@Override
			public void onFailure(Call call, Response response, Exception e) {
				// Only connection and timeout errors produce a toast; this screen shows no loading
				// dialog to close.
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(RegisterActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(RegisterActivity.this);
				}
			}
		};
		ApiClient.postSimple(requestURL, params, paramValues, signParams, signParamValues, signType, context, callback );
	}
	
	private void register(String phone, String password, String authCode) {
		final String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		String cellphone = ParamSigner.makeTicket(phone);
		String RT = System.currentTimeMillis()+"";

		String params[] = new String[] { "appid", "token", "cellphone", "password", "randomCode", "RT" };
		String paramValues[] = new String[] { appId, token, cellphone, password, authCode, RT };
		// Every posted field except appid and token is signed, and the signed phone is the plain
		// number rather than the makeTicket form.
		String signParams[] = new String[] { "cellphone", "password", "randomCode", "RT"};
		String signParamValues[] = new String[] { phone, password, authCode, RT};
		String requestURL = RequestUrl.SIGN_UP_URL;
		int signType = 2;
		Context context = this;
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onSuccess(String response) {
				ResponseParser parser = new ResponseParser(CommonBean.class, response);
				ResponseResult result = parser.parseResult();
				// On success this screen hands off to LoginActivity; wrong-code and
				// already-registered replies leave it open so the input can be corrected.
				if(result.getCode() == ResultCode.SUCCESS){
					ToastUtil.showToast(RegisterActivity.this, "注册成功");
					Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
					intent.putExtra("isFirst", true);
					startActivity(intent);
					finish();
				}else if(result.getCode() == ResultCode.RANDOM_INVALID){
					ToastUtil.showToast(RegisterActivity.this, "验证码错误，注册失败");
				}else if(result.getCode() == ResultCode.CUSTOMER_INVALID){
					ToastUtil.showToast(RegisterActivity.this, "用户已注册");
				}else{
					ToastUtil.showToast(RegisterActivity.this, "注册失败");
				}
			}
			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(RegisterActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(RegisterActivity.this);
				}
			}
		};
		ApiClient.postSimple(requestURL, params, paramValues, signParams, signParamValues, signType, context, callback );
	}
}
