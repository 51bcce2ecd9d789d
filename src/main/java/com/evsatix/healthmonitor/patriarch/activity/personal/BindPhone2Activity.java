/*
 * Second step of binding a phone. It shows the stored number masked, takes a new number and a
 * verification code, and checks them on click. The save button and the get-code text both go to
 * onClick, which reads both fields before switching on the view id. A valid number on the get-code
 * path starts a countdown on the get-code view.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.util.CodeCountDownTimer;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

public class BindPhone2Activity extends BaseActivity implements View.OnClickListener {

    private Button bt_bindPhone;
    private TextView tv_getAuthCode;
    private EditText et_userphone;
    private EditText et_authcode;
    private CodeCountDownTimer timer;
    private TextView tv_phone;
    private String phoneValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bindphone2);
        titleText.setText("绑定手机");

        this.bt_bindPhone = (Button)findViewById(R.id.bt_style1_save);
        this.bt_bindPhone.setOnClickListener(this);

        tv_phone = (TextView)findViewById(R.id.tv_curphone);
        // Reads the number saved under phone_number, or an empty string when none is stored, and
        // passes the result to hidePhoneNumber for display.
        phoneValue = SharedPrefsUtil.getStringPref(this, "phone_number", "");
        tv_phone.setText(IdCardUtil.hidePhoneNumber(phoneValue));

        this.et_userphone = (EditText)findViewById(R.id.et_userphone);
        this.et_authcode = (EditText)findViewById(R.id.et_authcode);
        this.tv_getAuthCode = (TextView)findViewById(R.id.tv_get_authcode);
        this.tv_getAuthCode.setOnClickListener(this);
        // 60000 ms in total with 1000 ms ticks, which gives sixty one-second ticks shown on
        // tv_getAuthCode.
        this.timer = new CodeCountDownTimer(tv_getAuthCode, 60000, 1000);

    }

    @Override
    public void onClick(View v) {
        // Both fields are read on every click, even when the clicked view only uses the number.
        String userphone = this.et_userphone.getText().toString();
        String authcode = this.et_authcode.getText().toString();

        switch (v.getId()) {
            // The checks stop at the first failure, each with its own toast: empty number, then a
            // number that isPhoneNumber rejects, then an empty code.
            case R.id.bt_style1_save:
                if( TextUtils.isEmpty(userphone) ){
                    ToastUtil.showToast(this, "请输入手机号");
                }else{
                    if (!IdCardUtil.isPhoneNumber(userphone)) {
                        ToastUtil.showToast(this, "手机号错误");
                    } else if (TextUtils.isEmpty(authcode)) {
                        ToastUtil.showToast(this, "请输入验证码");
                    }
                }
                break;
            case R.id.tv_get_authcode:
                if( TextUtils.isEmpty(userphone) ){
                    ToastUtil.showToast(this, "请输入手机号");
                }else{
                    if (!IdCardUtil.isPhoneNumber(userphone)) {
                        ToastUtil.showToast(this, "手机号错误");
                    } else {
                        // The countdown starts only after the number passes both the emptiness
                        // check and the format check.
                        timer.start();
                    }
                }
                break;

        }

    }
}
