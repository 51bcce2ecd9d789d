/*
 * Displays one student passed in by intent, and lets the user delete it or open the update screen.
 * Deletion follows the same two calls as the list screen: deleteStudent, then unbindStudent with
 * the record id. Both a completed delete and a successful update end this screen with RESULT_OK,
 * which the list screen treats as a cue to reload. onCreate must read the extras before
 * showStudentInfo binds them to the views.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.content.Intent;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.lzy.okgo.OkGo;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.base.MainApplication;
import com.evsatix.healthmonitor.patriarch.bean.ResponseList;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.view.dialog.StuDeleteDialog;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

public class StuInformationDetailActivity extends BaseActivity implements OnClickListener {

	/**
	 * Taken from the "StudentInfo" extra in onCreate. Every display and delete step reads from it.
	 */
	private StudentInfo student;
	/**
	 * Received only to be passed on to StuUpdateActivity.
	 */
	private List<StudentInfo> students;
	private ImageView backButton2;
	private ImageView deleteButton;
	private ImageView photoView;
	private ImageView editButton;
	private TextView nameText;
	private TextView genderText;
	private TextView idNumberText;
	private TextView birthdayText;
	private TextView classText;

	/**
	 * A successful update closes this screen too, passing RESULT_OK up so the list screen
	 * refetches instead of showing stale details.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GlobalContants.ADD_STUDENT_REQUEST_CODE && resultCode == RESULT_OK){
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back2_button:
			finish();
			break;
		case R.id.delete_button:
		// The delete button and the edit id both open the delete confirmation.
		case R.id.edit:
			final StuDeleteDialog dialog = new StuDeleteDialog(this, "确认删除该学生信息?", "确定", "取消");
			dialog.setClickListener(new StuDeleteDialog.ClickListenerInterface() {
				@Override
				public void doCancel() {
					dialog.dismiss();
				}

				@Override
				public void doConfirm() {
					dialog.dismiss();
					deleteStudent();
				}
			});
			dialog.show();
			break;
		// write_stu_information is the id that editButton is bound to in showStudentInfo.
		case R.id.write_stu_information:
			Intent intent = new Intent(this, StuUpdateActivity.class);
			intent.putExtra("StudentInfo", student);
			intent.putExtra("List<StudentInfo>", (Serializable)students);
			this.startActivityForResult(intent,GlobalContants.ADD_STUDENT_REQUEST_CODE);
			break;
		default:
			break;
		}
	}

	/**
	 * The "-1" body check and the follow-up unbind by getId match the list screen's deletion
	 * chain.
	 */
	private void deleteStudent() {
		String schoolId = student.getSchoolId();
		String classId = student.getClassId();
		String schoolCode = student.getSchoolCode();
		String provinceStudentId = student.getStudentId();
		ApiRequests.deleteStudent(schoolId, classId, schoolCode, provinceStudentId, StuInformationDetailActivity.this, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String responseText) {
				if (responseText.equals("-1")) {
					ToastUtil.showToast(StuInformationDetailActivity.this, "删除学生失败");
				} else {
					unbindStudent(student.getId());
				}
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(StuInformationDetailActivity.this);
				} else if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(StuInformationDetailActivity.this);
				} else {
					ToastUtil.showToast(StuInformationDetailActivity.this, "删除学生失败");
				}
			}
		});
	}



	/**
	 * 显示学生信息
	 */
	// 显示学生指定信息
	private void showStudentInfo() {

		// Views are looked up here, so this must run after setContentView, as onCreate does.
		backButton2 = (ImageView) findViewById(R.id.back2_button);
		deleteButton = (ImageView) findViewById(R.id.delete_button);
		photoView = (ImageView) findViewById(R.id.stuphoto);
		editButton = (ImageView) findViewById(R.id.write_stu_information);
		nameText = (TextView) findViewById(R.id.stu_information_name);
		genderText = (TextView) findViewById(R.id.stu_information_gender);
		classText = (TextView) findViewById(R.id.stu_information_class1);
		birthdayText = (TextView) findViewById(R.id.stu_information_birthday);
		idNumberText = (TextView) findViewById(R.id.id_card);

		backButton2.setOnClickListener(this);// 返回
		deleteButton.setOnClickListener(this);
		editButton.setOnClickListener(this);
		nameText.setText(student.getName());
		// Shows the grade name followed by the class name and a class suffix.
		classText.setText(student.getGradeName() + student.getClassName() + "班");
		if (TextUtils.isEmpty(student.getIdNumber())) {
			idNumberText.setText("");
		} else {
			// A stored ID number is unscrambled through ParamSigner before display. An empty one
			// shows blank.
			idNumberText.setText(ParamSigner.unscrambleIdNumber(student.getIdNumber()));
		}
		if (!TextUtils.isEmpty(student.getBirthday())) {
			try {
				// Expects three dash-separated parts. For example, "2010-05-03" becomes 2010, 05
				// and 03 with year, month and day suffixes. Fewer parts throw an index exception,
				// and the catch shows the "not filled in" text.
				String[] birthdays = student.getBirthday().split("-");
				birthdayText.setText(birthdays[0] + "年" + birthdays[1] + "月"
						+ birthdays[2] + "日");
			} catch (Exception e) {
				birthdayText.setText("未填写");
			}
		} else {
			birthdayText.setText("未填写");
		}
		String gender = "";
		// Only "1" maps to the male label. Every other value shows the female label.
		if (student.getSex().equals("1")) {
			gender = "男";
		} else {
			gender = "女";
		}
		genderText.setText(gender);
		// R.drawable.splash is passed as the default image for the photo.
		ImageLoader2.displayImage(student.getPhotoUrl(), photoView, R.drawable.splash);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stu_information_detail);
		// Both extras are written by the list screen's onItemClick.
		student = (StudentInfo) getIntent().getSerializableExtra("StudentInfo");
		students = (List<StudentInfo>)getIntent().getSerializableExtra("List<StudentInfo>");
		titleText.setText(R.string.student_information);
		// homeButton, from BaseActivity's header, is shown with a back icon and routed to this
		// activity's onClick.
		homeButton.setImageResource(R.drawable.back);
		homeButton.setVisibility(View.VISIBLE);
		homeButton.setOnClickListener(this);
		showStudentInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels OkGo requests tagged with this activity and removes it from MainApplication's
		// activity registry.
		OkGo.getInstance().cancelTag(this);
		MainApplication.getInstance().removeActivity(this);
	}

	private void unbindStudent(final String studentId) {
		String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
		String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
		String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
		String RT = System.currentTimeMillis() + "";

		ApiClient.postSimple(RequestUrl.UNBIND_STUDENTS_URL,
                new String[]{"appid", "jwt", "NI", "SI", "RT",},
                new String[]{appid, jwt, customerId, studentId, RT},
                new String[]{"NI", "SI", "RT",},
                new String[]{customerId, studentId, RT},
                1,
				StuInformationDetailActivity.this,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(String responseText) {
						ResponseParser parser = new ResponseParser(StudentInfo.class, responseText);
						ResponseList<StudentInfo> responseList = parser.parseList();
						// Success finishes with RESULT_OK, so the list screen's onActivityResult
						// reloads.
						if(responseList.getCode() == ResultCode.SUCCESS){
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(StuInformationDetailActivity.this, "删除学生失败");
						}
					}

					@Override
					public void onFailure(Call call, Response response, Exception e) {
						if (e instanceof ConnectException) {
							ToastUtil.showNetworkError(StuInformationDetailActivity.this);
						}
						if (e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(StuInformationDetailActivity.this);
						}
					}
				});

	}

}
