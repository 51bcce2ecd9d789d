/*
 * Shows one absence record passed in as intent extras and lets the user edit or delete it while it
 * is unconfirmed. onCreate fills the plain fields from the record, then starts a chain of four
 * lookup loads: leave reasons, diagnoses, symptoms and hospitalize options. Each load calls the
 * next, and the last calls fillViews, which turns the record's codes into names. Each load reuses
 * JSON cached in shared preferences with its fetch time, or refetches once that cache is a day
 * old. A successful edit or delete both end by finishing with RESULT_OK.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.util.HtmlUtil;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class VacateDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView modifyButton;
	private TextView deleteButton;
	private LinearLayout hospitalizeLayout;

	private TextView absenceDaysView;
	private TextView classView;
	private TextView diagnoseView;
	private TextView symptomView;
	private TextView dateView;
	private TextView statusView;
	private TextView reasonView;
	private TextView hospitalizeView;
	private TextView labelView;

	private StudentInfo studentInfo;
	private AbensceInfo absenceInfo;

	/**
	 * Code-to-name lookup tables, all empty until the load chain fills them. A lookup with no
	 * matching code leaves its shown text blank.
	 */
	private List<ClassGrad> leaveReasons = new ArrayList<ClassGrad>();
	private List<ClassGrad> diagnoses = new ArrayList<ClassGrad>();
	private List<ClassGrad> symptoms = new ArrayList<ClassGrad>();
	private List<ClassGrad> hospitalizeOptions = new ArrayList<ClassGrad>();

	/**
	 * Request code for the edit screen. onActivityResult compares against this field, not against
	 * its parameter of the same name.
	 */
	private int requestCode = 10001;

	private void loadSymptoms() {
		String symptomGetTimeString = SharedPrefsUtil.getStringPref(this,
				"symptom_json_get_time", "");
		// Refetches when no fetch time is stored or at least one whole day has passed.
		// 1000*60*60*24 is 86,400,000 ms, so an elapsed 90,000,000 ms divides to 1 and refetches,
		// while 80,000,000 ms divides to 0 and reuses the cache.
		if (symptomGetTimeString.equals("")
				|| (System.currentTimeMillis() - Long
						.valueOf(symptomGetTimeString)) / (1000 * 60 * 60 * 24) >= 1) {
			ApiRequests.symptom(this, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String result) {
					// A body of "-1" counts as a failed fetch: nothing is cached and the list
					// keeps its earlier contents, but the chain still moves on.
					if (!result.equals("-1")) {
						SharedPrefsUtil.putStringPref(VacateDetailActivity.this,
								"symptom_json", result);
						SharedPrefsUtil.putStringPref(VacateDetailActivity.this,
								"symptom_json_get_time",
								System.currentTimeMillis() + "");
						symptoms = JsonUtils.fromJsonList(result,
								ClassGrad.class);
					}
					// Symptoms are the third link; hospitalize options come next and end the chain
					// with fillViews.
					loadHospitalizeOptions();
				}

				@Override
				public void onFailure(Call call,
						Response response, Exception e) {
					// On failure the chain stops here, so fillViews is never reached and the coded
					// fields stay unset. Only connect and timeout errors show a toast.
					if (e instanceof ConnectException) {
						ToastUtil.showNetworkError(VacateDetailActivity.this);
					}
					if (e instanceof SocketTimeoutException) {
						ToastUtil.showTimeout(VacateDetailActivity.this);
					}
				}
			});
		} else {
			symptoms = JsonUtils.fromJsonList(SharedPrefsUtil.getStringPref(
					this, "symptom_json", ""), ClassGrad.class);
			loadHospitalizeOptions();
		}
	}

	private void initViews() {
		// Both extras must be present, because the lines below dereference them without a check.
		studentInfo = (StudentInfo) getIntent().getSerializableExtra(
				"StudentInfo");
		absenceInfo = (AbensceInfo) getIntent().getSerializableExtra(
				"AbensceInfo");

		absenceDaysView = (TextView) findViewById(R.id.absence_days);
		classView = (TextView) findViewById(R.id.clazz);
		diagnoseView = (TextView) findViewById(R.id.diagnose);
		reasonView = (TextView) findViewById(R.id.reason);
		symptomView = (TextView) findViewById(R.id.symptom);
		dateView = (TextView) findViewById(R.id.date);
		hospitalizeView = (TextView) findViewById(R.id.hospitalize);
		labelView = (TextView) findViewById(R.id.label);
		hospitalizeLayout = (LinearLayout) findViewById(R.id.hospitalize_group);

		modifyButton = (TextView) findViewById(R.id.modify);
		modifyButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.delete_vacate);
		deleteButton.setOnClickListener(this);
		statusView = (TextView) findViewById(R.id.status);
		titleText.setText(R.string.vacate_detail_tip);
		// The day count is wrapped by HtmlUtil and parsed with Html.fromHtml so the markup renders
		// in the TextView.
		absenceDaysView.setText(Html.fromHtml(HtmlUtil.wrapRedText(
				absenceInfo.getAbsenceDays(), "天")));
		classView.setText(studentInfo.getGradeName() + studentInfo.getClassName() + "班");
		dateView.setText(formatDate(absenceInfo.getBeginDate()) + "-"
				+ formatDate(absenceInfo.getEndDate()));
		// A confirm status of "1" marks the record as confirmed, which hides both edit and delete.
		// Any other value leaves them visible.
		if (absenceInfo.getConfirmStatus().equals("1")) {
			statusView.setText("已确认");
			statusView.setTextColor(getResources().getColor(R.color.gree));
			deleteButton.setVisibility(View.GONE);
			modifyButton.setVisibility(View.GONE);
		} else {
			statusView.setText("未确认");
			statusView.setTextColor(Color.RED);
			// 带确认的请假信息可以修改以及删除
			deleteButton.setVisibility(View.VISIBLE);
			modifyButton.setVisibility(View.VISIBLE);
		}
	}

	private void fillViews() {
		String reason = "";
		// Linear search for the first entry whose code equals the record's reason code. fillViews
		// runs only at the end of the load chain, after the tables are set.
		for (int i = 0; i < leaveReasons.size(); i++) {
			if (absenceInfo.getReason().equals(leaveReasons.get(i).getCode())) {
				reason = leaveReasons.get(i).getName();
				break;
			}
		}
		reasonView.setText(reason);

		// The hospitalize row, symptom mapping and diagnosis appear only when the resolved reason
		// name equals this literal. Otherwise the row is hidden, the label changes and the symptom
		// field shows raw text.
		if (reason.equals("病假")) {
			hospitalizeLayout.setVisibility(View.VISIBLE);
			String hospitalizeString = "";
			for (int i = 0; i < hospitalizeOptions.size(); i++) {
				if (absenceInfo.getHospitalize().equals(
						hospitalizeOptions.get(i).getCode())) {
					hospitalizeString = hospitalizeOptions.get(i).getName();
					break;
				}
			}
			hospitalizeView.setText(hospitalizeString);
			labelView.setText("症状");

			if (TextUtils.isEmpty(absenceInfo.getSymptom())) {
				symptomView.setText("");
			} else {
				StringBuffer resultBuffer = new StringBuffer();
				// Symptom codes are comma-separated. Each is replaced by the first matching name,
				// with a comma after every code but the last; for example, codes a,b become
				// nameA,nameB. A code with no match adds nothing.
				String[] symptomsCode = absenceInfo.getSymptom().split(",");
				for (int i = 0; i < symptomsCode.length; i++) {
					for (int j = 0; j < symptoms.size(); j++) {
						if (symptomsCode[i].equals(symptoms.get(j).getCode())) {
							if (i == symptomsCode.length - 1) {
								resultBuffer.append(symptoms.get(j).getName());
							} else {
								resultBuffer.append(symptoms.get(j).getName()
										+ ",");
							}
							break;
						}
					}
				}
				symptomView.setText(resultBuffer.toString());
			}

			// A free-text diagnosis takes precedence over the coded one.
			if (!TextUtils.isEmpty(absenceInfo.getDgOther())) {
				diagnoseView.setText(absenceInfo.getDgOther());
			} else {
				String diagnose = "";
				for (int i = 0; i < diagnoses.size(); i++) {
					if (absenceInfo.getDiagnose().equals(
							diagnoses.get(i).getCode())) {
						diagnose = diagnoses.get(i).getName();
						break;
					}
				}
				diagnoseView.setText(diagnose);
			}
		} else {
			hospitalizeLayout.setVisibility(View.GONE);
			diagnoseView.setText("");
			labelView.setText("原因");
			// For other reasons the stored symptom string is shown as is, with no code lookup.
			symptomView.setText(absenceInfo.getSymptom());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful edit, this screen closes and passes RESULT_OK on to its own caller
		// rather than refreshing.
		if (requestCode == this.requestCode && resultCode == RESULT_OK) {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.delete_vacate:
			// The negative button runs the delete; the positive button only closes the dialog.
			new AlertDialog.Builder(this).setTitle("温馨提示").setMessage("您是否要删除这条请假信息?")
					.setNegativeButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Blocks repeat taps while the request is in flight; both callbacks in
							// deleteVacate re-enable it.
							deleteButton.setClickable(false);
							deleteVacate();
						}
					}).setPositiveButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			break;
		case R.id.modify:
			// Opens the edit form with the same two extras plus an update flag, and waits for its
			// result under requestCode.
			Intent intent = new Intent(this, VacateActivity.class);
			intent.putExtra("StudentInfo", studentInfo);
			intent.putExtra("AbensceInfo", absenceInfo);
			intent.putExtra("UpdateVacate", true);
			startActivityForResult(intent, requestCode);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacate_detail);
		// initViews must run before the chain, because fillViews reads absenceInfo and the views
		// that initViews looks up.
		initViews();
		// Starts the chain: leave reasons, then diagnoses, then symptoms, then hospitalize
		// options, then fillViews.
		loadLeaveReasons();
	}

	private void loadHospitalizeOptions() {
		String hospitalizeGetTimeString = SharedPrefsUtil.getStringPref(this,
				"hospitalize_json_get_time", "");
		if (hospitalizeGetTimeString.equals("")
				|| (System.currentTimeMillis() - Long
						.valueOf(hospitalizeGetTimeString))
						/ (1000 * 60 * 60 * 24) >= 1) {
			// Same one-day cache rule as the other loaders. As the last link, after a fetch or a
			// cache read it goes on to fillViews.
			ApiRequests.hospitalize(this, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String result) {
					if (!result.equals("-1")) {
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"hospitalize_json", result);
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"hospitalize_json_get_time",
										System.currentTimeMillis() + "");
						hospitalizeOptions = JsonUtils.fromJsonList(result,
								ClassGrad.class);
					}
					fillViews();
				}

				@Override
				public void onFailure(Call call,
						Response response, Exception e) {
					if (e instanceof ConnectException) {
						ToastUtil.showNetworkError(VacateDetailActivity.this);
					}
					if (e instanceof SocketTimeoutException) {
						ToastUtil.showTimeout(VacateDetailActivity.this);
					}
				}
			});
		} else {
			hospitalizeOptions = JsonUtils.fromJsonList(
					SharedPrefsUtil
							.getStringPref(this, "hospitalize_json",
									""), ClassGrad.class);
			fillViews();
		}
	}

	private void loadLeaveReasons() {
		String leaveReasonGetTimeString = SharedPrefsUtil.getStringPref(this,
				"leaveReason_json_get_time", "");
		if (leaveReasonGetTimeString.equals("")
				|| (System.currentTimeMillis() - Long
						.valueOf(leaveReasonGetTimeString))
						/ (1000 * 60 * 60 * 24) >= 1) {
			// First link of the chain, with the same cache rule, "-1" handling and stop-on-failure
			// as the other loaders.
			ApiRequests.leaveReason(this, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String result) {
					if (!result.equals("-1")) {
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"leaveReason_json", result);
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"leaveReason_json_get_time",
										System.currentTimeMillis() + "");
						leaveReasons = JsonUtils.fromJsonList(result,
								ClassGrad.class);
					}
					loadDiagnoses();
				}

				@Override
				public void onFailure(Call call,
						Response response, Exception e) {
					if (e instanceof ConnectException) {
						ToastUtil.showNetworkError(VacateDetailActivity.this);
					}
					if (e instanceof SocketTimeoutException) {
						ToastUtil.showTimeout(VacateDetailActivity.this);
					}
				}
			});
		} else {
			leaveReasons = JsonUtils.fromJsonList(SharedPrefsUtil
					.getStringPref(this, "leaveReason_json", ""),
					ClassGrad.class);
			loadDiagnoses();
		}
	}

	private String formatDate(String originString) {
		// Turns dash-separated dates into dot-separated ones; for example, 1-2-3 becomes 1.2.3.
		// initViews then joins the two ends with a dash.
		return originString.replace("-", ".");
	}

	private void deleteVacate() {
		// Identifies the record to delete by school, class, school code, student and list id, all
		// taken from the passed record.
		ApiRequests.deleteAbsence(absenceInfo.getSchoolId(),
				absenceInfo.getClassId(), absenceInfo.getSchoolCode(),
				absenceInfo.getStudentId(), absenceInfo.getListId(), this,
				new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(String result) {
						deleteButton.setClickable(true);
						// A "-1" body means the delete failed. Anything else counts as success, so
						// the caller gets RESULT_OK and this screen closes.
						if (result.equals("-1")) {
							ToastUtil.showToast(VacateDetailActivity.this,
									"删除请假信息失败");
						} else {
							setResult(Activity.RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Call call,
							Response response, Exception e) {
						deleteButton.setClickable(true);
						if (e instanceof ConnectException) {
							ToastUtil
									.showNetworkError(VacateDetailActivity.this);
						}
						if (e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(VacateDetailActivity.this);
						}
					}
				});
	}

	private void loadDiagnoses() {
		String diagnoseGetTimeString = SharedPrefsUtil.getStringPref(this,
				"diagnose_json_get_time", "");
		if (diagnoseGetTimeString.equals("")
				|| (System.currentTimeMillis() - Long
						.valueOf(diagnoseGetTimeString))
						/ (1000 * 60 * 60 * 24) >= 1) {
			// Second link of the chain; after a fetch or a cache read it hands on to loadSymptoms.
			ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
				@Override
				public void onSuccess(String result) {
					if (!result.equals("-1")) {
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"diagnose_json", result);
						SharedPrefsUtil
								.putStringPref(VacateDetailActivity.this,
										"diagnose_json_get_time",
										System.currentTimeMillis() + "");
						diagnoses = JsonUtils.fromJsonList(result,
								ClassGrad.class);
					}
					loadSymptoms();
				}

				@Override
				public void onFailure(Call call,
						Response response, Exception e) {
					if (e instanceof ConnectException) {
						ToastUtil.showNetworkError(VacateDetailActivity.this);
					}
					if (e instanceof SocketTimeoutException) {
						ToastUtil.showTimeout(VacateDetailActivity.this);
					}
				}
			});
		} else {
			diagnoses = JsonUtils.fromJsonList(SharedPrefsUtil.getStringPref(
					this, "diagnose_json", ""), ClassGrad.class);
			loadSymptoms();
		}
	}
}
