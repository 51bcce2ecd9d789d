/*
 * First step of binding a phone. It shows the stored number masked and, from the next button,
 * opens a custom dialog asking for a password before moving on to BindPhone2Activity. The activity
 * listens for clicks on the button and on both dialog actions, so onClick switches on the view id.
 * The dialog and its views are built anew each time the next case runs, replacing the earlier
 * fields. The number is reloaded in onResume so the display follows changes made while this screen
 * was in the background.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {

    private Button nextButton;
    private Dialog dialog;
    private TextView dialogCancelView;
    private TextView dialogConfirmView;
    private EditText passwordEditText;
    private TextView phoneTextView;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bindphone);
        titleText.setText("绑定手机");
        this.nextButton = (Button)findViewById(R.id.bt_bindphone_next);
        this.nextButton.setOnClickListener(this);
        // The next button is set GONE here, so it cannot be clicked while it stays hidden.
        this.nextButton.setVisibility(View.GONE);

        // The view is found here but filled in onResume, which runs after onCreate and again on
        // every return to this screen.
        phoneTextView = (TextView)findViewById(R.id.tv_curphone);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_bindphone_next:
                dialog = new Dialog(this, R.style.customerDialog);
                LayoutInflater inflater = LayoutInflater.from(this);
                View dialogView = inflater.inflate(R.layout.activity_bindphone_dialog, null);
                dialogCancelView = (TextView) dialogView.findViewById(R.id.tv_phone_canel);
                dialogConfirmView = (TextView) dialogView.findViewById(R.id.tv_phone_confirm);
                passwordEditText = (EditText) dialogView.findViewById(R.id.et_bindphone);
                dialogCancelView.setOnClickListener(this);
                dialogConfirmView.setOnClickListener(this);
                WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                // The dialog width is 90% of the default display width; for example, 1080 px gives
                // 972 px after the int cast. The height wraps the content.
                int width = manager.getDefaultDisplay().getWidth();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (0.9 * width),
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setContentView(dialogView, params);
                dialog.show();
                break;
            // The cancel and confirm cases use the dialog fields that the next case sets, so they
            // depend on that case having run first.
            case R.id.tv_phone_canel:
                dialog.cancel();
                break;

            case R.id.tv_phone_confirm:
                // Only checks that some password text was entered before going on.
                if (TextUtils.isEmpty(passwordEditText.getEditableText().toString())) {
                    Toast.makeText(BindPhoneActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
                }else {
                    // The dialog is dismissed and this activity finished before BindPhone2Activity
                    // starts, so Back from the next step does not come here.
                    dialog.dismiss();
                    this.finish();
                    Intent in = new Intent(BindPhoneActivity.this, BindPhone2Activity.class);
                    startActivity(in);
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // phone_number defaults to an empty string when nothing is stored.
        phoneNumber = SharedPrefsUtil.getStringPref(this, "phone_number", "");
        phoneTextView.setText(IdCardUtil.hidePhoneNumber(phoneNumber));
    }
}
