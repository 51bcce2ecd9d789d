/*
 * Collects the free-text leave reason for VacateTwoActivity, which starts it for a result. On
 * submit, a non-empty trimmed reason is attached as "leave_reason" and returned with result code
 * 1002, and an empty one only shows a toast.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;

public class VacateThreeActivity extends BaseActivity {

	private EditText reasonInput;
	private TextView submitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vacate_three_layout);
		reasonInput = (EditText) findViewById(R.id.et_reason);
		submitView = (TextView) findViewById(R.id.tv_submit);
		titleText.setText(R.string.title_apply_for_leave);

		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming means input made only of spaces counts as empty.
				String reason = reasonInput.getText().toString().trim();
				if (reason.isEmpty()) {
					ToastUtil.showToast(VacateThreeActivity.this, "输入请假缘由");
				} else {
					Intent intent = getIntent();
					intent.putExtra("leave_reason", reason);
					// VacateTwoActivity checks only its own request code and a non-null intent,
					// not this result code.
					setResult(1002, intent);
					finish();
				}
			}
		});
	}

}
