/*
 * Sends user feedback. onClick requires opinion text, checks the optional email only when one is
 * typed, disables the submit button and calls submitOpinion, which posts a signed request through
 * ApiClient.postSimple. Both callbacks re-enable the button and dismiss the loading dialog, and a
 * success reply finishes the screen.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.app.Dialog;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiClient.ApiCallback;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 意见反馈
 *
 */
public class OpinionActivity extends BaseActivity implements OnClickListener{
	
	private EditText emailInput;
	private EditText opinionInput;
	private Button submitButton;
	private Dialog loadingDialog;

	@Override
	public void onClick(View v) {
		String opinion = opinionInput.getText().toString();
		String email = emailInput.getText().toString();
		if(TextUtils.isEmpty(opinion)){
			ToastUtil.showToast(this, "请输入您的意见");
			return;
		}
		// An empty email is allowed and skips validation; a typed one must pass isValidEmail.
		if (!TextUtils.isEmpty(email)) {
			if(!isValidEmail(email)){
				ToastUtil.showToast(this, "请输入正确的邮箱");
				return;
			}
		}
		// Disabling the button blocks duplicate submissions until a callback turns it back on.
		submitButton.setClickable(false);
		submitOpinion(email, opinion);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_opinion);
		titleText.setText("意见反馈");
		submitButton = (Button) this.findViewById(R.id.submit);
		submitButton.setOnClickListener(this);
		emailInput = (EditText) this.findViewById(R.id.email);
		opinionInput = (EditText) this.findViewById(R.id.opinion);
		loadingDialog = new Dialog(this, R.style.loading_dialog_style);
		loadingDialog.setContentView(R.layout.loading_submit);
		// Back can cancel this dialog, but the submit button stays disabled until the request
		// ends.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
	}
	
	
	//验证邮箱格式是否正确
	public static boolean isValidEmail(String email) {
		if ((email != null) && (!email.equals(""))) {
			// The whole string must match: word characters with optional dot, plus or dash parts,
			// then "@", a domain with optional dot or dash parts, and at least one dot suffix.
			// "a.b@c-d.com" passes, while "a@b" fails for lack of a dot part.
			String rex = "\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*";
			Pattern pattern = Pattern.compile(rex);
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}
		// Null and empty input return false without compiling the pattern.
		return false;
	}
	
	private void submitOpinion(String email, String opinion) {
		if(loadingDialog != null && !loadingDialog.isShowing()){
			loadingDialog.show();
		}
		
		final String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
		String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
		String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
		String timeStamp = System.currentTimeMillis()+"";
		
		// Values pair with names by index: the email goes as "lw", the opinion as "fc" and the
		// stored customer id as "ui".
		String params[] = new String[] { "appid", "jwt", "ui", "lw", "fc", "RT" };
		String paramValues[] = new String[] { appId, jwt, customerId, email, opinion, timeStamp };
		// The opinion text is posted but left out of the signed subset, which covers only customer
		// id, email and timestamp.
		String signParams[] = new String[] { "ui", "lw", "RT"};
		String signParamValues[] = new String[] { customerId, email, timeStamp };
		String requestURL = RequestUrl.COMMIT_FEEDBACK_URL;
		int signType = 1;
		Context context = this;
		ApiCallback callback = new ApiCallback() {

			@Override
			public void onSuccess(String response) {
				if(loadingDialog != null && loadingDialog.isShowing()){
					loadingDialog.dismiss();
				}
				ResponseParser parser = new ResponseParser(CommonBean.class, response);
				ResponseResult result = parser.parseResult();
				// Re-enabled before the code is checked, so a failed reply lets the user resubmit.
				submitButton.setClickable(true);
				if(result.getCode() == ResultCode.SUCCESS){
					ToastUtil.showToast(OpinionActivity.this, "提交成功");
					OpinionActivity.this.finish();
				}else{
					ToastUtil.showToast(OpinionActivity.this, "提交失败");
				}
			}
			@Override
			public void onFailure(Call call, Response response, Exception e) {
				submitButton.setClickable(true);
				// Other exception types show no message, but the button and dialog are still
				// reset.
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(OpinionActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(OpinionActivity.this);
				}
				if (loadingDialog != null && loadingDialog.isShowing()) {
					loadingDialog.dismiss();
				}
			}
		};
		ApiClient.postSimple(requestURL, params, paramValues, signParams, signParamValues, signType, context, callback );
	}
}
