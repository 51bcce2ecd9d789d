/*
 * Shows the students passed in by the caller as a single-choice list and forwards the chosen one
 * to the next leave-application step. A row tap records the student and updates the adapter's
 * highlight. The next button checks that a choice exists before starting VacateTwoActivity with it
 * under "stu_vacate".
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.adapter.CheckableStudentAdapter;
import com.evsatix.healthmonitor.patriarch.util.ShakeAnimator;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;

import java.util.ArrayList;
import java.util.List;

public class VacateOneActivity extends BaseActivity {

	private ListView listView;
	private CheckableStudentAdapter adapter;
	private TextView nextView;

	private List<StudentInfo> studentList = new ArrayList<>();
	/**
	 * Stays null until a row is tapped, which is what the next button checks before moving on.
	 */
	private StudentInfo selectedStudent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vacate_one_layout);

		listView = (ListView) findViewById(R.id.lv_student);
		nextView = (TextView) findViewById(R.id.tv_next);

		// Replaces the empty list from the field initializer with the caller's list, so positions
		// reported by the list view index into this same list.
		studentList = (List<StudentInfo>) getIntent().getSerializableExtra("studentList");

		titleText.setText(R.string.title_apply_for_leave);
		adapter = new CheckableStudentAdapter(this);
		adapter.setItems(studentList);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps directly into studentList because the adapter was given that
				// same list.
				selectedStudent = studentList.get(position);
				adapter.setSelectedPosition(position);
				final View icon = view.findViewById(R.id.iv_check);
				// Gives feedback on the check icon of the tapped row only.
				ShakeAnimator.getInstance().shake(icon, true);
			}
		});

		nextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedStudent == null) {
					ToastUtil.showToast(VacateOneActivity.this, "请选择需要请假的学生");
				} else {
					Intent intent = new Intent(VacateOneActivity.this, VacateTwoActivity.class);
					// The student travels as a Serializable extra, and VacateTwoActivity reads it
					// back with getSerializableExtra under the same key.
					intent.putExtra("stu_vacate", selectedStudent);
					startActivity(intent);
				}
			}
		});
	}

}
