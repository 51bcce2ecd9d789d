/*
 * Lets a signed-in user change their password after confirming a texted verification code.
 * onCreate shows the stored phone number masked and wires the send-code label and the submit
 * button to onClick. A send-code click starts the countdown and calls sendVerificationCode. A
 * submit click runs the local checks in order, then calls changePassword. On success,
 * changePassword updates the stored credentials, opens the login screen and closes every activity.
 * Both requests go through ApiClient.postSimple, with the callbacks turning result codes into
 * toasts.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.content.Context;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.base.MainApplication;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;
import com.evsatix.healthmonitor.patriarch.bean.UserInfo;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.CodeCountDownTimer;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * 修改密码
 */
public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText codeInput;
	private Button submitButton;
	private TextView sendCodeView;
	private TextView phoneTextView;
	/**
	 * Built in onCreate with a 60000 ms total and a 1000 ms tick, bound to the send-code label.
	 */
	private CodeCountDownTimer countDownTimer;

	/**
	 * Read once in onCreate from the "phone_number" preference and used for the masked label and
	 * for both requests.
	 */
	private String phoneNumber;

	/**
	 * These hold the raw typed text from the last click. The success callback in changePassword
	 * reads the newPassword field, which is plain text, not its own parameter of the same name,
	 * which is the MD5 hex.
	 */
	private String oldPassword;
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_update_password);
		titleText.setText("修改密码");

		phoneTextView = (TextView) findViewById(R.id.tv_phone);
		phoneNumber = SharedPrefsUtil.getStringPref(this, "phone_number", "");
		phoneTextView.setText(IdCardUtil.hidePhoneNumber(phoneNumber));

		submitButton = (Button) findViewById(R.id.btn_submit);
		submitButton.setOnClickListener(this);

		codeInput = (EditText) findViewById(R.id.et_code);
		oldPasswordInput = (EditText) findViewById(R.id.et_old_password);
		newPasswordInput = (EditText) findViewById(R.id.et_new_password);
		confirmPasswordInput = (EditText) findViewById(R.id.et_confirm_password);
		sendCodeView = (TextView) findViewById(R.id.tv_send_code);
		sendCodeView.setOnClickListener(this);
		countDownTimer = new CodeCountDownTimer(sendCodeView, 60000L, 1000L);
	}

	@Override
	public void onClick(View view) {
		// All four inputs are read before the switch, so a send-code click also overwrites the
		// oldPassword and newPassword fields.
		oldPassword = oldPasswordInput.getText().toString();
		String code = codeInput.getText().toString();
		newPassword = newPasswordInput.getText().toString();
		String confirmPassword = confirmPasswordInput.getText().toString();

		switch (view.getId()) {
		// 发送验证码
		case R.id.tv_send_code:
			// The countdown starts before the request is sent and runs whatever the request's
			// outcome.
			countDownTimer.start();
			sendVerificationCode(phoneNumber);
			break;
		// 提交
		case R.id.btn_submit:
			InputMethodManager imm = (InputMethodManager) UpdatePasswordActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
			// The keyboard is hidden before validation, so it is dismissed even when a check below
			// fails.
			imm.hideSoftInputFromWindow(UpdatePasswordActivity.this.getCurrentFocus().getWindowToken(),  
					InputMethodManager.HIDE_NOT_ALWAYS); 
			// Each check shows one toast and returns, so a tap reports only the first problem, in
			// this order: code, old password, old-password match, new password rules,
			// confirmation.
			if (TextUtils.isEmpty(code)) {
				ToastUtil.showToast(this, "请输入验证码");
				return;
			}
			if (TextUtils.isEmpty(oldPassword)) {
				ToastUtil.showToast(this, "请输入原密码");
				return;
			}
			
			// The old password is checked only locally: the SHA-256 hex of the typed text must
			// equal the stored "password_hash". No request is made for this check.
			if (!SharedPrefsUtil.getStringPref(this, "password_hash", "").equals(DigestUtils.sha256Hex(oldPassword))) {
				ToastUtil.showToast(this, "原密码错误");
				return;
			}
			
			if( newPassword.equals(""))
			{
				ToastUtil.showToast(this, "请输入新密码");
				return;
			}
			
			// Bounds are inclusive: "abc12" (5 characters) is rejected, "abc123" (6) passes, and
			// 17 characters are rejected.
			if( newPassword.length() <6 || newPassword.length() >16 )
			{
				ToastUtil.showToast(this, "密码长度6-16位之间");
				return;
			}
			if( !IdCardUtil.isLettersAndDigits(newPassword) )
			{
				ToastUtil.showToast(this, "密码必须由字母和数字组成");
				return;
			}
			
			// The same helper runs twice with different mode strings, so a length mismatch gets
			// its own message before the content comparison.
			if( !IdCardUtil.checkPasswordPair(newPassword, confirmPassword,"isNewPwd_ConPwd_Length" ))
			{
				ToastUtil.showToast(this, "重复密码跟新密码长度不一致");
				return;
			}
			
			if( !IdCardUtil.checkPasswordPair(newPassword, confirmPassword,"isPwdSame" ))
			{
				ToastUtil.showToast(this, "重复密码跟新密码不一致");
				return;
			}
			
			// The server receives the MD5 hex of the new password, not the typed text.
			changePassword(phoneNumber, ParamSigner.md5Hex(newPassword), code);
			break;

		default:
			break;
		}
	}

	/**
	 * The cellphone field carries the makeTicket form of the number, while the signing values use
	 * the raw number. RT is the current time in milliseconds and is shared by both arrays, so the
	 * signed and sent values match.
	 */
	private void sendVerificationCode(String phoneNumber)
	{
		String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		String cellphone = ParamSigner.makeTicket(phoneNumber);
		String RT = "" + System.currentTimeMillis();

		String[] params = new String[] { "appid", "token", "cellphone", "RT" };
		String[] paramValues = new String[] { appId, token, cellphone, RT };
		String[] signParams = new String[] { "cellphone", "RT" };
		String[] signParamValues = new String[] { phoneNumber, RT };

		ApiClient.postSimple(RequestUrl.AUTH_CODE_PASS_URL, params, paramValues, signParams, signParamValues, 1, this, new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(String response) {
				ResponseParser responseParser = new ResponseParser(UserInfo.class, response);
				ResponseResult result = responseParser.parseResult();
				// Only SUCCESS confirms sending. CUSTOMER_INVALID gets a not-registered message,
				// and any other code gets a generic failure.
				if (result.getCode() == ResultCode.SUCCESS) {
					ToastUtil.showToast(UpdatePasswordActivity.this, "验证码已发送");
				} else if (result.getCode() == ResultCode.CUSTOMER_INVALID) {
					ToastUtil.showToast(UpdatePasswordActivity.this, "用户未注册");
				} else {
					ToastUtil.showToast(UpdatePasswordActivity.this, "发送失败");
				}
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				// Only connection and timeout exceptions show a message. Other failures stay
				// silent while the countdown keeps running.
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(UpdatePasswordActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(UpdatePasswordActivity.this);
				}

			}
		});
	}

	/**
	 * Here newPassword is the MD5 hex passed from onClick. It shadows the field, which still holds
	 * the plain text.
	 */
	private void changePassword(String phoneNumber, String newPassword, String code) {
		String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String token = SharedPrefsUtil.getStringPref(this, "token", "");
		String cellphone = ParamSigner.makeTicket(phoneNumber);
		String RT = "" + System.currentTimeMillis();

		String[] params = new String[] { "appid", "token", "cellphone", "NP", "random", "RT" };
		String[] paramValues = new String[] { appId, token, cellphone, newPassword, code, RT };
		String[] signParams = new String[] { "cellphone", "NP", "random", "RT" };
		// Unlike the sent values, the signing values use the raw phone number, not its ticket.
		String[] signParamValues = new String[] { phoneNumber, newPassword, code, RT };

		ApiClient.postSimple(RequestUrl.CHG_PASS_URL, params, paramValues, signParams, signParamValues, 1, this, new ApiClient.ApiCallback() {

			@Override
			public void onSuccess(String response) {
				ResponseParser responseParser = new ResponseParser(UserInfo.class, response);
				ResponseResult result = responseParser.parseResult();
				if (result.getCode() == ResultCode.SUCCESS) {
					ToastUtil.showToast(UpdatePasswordActivity.this, "修改成功");
					
					// Writes back the number this screen loaded.
					SharedPrefsUtil.putStringPref(UpdatePasswordActivity.this, "phone_number", UpdatePasswordActivity.this.phoneNumber);
					if (SharedPrefsUtil.getBooleanPref(UpdatePasswordActivity.this, "is_remember_password", false)) {
						// The plain-text password is stored only when the remember-password flag
						// is true.
						SharedPrefsUtil.putStringPref(UpdatePasswordActivity.this, "password", UpdatePasswordActivity.this.newPassword);
					}
					// Refreshing the hash means the next local old-password check in onClick
					// matches the password just set.
					SharedPrefsUtil.putStringPref(UpdatePasswordActivity.this, "password_hash", DigestUtils.sha256Hex(UpdatePasswordActivity.this.newPassword));
					Intent intent = new Intent(UpdatePasswordActivity.this, com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity.class);
					intent.putExtra("isFirst", true);
					// The login screen is started before finishAllActivities runs, so the new
					// activity is already launched when the stack is cleared.
					startActivity(intent);
					MainApplication.getInstance().finishAllActivities();
				} else if (result.getCode() == ResultCode.CUSTOMER_INVALID) {
					ToastUtil.showToast(UpdatePasswordActivity.this, "用户未注册");
				} else if(result.getCode() == ResultCode.RANDOM_INVALID){
					ToastUtil.showToast(UpdatePasswordActivity.this, "验证码错误");
				} else {
					ToastUtil.showToast(UpdatePasswordActivity.this, "修改失败");
				}
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(UpdatePasswordActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(UpdatePasswordActivity.this);
				}

			}
		});
	}

}
