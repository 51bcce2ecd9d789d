/*
 * Resets a forgotten password with two server calls. The first asks for a verification code for
 * the phone number; the second posts the number, the MD5 of the new password and the code
 * together. Both go through ApiClient.postSimple with appid and token from preferences, a ticket
 * built from the phone and an RT timestamp. Each response is parsed into a result code that picks
 * the toast. onClick copies the inputs into the shared password and phone fields, which the reset
 * callback later saves to preferences.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.content.Context;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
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

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener {

    private Button submitButton;
    private EditText passwordEditText,phoneEditText,codeEditText,repeatPasswordEditText;
    private TextView getCodeTextView;
    private CodeCountDownTimer countDownTimer;
    /**
     * Both fields are overwritten on every click, whichever view was clicked. The reset success
     * callback reads these fields, not its own parameters.
     */
    private String password,phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_findpwd);
        titleText.setText("找回密码");
        this.phoneEditText = (EditText) this.findViewById(R.id.et_userphone);

        phone = SharedPrefsUtil.getStringPref(this, "phone_number", "");
        this.phoneEditText.setText(phone);
        // Moves the cursor to the end of the prefilled number. This is skipped when nothing is
        // stored, since the text is then empty.
        if(this.phoneEditText .getText().toString().length() > 0){
            this.phoneEditText.setSelection(this.phoneEditText.getText().toString().length());
        };

        this.submitButton = (Button)findViewById(R.id.bt_style1_save);
        this.submitButton.setOnClickListener(this);
        this.passwordEditText = (EditText) this.findViewById(R.id.et_findpwd_password);
        this.codeEditText = (EditText) this.findViewById(R.id.et_style2_code);
        this.repeatPasswordEditText = (EditText) this.findViewById(R.id.et_style2_password1);
        this.getCodeTextView = (TextView) this.findViewById(R.id.tv_style2_code);
        this.getCodeTextView.setOnClickListener(this);
        // A 60-second countdown that ticks every second on the get-code view.
        this.countDownTimer = new CodeCountDownTimer(getCodeTextView, 60000, 1000);
    }

    @Override
    public void onClick(View v) {
        password = this.passwordEditText.getText().toString();
        phone = this.phoneEditText.getText().toString();
        String code = this.codeEditText.getText().toString();
        String repeatPassword = this.repeatPasswordEditText.getText().toString();
        switch (v.getId()) {
            case R.id.bt_style1_save:
                // Hides the soft keyboard, using the window token of the currently focused view,
                // before validating.
                InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(FindPasswordActivity.this.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                // The checks run in order and stop at the first failure, each with its own toast:
                // phone, code, password present, length 6 to 16 inclusive (5 or 17 characters
                // fail), letters and digits, then the two checkPasswordPair modes comparing the
                // password with the repeat entry.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "请输入手机号");
                } else if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "请输入验证码");
                } else if (TextUtils.isEmpty(password)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "请输入密码");
                } else if (!(password.length() >= 6 && password.length() <=16)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "密码长度6-16位之间");
                } else if (!IdCardUtil.isLettersAndDigits(password)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "密码必须由字母和数字组成");
                } else if (!IdCardUtil.checkPasswordPair(password, repeatPassword, "isNewPwd_ConPwd_Length")) {
                    ToastUtil.showToast(FindPasswordActivity.this, "重复密码跟密码长度不一致");
                } else if (!IdCardUtil.checkPasswordPair(password, repeatPassword, "isPwdSame")) {
                    ToastUtil.showToast(FindPasswordActivity.this, "重复密码跟密码不一致");
                } else {
                    // The server receives the MD5 hex of the password, while the plain text stays
                    // in the password field for the callback.
                    resetPassword(phone, ParamSigner.md5Hex(password), code);
                }
                break;
            case R.id.tv_style2_code:
                // The countdown starts before the request is sent, so it keeps running even if the
                // request fails.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "请输入手机号");
                } else if (!IdCardUtil.isPhoneNumber(phone)) {
                    ToastUtil.showToast(FindPasswordActivity.this, "请输入正确的手机号");
                } else {
                    this.countDownTimer.start();
                    sendAuthCode(phone);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to send a code to cellphone. Each key array is paired by position with the
     * value array after it: the first pair carries appid, token, the ticket from makeTicket and
     * RT, and the second carries the raw cellphone and RT.
     */
    private void sendAuthCode(String cellphone) {
        String apiUrl = RequestUrl.AUTH_CODE_PASS_URL;
        String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
        String token = SharedPrefsUtil.getStringPref(this, "token", "");
        String cellphoneTicket = ParamSigner.makeTicket(cellphone);
        // RT is the current time in milliseconds as a decimal string, and the same value goes into
        // both value arrays.
        String rt = System.currentTimeMillis() + "";

        ApiClient.postSimple(apiUrl, new String[] { "appid", "token", "cellphone", "RT" },
                new String[] { appId, token, cellphoneTicket, rt }, new String[] { "cellphone", "RT" }, new String[] { cellphone, rt }, 1, this,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        // The response is parsed with UserInfo as the target class, and only its
                        // result code is used here.
                        ResponseParser parser = new ResponseParser(UserInfo.class, response);
                        ResponseResult result = parser.parseResult();
                        if (result.getCode() == ResultCode.SUCCESS) {
                            ToastUtil.showToast(FindPasswordActivity.this, "验证码已发送");
                        } else if (result.getCode() == ResultCode.CUSTOMER_INVALID) {
                            ToastUtil.showToast(FindPasswordActivity.this, "用户未注册");
                        } else {
                            ToastUtil.showToast(FindPasswordActivity.this, "发送失败");
                        }

                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        // Connection errors and socket timeouts each get their own toast.
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(FindPasswordActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(FindPasswordActivity.this);
                        }
                    }

                });
    }



    /**
     * Posts the reset. The password argument is already the MD5 hex and is sent as NP, and the
     * code is sent as random; the ticket and RT are built the same way as in sendAuthCode.
     */
    private void resetPassword (String phone, String password, String code) {
        String apiUrl = RequestUrl.CHG_PASS_URL;
        String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
        String token = SharedPrefsUtil.getStringPref(this, "token", "");
        String cellphoneTicket = ParamSigner.makeTicket(phone);
        String rt = System.currentTimeMillis() + "";

        ApiClient.postSimple(apiUrl, new String[] { "appid", "token","cellphone", "NP", "random", "RT" },
                new String[] { appId, token, cellphoneTicket, password, code, rt  }, new String[] { "cellphone", "NP", "random", "RT" },
                new String[] { phone, password, code, rt }, 1, this,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        ResponseParser parser = new ResponseParser(UserInfo.class, response);
                        ResponseResult result = parser.parseResult();
                        // On success, the phone and the plain password are taken from the activity
                        // fields, which still hold the values from the click that sent this
                        // request unless another click has changed them since.
                        if (result.getCode() == ResultCode.SUCCESS) {
                            ToastUtil.showToast(FindPasswordActivity.this, "修改成功");
                            SharedPrefsUtil.putStringPref(FindPasswordActivity.this, "phone_number",
                                    FindPasswordActivity.this.phone);
                            // The plain password is stored only when is_remember_password is true,
                            // while its SHA-256 hex is stored under password_hash on every
                            // success.
                            if (SharedPrefsUtil.getBooleanPref(FindPasswordActivity.this, "is_remember_password", false)) {
                                SharedPrefsUtil.putStringPref(FindPasswordActivity.this, "password",
                                        FindPasswordActivity.this.password);
                            }
                            SharedPrefsUtil.putStringPref(FindPasswordActivity.this, "password_hash",
                                    DigestUtils.sha256Hex(FindPasswordActivity.this.password));
                            // The screen closes only on success; on an error code the user stays
                            // on this screen and can try again.
                            FindPasswordActivity.this.finish();
                        } else if (result.getCode() == ResultCode.CUSTOMER_INVALID) {
                            ToastUtil.showToast(FindPasswordActivity.this, "用户未注册");
                        } else if (result.getCode() == ResultCode.RANDOM_INVALID) {
                            ToastUtil.showToast(FindPasswordActivity.this, "验证码错误");
                        } else {
                            ToastUtil.showToast(FindPasswordActivity.this, "修改失败");
                        }
                    }
                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        // Unlike sendAuthCode, any other exception here shows the generic failure
                        // toast.
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(FindPasswordActivity.this);
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(FindPasswordActivity.this);
                        } else {
                            ToastUtil.showToast(FindPasswordActivity.this, "修改失败");
                        }
                    }

                });
    }
}
