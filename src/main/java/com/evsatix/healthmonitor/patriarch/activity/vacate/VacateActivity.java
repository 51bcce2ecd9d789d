/*
 * Collects a leave request for one student and sends it to the server, either as a new request or
 * as an edit of an existing absence. onCreate calls initViews, which reads the intent extras,
 * fills the form when editing, and starts four independent loads: reasons, diagnoses, symptoms and
 * care options. Each load uses a one-day SharedPreferences cache or fetches from the server, then
 * builds its drop-down popup and, when editing, restores that field's label. The restore steps
 * read the reason label that restoreReason sets, so either load order gives the same result.
 * Submitting runs validation in submitVacate and calls ApiRequests.saveAbsence, finishing with
 * RESULT_OK on success.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.adapter.ClassGradAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.GenericListAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.tag.FlowTagLayout;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ScreenUtil;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假
 */
public class VacateActivity extends BaseActivity implements
		DatePicker.OnDateChangedListener, View.OnClickListener {
	/**
	 * Request code for VacateDateActivity; onActivityResult only reads the date extra when the
	 * result carries this code.
	 */
	private int dateRequestCode = 0x1001;
	private TextView studentNameView, dateRangeView;
	/**
	 * Each "Row" anchors a drop-down popup. The hospitalize, diagnose and symptom layouts are
	 * shown only for the reason 病假, and reasonLayout holds the free-text reason for every other
	 * reason.
	 */
	private LinearLayout hospitalizeRow,studentRow, dateRow, reasonRow, hospitalizeLayout ,symptomRow, diagnoseRow,diagnoseLayout, symptomLayout, reasonLayout ,otherDiagnoseLayout;
	private View studentPopupView, dayPopupView,  reasonPopupView, diagnosePopupView,
			symptomPopupView ,hospitalizePopupView;
	private PopupWindow studentPopup, dayPopup, reasonPopup, diagnosePopup, symptomPopup ,hospitalizePopup;
	private ImageView studentArrow, dateArrow, dayArrow, reasonArrow, diagnoseArrow,
			symptomArrow ,hospitalizeArrow;
	private TextView dayCountView, reasonView, diagnoseView, symptomView ,hospitalizeView;
	private FlowTagLayout symptomTagLayout;
	private ClassGradAdapter symptomAdapter;
	/**
	 * Filled from the "studentList" extra only when creating; in edit mode it stays empty and
	 * studentPopup is never built.
	 */
	private List<StudentInfo> students = new ArrayList<StudentInfo>();
	/**
	 * Day-count choices derived from the chosen date range by computeDayOptions; empty until a
	 * valid range is chosen.
	 */
	private List<String> dayOptions = new ArrayList<String>();
	/**
	 * Both dates use "-" separators, converted from the "." form shown in dateRangeView.
	 */
	private String beginDate;
	private String endDate;
	private Button submitButton;
	private EditText reasonEdit ,otherDiagnoseEdit;
	private List<ClassGrad> reasonList = new ArrayList<ClassGrad>();
	private List<ClassGrad> hospitalizeList = new ArrayList<ClassGrad>();
	private List<ClassGrad> diagnoseList = new ArrayList<ClassGrad>();
	private List<ClassGrad> symptomList = new ArrayList<ClassGrad>();
	/**
	 * An empty string means nothing is chosen yet; submitVacate rejects an empty hospitalize or
	 * diagnose code for 病假.
	 */
	private String reasonCode = "", hospitalizeCode=""  , diagnoseCode = "";
	/**
	 * Comma-joined symptom codes with a trailing comma (codes "3" and "5" give "3,5,"). In edit
	 * mode it starts as the stored symptom string.
	 */
	private StringBuilder symptomCodes = new StringBuilder();
	private ScrollView scrollView;
	private GenericListAdapter diagnoseAdapter;
	/**
	 * Set from the "UpdateVacate" extra. When true, student and absenceInfo come from the intent
	 * and the form starts filled.
	 */
	private boolean isUpdate;
	private StudentInfo student;
	private AbensceInfo absenceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vacate_form);
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns null data, so the form keeps its current dates.
		if (requestCode == dateRequestCode && data != null) {
			String selectedDate = data.getStringExtra("select_date");
			dateRangeView.setText(selectedDate);
			// Cleared before the split so that options from a previous range never remain if the
			// new string fails to parse.
			dayOptions.clear();
			// The picker returns the two dates with "." separators joined by "-", so splitting on
			// "-" gives begin and end. Replacing "." then produces the "-" form that DateUtil2 and
			// the server receive.
			String[] splitDate = selectedDate.split("-");
			if (splitDate.length > 1) {
				beginDate = splitDate[0].replace(".", "-");
				endDate = splitDate[1].replace(".", "-");
				computeDayOptions();
			}
			// No options means the range did not split into two parts or daysBetween gave a
			// negative count. beginDate and endDate may still hold the new values, but the day
			// field stays empty, so submit is blocked.
			if (dayOptions.size() == 0) {
				ToastUtil.showToast(this, "请假日期错误，请重新选择");
			}
		}
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_arrow:
		case R.id.student_name:
			// Checked first because in edit mode studentPopup was never created and the student is
			// fixed by the intent.
			if (isUpdate) {
				ToastUtil.showToast(this, "不能修改姓名");
				break;
			}
			if (students.size() == 0) {
				ToastUtil.showToast(this, "未获得学生信息，请重新请求");
				break;
			}
			studentPopup.showAsDropDown(studentRow);
			break;
		case R.id.date_arrow:
		case R.id.date_range:
			// The day count is cleared at once because its options depend on the range. The user
			// must pick the days again after the new range comes back.
			startActivityForResult(new Intent(this, VacateDateActivity.class),
					dateRequestCode);
			dayCountView.setText("");
			break;
		case R.id.day_arrow:
		case R.id.day_count:
			// dayPopup exists only after computeDayOptions produced options, so this guard also
			// keeps a null popup from being shown.
			if (dayOptions.size() == 0) {
				ToastUtil.showToast(this, "请选择请假日期");
				break;
			}
			dayPopup.showAsDropDown(dateRow);
			break;
		case R.id.reason_arrow:
		case R.id.reason_view:
			// This guard and the ones below cover loads that have not finished or that failed.
			// Each popup is built only inside a successful load, so showing it is reached only
			// when its list is non-empty.
			if (reasonList.size() == 0) {
				ToastUtil.showToast(this, "未获得请假原因，请重新请求");
				break;
			}
			reasonPopup.showAsDropDown(reasonRow);
			break;
		case R.id.diagnose_arrow:
		case R.id.diagnose_view:
			if (diagnoseList.size() == 0) {
				ToastUtil.showToast(this, "未获得疾病信息，请重新请求");
				break;
			}
			diagnosePopup.showAsDropDown(diagnoseRow);
			break;
		case R.id.symptom_arrow:
		case R.id.symptom_view:
			if (symptomList.size() == 0) {
				ToastUtil.showToast(this, "未获得症状信息，请重新请求");
				break;
			}
			symptomPopup.showAsDropDown(symptomRow);
			// Scrolls the form to its bottom after the symptom popup opens.
			scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			break;
			
			
		case R.id.hospitalize_arrow:
		case R.id.hospitalize_view:
			if (hospitalizeList.size() == 0) {
				ToastUtil.showToast(this, "未获得就医情况，请重新请求");
				break;
			}
			hospitalizePopup.showAsDropDown(hospitalizeRow);
			break;
		case R.id.cancel:
			// Clears only the tags in the popup. symptomCodes and the label stay as they were
			// until confirm is pressed.
			symptomTagLayout.clearSelection();
			break;
		case R.id.confirm:
			symptomPopup.dismiss();
			List<Integer> selectList = symptomTagLayout.getSelectList();
			if (selectList.size() > 0) {
				StringBuilder builder = new StringBuilder();
				// The codes are rebuilt from the current tag selection, so confirming always
				// replaces earlier choices rather than adding to them.
				symptomCodes.setLength(0);
				for (Integer position : selectList) {
					builder.append(((ClassGrad) symptomAdapter.getItem(position)).getName()).append(",");
					symptomCodes.append( ((ClassGrad) symptomAdapter.getItem(position)).getCode()).append(",");
				}
				// The names drop their final comma for display, but symptomCodes keeps its own,
				// which is the form the server receives.
				symptomView.setText(builder.toString().substring(0,
						builder.length() - 1));
			} else {
				symptomView.setText("");
				symptomCodes.setLength(0);
			}
			break;
		case R.id.submit:
			// Disabled here to stop repeat taps; every early return in submitVacate and both
			// network callbacks enable it again.
			submitButton.setClickable(false);
			submitVacate();
			break;
		}
	}

	private void initDiagnosePopup() {
		diagnosePopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_listview, null);
		ListView listView = (ListView) diagnosePopupView
				.findViewById(R.id.list);
		// The popup is narrower than the screen by twice the margin plus the padding and the arrow
		// button width. For example 1080 − 2×32 − 16 − 48 = 952 px. The same formula sizes every
		// popup in this class.
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		diagnosePopup = new PopupWindow(diagnosePopupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		diagnosePopup.setTouchable(true);
		// Giving the PopupWindow a background drawable lets touches outside it dismiss the popup
		// on older Android versions.
		diagnosePopup.setBackgroundDrawable(new ColorDrawable());
		diagnoseAdapter = new GenericListAdapter(this);
		listView.setAdapter(diagnoseAdapter);
		// The adapter is given the diagnoseList reference held at this moment. This method runs
		// right after each load assigns a new list, so the two stay in step.
		diagnoseAdapter.setItems(diagnoseList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				diagnoseView.setText(diagnoseList.get(position).getName());
				diagnoseCode = diagnoseList.get(position).getCode();
				diagnosePopup.dismiss();
				// The free-text "other" field appears when the shown name is 其他. submitVacate
				// instead checks the code "99" to decide whether that text is required.
				if("其他".equals(diagnoseList.get(position).getName())){
					otherDiagnoseLayout.setVisibility(View.VISIBLE);
				}else {
					otherDiagnoseLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private void initHospitalizePopup() {
		hospitalizePopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_listview, null);
		ListView listView = (ListView) hospitalizePopupView
				.findViewById(R.id.list);
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		hospitalizePopup = new PopupWindow(hospitalizePopupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		hospitalizePopup.setTouchable(true);
		hospitalizePopup.setBackgroundDrawable(new ColorDrawable());
		GenericListAdapter adapter = new GenericListAdapter(this);
		listView.setAdapter(adapter);
		adapter.setItems(hospitalizeList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				hospitalizeView.setText(hospitalizeList.get(position).getName());
				// Only the code is kept for submission; the name is shown in the label.
				hospitalizeCode = hospitalizeList.get(position).getCode();
				hospitalizePopup.dismiss();
			}
		});
	}

	private void initStudentPopup() {
		studentPopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_listview, null);
		ListView listView = (ListView) studentPopupView.findViewById(R.id.list);
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		studentPopup = new PopupWindow(studentPopupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		studentPopup.setTouchable(true);
		studentPopup.setBackgroundDrawable(new ColorDrawable());
		GenericListAdapter adapter = new GenericListAdapter(this);
		listView.setAdapter(adapter);
		adapter.setItems(students);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Setting student here is what lets submitVacate pass its first check in create
				// mode.
				student = students.get(position);
				studentNameView.setText(student.getName());
				studentPopup.dismiss();
			}
		});
	}

	private void initReasonPopup() {
		reasonPopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_listview, null);
		ListView listView = (ListView) reasonPopupView.findViewById(R.id.list);
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		reasonPopup = new PopupWindow(reasonPopupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		reasonPopup.setTouchable(true);
		reasonPopup.setBackgroundDrawable(new ColorDrawable());
		GenericListAdapter adapter = new GenericListAdapter(this);
		listView.setAdapter(adapter);
		adapter.setItems(reasonList);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				reasonView.setText(reasonList.get(position).getName());
				reasonCode = reasonList.get(position).getCode();
				// Shows either the sick-leave fields or the free-text reason, based on the chosen
				// reason name.
				updateLayoutsForReason(reasonList.get(position).getName());
				reasonPopup.dismiss();
			}
		});
	}

	private void initSymptomPopup() {
		symptomPopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_symptom, null);
		symptomTagLayout = (FlowTagLayout) symptomPopupView
				.findViewById(R.id.tag_layout);
		TextView cancelView = (TextView) symptomPopupView
				.findViewById(R.id.cancel);
		TextView confirmView = (TextView) symptomPopupView
				.findViewById(R.id.confirm);
		cancelView.setOnClickListener(this);
		confirmView.setOnClickListener(this);
		symptomAdapter = new ClassGradAdapter(this);
		// Tag mode 2 is the mode this popup relies on for multi-selection, since confirm reads a
		// list of positions from getSelectList.
		symptomTagLayout.setTagCheckedMode(2);
		symptomTagLayout.setAdapter(symptomAdapter);
		// The adapter is built and filled once per successful load. restoreSymptoms marks stored
		// codes on it only if it already exists.
		symptomAdapter.addItems(symptomList);

		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		// Unlike the list popups, this one has a fixed height from resources because the tag grid
		// can be tall.
		int height = getResources().getDimensionPixelOffset(R.dimen.symptom_popup_height);
		symptomPopup = new PopupWindow(symptomPopupView, width, height, true);
		symptomPopup.setTouchable(true);
		symptomPopup.setBackgroundDrawable(new ColorDrawable());
	}

	private void loadDiagnoseList() {
		// Use the cached list if it was fetched less than a day ago
		String timeString = SharedPrefsUtil.getStringPref(this,
				"diagnose_json_get_time", "");
		if (!timeString.equals("")) {
			// The stored value is the millisecond time written on the last successful fetch.
			Long getTime = Long.valueOf(timeString);
			Long nowTime = System.currentTimeMillis();
			// Integer division by 86,400,000 ms gives whole days. Thirty hours ago gives 1 and
			// triggers a refetch, while twenty hours gives 0 and uses the cache. A stored time
			// later than now gives a negative value and also uses the cache.
			Long intervalDay = (nowTime - getTime) / (1000 * 3600 * 24);
			if (intervalDay < 1) {
				String diagnoseJson = SharedPrefsUtil.getStringPref(this,
						"diagnose_json", "");
				diagnoseList = JsonUtils
						.fromJsonList(diagnoseJson, ClassGrad.class);
				initDiagnosePopup();
				// Restoring after the popup is built means the label matches the list actually
				// loaded, whether it came from cache or the server.
				restoreDiagnose();
				return;
			}
		}
		ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String json) {
				// A null body or "-1" leaves the old list and cache as they were and builds no
				// popup, so the click guard keeps reporting that no data is loaded.
				if (json == null || json.equals("-1")) {
					return;
				}
				// The raw JSON and the fetch time are stored together, so the next screen within a
				// day skips the request.
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"diagnose_json", json);
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"diagnose_json_get_time",
						System.currentTimeMillis() + "");
				diagnoseList = JsonUtils.fromJsonList(json, ClassGrad.class);
				initDiagnosePopup();
				restoreDiagnose();
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				// Only connection and timeout errors produce a message; any other failure leaves
				// the list empty without notice.
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(VacateActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(VacateActivity.this);
				}
			}
		});
	}
	
	private void loadHospitalizeList() {
		// Use the cached list if it was fetched less than a day ago
		String timeString = SharedPrefsUtil.getStringPref(this,
				"hospitalize_json_get_time", "");
		if (!timeString.equals("")) {
			Long getTime = Long.valueOf(timeString);
			Long nowTime = System.currentTimeMillis();
			Long intervalDay = (nowTime - getTime) / (1000 * 3600 * 24);
			if (intervalDay < 1) {
				String hospitalizeJson = SharedPrefsUtil.getStringPref(this,
						"hospitalize_json", "");
				hospitalizeList = JsonUtils
						.fromJsonList(hospitalizeJson, ClassGrad.class);
				initHospitalizePopup();
				restoreHospitalize();
				return;
			}
		}
		 // Same cache-or-fetch pattern as loadDiagnoseList, using the hospitalize keys.
		 ApiRequests.hospitalize(this, new ApiClient.ApiCallback() {
		@Override
		public void onSuccess(String json) {
			if (json == null || json.equals("-1")) {
				return;
			}
			SharedPrefsUtil.putStringPref(VacateActivity.this,
					"hospitalize_json", json);
			SharedPrefsUtil.putStringPref(VacateActivity.this,
					"hospitalize_json_get_time",
					System.currentTimeMillis() + "");
			hospitalizeList = JsonUtils.fromJsonList(json, ClassGrad.class);
			initHospitalizePopup();
			// restoreHospitalize does nothing until the reason label reads 病假. If the reasons load
			// later, restoreReason calls it again.
			restoreHospitalize();
		}
		@Override
		public void onFailure(Call call, Response response,
				Exception e) {
			if (e instanceof ConnectException) {
				ToastUtil.showNetworkError(VacateActivity.this);
			}
			if (e instanceof SocketTimeoutException) {
				ToastUtil.showTimeout(VacateActivity.this);
			}
		}
		 });
		
	}

	private void loadReasonList() {
		// Use the cached list if it was fetched less than a day ago
		String timeString = SharedPrefsUtil.getStringPref(this,
				"leaveReason_json_get_time", "");
		if (!timeString.equals("")) {
			Long getTime = Long.valueOf(timeString);
			Long nowTime = System.currentTimeMillis();
			Long intervalDay = (nowTime - getTime) / (1000 * 3600 * 24);
			if (intervalDay < 1) {
				String leaveReasonjson = SharedPrefsUtil.getStringPref(this,
						"leaveReason_json", "");
				reasonList = JsonUtils.fromJsonList(leaveReasonjson,
						ClassGrad.class);
				initReasonPopup();
				restoreReason();
				return;
			}
		}

		// Same cache-or-fetch pattern, with the "leaveReason_json" keys.
		ApiRequests.leaveReason(this, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String json) {
				if (json == null || json.equals("-1")) {
					return;
				}
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"leaveReason_json", json);
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"leaveReason_json_get_time",
						System.currentTimeMillis() + "");
				reasonList = JsonUtils.fromJsonList(json, ClassGrad.class);
				initReasonPopup();
				// In edit mode, this is the step that sets the reason label, which the symptom and
				// hospitalize restores depend on.
				restoreReason();
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(VacateActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(VacateActivity.this);
				}
			}
		});

	}

	private void loadSymptomList() {
		// Use the cached list if it was fetched less than a day ago
		String timeString = SharedPrefsUtil.getStringPref(this,
				"symptom_json_get_time", "");
		if (!timeString.equals("")) {
			Long getTime = Long.valueOf(timeString);
			Long nowTime = System.currentTimeMillis();
			Long intervalDay = (nowTime - getTime) / (1000 * 3600 * 24);
			if (intervalDay < 1) {
				String symptomJson = SharedPrefsUtil.getStringPref(this,
						"symptom_json", "");
				symptomList = JsonUtils.fromJsonList(symptomJson,
						ClassGrad.class);
				initSymptomPopup();
				restoreSymptoms();
				return;
			}
		}

		// Get Api data
		ApiRequests.symptom(this, new ApiClient.ApiCallback() {
			@Override
			public void onSuccess(String json) {
				if (json == null || json.equals("-1")) {
					return;
				}
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"symptom_json", json);
				SharedPrefsUtil.putStringPref(VacateActivity.this,
						"symptom_json_get_time",
						System.currentTimeMillis() + "");
				symptomList.clear();
				symptomList = JsonUtils.fromJsonList(json, ClassGrad.class);
				initSymptomPopup();
				// If the reasons are not loaded yet, this restore finds no 病假 label and does
				// nothing. restoreReason repeats it once the label is set.
				restoreSymptoms();
			}

			@Override
			public void onFailure(Call call, Response response, Exception e) {
				if (e instanceof ConnectException) {
					ToastUtil.showNetworkError(VacateActivity.this);
				}
				if (e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(VacateActivity.this);
				}
			}
		});

	}

	private void initViews() {
		studentNameView = (TextView) findViewById(R.id.student_name);
		dayCountView = (TextView) findViewById(R.id.day_count);
		dateRangeView = (TextView) findViewById(R.id.date_range);
		reasonView = (TextView) findViewById(R.id.reason_view);
		diagnoseView = (TextView) findViewById(R.id.diagnose_view);
		symptomView = (TextView) findViewById(R.id.symptom_view);
		hospitalizeView = (TextView) findViewById(R.id.hospitalize_view);
		
		studentArrow = (ImageView) findViewById(R.id.student_arrow);
		dateArrow = (ImageView) findViewById(R.id.date_arrow);
		dayArrow = (ImageView) findViewById(R.id.day_arrow);
		reasonArrow = (ImageView) findViewById(R.id.reason_arrow);
		diagnoseArrow = (ImageView) findViewById(R.id.diagnose_arrow);
		symptomArrow = (ImageView) findViewById(R.id.symptom_arrow);
		hospitalizeArrow = (ImageView) findViewById(R.id.hospitalize_arrow);
		
		studentRow = (LinearLayout) findViewById(R.id.student_row);
		dateRow = (LinearLayout) findViewById(R.id.date_row);
		reasonRow = (LinearLayout) findViewById(R.id.reason_row);
		diagnoseRow = (LinearLayout) findViewById(R.id.diagnose_row);
		symptomRow = (LinearLayout) findViewById(R.id.symptom_row);
		hospitalizeRow = (LinearLayout) findViewById(R.id.hospitalize_row);
		
		hospitalizeLayout = (LinearLayout) findViewById(R.id.hospitalize_layout);
		diagnoseLayout = (LinearLayout) findViewById(R.id.diagnose_layout);
		symptomLayout = (LinearLayout) findViewById(R.id.symptom_layout);
		reasonLayout = (LinearLayout) findViewById(R.id.reason_layout);
		otherDiagnoseLayout = (LinearLayout) findViewById(R.id.other_diagnose_layout);
		
		submitButton = (Button) findViewById(R.id.submit);
		reasonEdit = (EditText) findViewById(R.id.reason_edit);
		otherDiagnoseEdit = (EditText) findViewById(R.id.other_diagnose);
		scrollView = (ScrollView) findViewById(R.id.scrollview);

		// The arrow icons and the text fields share one onClick case per field, so tapping either
		// opens the same popup.
		reasonArrow.setOnClickListener(this);
		diagnoseArrow.setOnClickListener(this);
		dayCountView.setOnClickListener(this);
		dateArrow.setOnClickListener(this);
		diagnoseView.setOnClickListener(this);
		symptomView.setOnClickListener(this);
		studentNameView.setOnClickListener(this);
		studentArrow.setOnClickListener(this);
		dateRangeView.setOnClickListener(this);
		dayArrow.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		reasonView.setOnClickListener(this);
		symptomArrow.setOnClickListener(this);
		
		hospitalizeView.setOnClickListener(this);
		hospitalizeArrow.setOnClickListener(this);

		// titleText is inherited from BaseActivity and is replaced again below in edit mode.
		titleText.setText(R.string.leave_btn);

		student = (StudentInfo) getIntent().getSerializableExtra("StudentInfo");
		absenceInfo = (AbensceInfo) getIntent().getSerializableExtra(
				"AbensceInfo");
		isUpdate = getIntent().getBooleanExtra("UpdateVacate", false);

		// Edit mode fills the form straight from absenceInfo. The raw codes are copied so
		// submitting unchanged fields sends the stored values even if a list fails to load.
		if (isUpdate) {
			studentNameView.setText(student.getName());
			// Rebuilds the "."-separated range string in the same format the date picker returns.
			dateRangeView.setText(absenceInfo.getBeginDate().replace("-", ".")
					+ "-" + absenceInfo.getEndDate().replace("-", "."));
			dayCountView.setText(absenceInfo.getAbsenceDays());
			beginDate = absenceInfo.getBeginDate();
			endDate = absenceInfo.getEndDate();
			reasonCode = absenceInfo.getReason();
			hospitalizeCode = absenceInfo.getHospitalize();
			diagnoseCode = absenceInfo.getDiagnose();
			symptomCodes = new StringBuilder(absenceInfo.getSymptom());
			// Builds the day options for the stored range so the user can change the day count
			// without picking new dates.
			computeDayOptions();
			titleText.setText("修改请假");
			submitButton.setText("修改请假");
		} else {
			students = (List<StudentInfo>) getIntent().getSerializableExtra(
					"studentList");
			initStudentPopup();
		}
		// The four loads run independently and may finish in any order. Each restore method checks
		// what it needs, so the final form does not depend on that order.
		loadReasonList();
		loadDiagnoseList();
		loadSymptomList();
		loadHospitalizeList();
	}

	private void restoreDiagnose() {
		if (isUpdate) {
			for (ClassGrad dia : diagnoseList) {
				// Matches by code and stops at the first hit. If no code matches, the label stays
				// empty while diagnoseCode still holds the stored value.
				if (dia.getCode().equals(absenceInfo.getDiagnose())) {
					diagnoseView.setText(dia.getName());
					if("其他".equals(dia.getName())){
						otherDiagnoseLayout.setVisibility(View.VISIBLE);
						otherDiagnoseEdit.setText(absenceInfo.getDgOther());
					}else {
						otherDiagnoseLayout.setVisibility(View.GONE);
					}
					return;
				}
			}
		}
	}
	
	private void restoreHospitalize() {
		// The care option is only restored for 病假 because other reasons hide that field.
		if (isUpdate && "病假".equals(reasonView.getText().toString())) {
			for (ClassGrad hos : hospitalizeList) {
				if (hos.getCode().equals(absenceInfo.getHospitalize())) {
					hospitalizeView.setText(hos.getName());
					return;
				}
			}
		}
	}
	

	private void computeDayOptions() {
		// The day count from DateUtil2 picks the choices. For a count of 0 (same-day range) the
		// choices are "0.5" and "1". For 2 they are "2", "2.5" and "3", since adding 0.5 makes a
		// double and adding 1 keeps a long. A negative count adds nothing.
		long dayCount = DateUtil2.daysBetween(beginDate, endDate);
		if (dayCount == 0) {
			dayOptions.add("0.5");
			dayOptions.add("1");
		} else if (dayCount >= 1) {
			dayOptions.add(String.valueOf(dayCount));
			dayOptions.add(String.valueOf(dayCount + 0.5));
			dayOptions.add(String.valueOf(dayCount + 1));
		}
		// The popup is rebuilt on each new range so it lists the current options.
		if (dayOptions.size() > 0) {
			initDayPopup();
		}
	}

	private void restoreReason() {
		if (isUpdate) {
			for (ClassGrad reason : reasonList) {
				if (reason.getCode().equals(absenceInfo.getReason())) {
					reasonView.setText(reason.getName());
					updateLayoutsForReason(reason.getName());
					// For 病假 the stored symptom field holds symptom codes, so it feeds the tag
					// restore. For other reasons the same field holds the free-text reason, which
					// goes back into reasonEdit.
					if (reason.getName().equals("病假")) {
						restoreSymptoms();
						restoreHospitalize();
					} else {
						reasonEdit.setText(absenceInfo.getSymptom());
					}
					return;
				}
			}
		}
	}

	private void restoreSymptoms() {
		if (isUpdate) {
			if ("病假".equals(reasonView.getText().toString())) {
				StringBuilder symptom = new StringBuilder();
				// String.split drops trailing empty strings, so a stored "3,5," gives two codes,
				// "3" and "5".
				String[] codes = absenceInfo.getSymptom().split(",");
				// The adapter is null when the symptoms have not loaded yet. The codes are applied
				// later when loadSymptomList calls this method again.
				if (symptomAdapter != null) {
					symptomAdapter.setCodes(codes);
				}
				// Names follow the order of the stored codes, and codes with no matching item are
				// skipped. For example "3,9," with only "3" known shows one name.
				for (int index = 0; index < codes.length; index++) {
					for (ClassGrad item : symptomList) {
						if (codes[index].equals(item.getCode())) {
							symptom.append(item.getName()).append(",");
						}
					}
				}
				if (symptom.toString().length() > 0) {
					symptomView.setText(symptom.toString().substring(0,
							symptom.length() - 1));
				}
			}
		}
	}

	private void submitVacate() {
		if (student == null) {
			ToastUtil.showToast(this, "请选择姓名");
			submitButton.setClickable(true);
			return;
		}
		// The fields are read at submit time, so whatever the labels show now is what gets sent.
		String idNumber = student.getIdNumber();
		String days = dayCountView.getText().toString();
		String reason = reasonCode;
		/** if is requestVacate ,absenceId is "0" **/
		String absenceId = isUpdate ? absenceInfo.getListId() : "0";
		String dgOther = "";

		// A null or empty ID number is sent as "". Only a non-empty one goes through
		// ParamSigner.unscrambleIdNumber.
		if (idNumber != null && idNumber.length() > 0) {
			idNumber = ParamSigner.unscrambleIdNumber(idNumber);
		} else {
			idNumber = "";
		}
		// Only beginDate is checked; it is set together with endDate when a date string splits
		// into two parts.
		if (beginDate == null || beginDate.length() == 0) {
			ToastUtil.showToast(this, "请选择请假日期");
			submitButton.setClickable(true);
			return;
		}
		if (days.length() == 0) {
			ToastUtil.showToast(this, "请选择请假天数");
			submitButton.setClickable(true);
			return;
		}
		String diagnose = "";
		String symptom = "";
		String hospitalize="";
		
		// Any label other than 病假, including an empty one when no reason was picked, sends the
		// free text in the symptom parameter and requires it to be non-empty.
		if (!reasonView.getText().toString().equals("病假")) {
			symptom = reasonEdit.getText().toString();
			hospitalize = "";
			if (symptom.length() == 0) {
				ToastUtil.showToast(this, "请填写请假理由");
				submitButton.setClickable(true);
				return;
			}
		} else {
			// For 病假 the checks run in this order: care option, diagnosis, "other" text when the
			// code is "99", then symptoms. The first missing one stops the submit.
			symptom = symptomCodes.toString();
			diagnose = diagnoseCode;
			hospitalize = hospitalizeCode;
			if(hospitalize.length() == 0){
				ToastUtil.showToast(this, "请选择就医情况");
				submitButton.setClickable(true);
				return;
			}
			
			if (diagnose.length() == 0) {
				ToastUtil.showToast(this, "请选择疾病");
				submitButton.setClickable(true);
				return;
			}else if(diagnose.equals("99")){
				dgOther = otherDiagnoseEdit.getText().toString();
				if (dgOther.length() == 0) {
					ToastUtil.showToast(this, "请填写其他疾病名称");
					submitButton.setClickable(true);
					return;
				}
			}
			
			if (symptom.length() == 0) {
				ToastUtil.showToast(this, "请选择症状");
				submitButton.setClickable(true);
				return;
			}
		}
		// The student's identity fields come from the StudentInfo object, while dates, days and
		// the coded answers come from the form.
		ApiRequests.saveAbsence(student.getSchoolId(),student.getClassId(), student.getSchoolCode(),
				student.getName(), student.getSex(), student.getBirthday(), idNumber,
				student.getStudentId(), absenceId, student.getGradeCode(), student.getClassName(),
				beginDate, endDate, days, reason, symptom, hospitalize, diagnose , dgOther,
				this, new ApiClient.ApiCallback() {
					@Override
					public void onSuccess(String json) {
						// The button is re-enabled before parsing so the form can be sent again
						// after a rejected save. The body is read as an integer, and any value
						// above zero counts as saved; a body that is no integer counts as failed.
						submitButton.setClickable(true);
						int result;
						try {
							result = Integer.parseInt(json);
						} catch (NumberFormatException e) {
							result = -1;
						}
						if (result > 0) {
							if (isUpdate) {
								ToastUtil.showToast(VacateActivity.this,
										"请假信息修改成功");
							} else {
								ToastUtil
										.showToast(VacateActivity.this, "请假信息提交成功");
							}
							// The result code tells the activity that started this form for a
							// result that the save succeeded.
							VacateActivity.this.setResult(RESULT_OK);
							finish();
						} else {
							if (isUpdate) {
								ToastUtil.showToast(VacateActivity.this,
										"请假信息修改失败");
							} else {
								ToastUtil.showToast(VacateActivity.this,
										"请假信息提交失败");
							}
						}
					}

					@Override
					public void onFailure(Call call, Response response,
							Exception e) {
						// The button is enabled again so the same form can be resent after a
						// network error.
						submitButton.setClickable(true);
						if (e instanceof ConnectException) {
							ToastUtil.showNetworkError(VacateActivity.this);
						}
						if (e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(VacateActivity.this);
						}
					}
				});
	}

	private void initDayPopup() {
		dayPopupView = LayoutInflater.from(this).inflate(
				R.layout.popup_listview, null);
		ListView listView = (ListView) dayPopupView.findViewById(R.id.list);
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_margin)
				* 2
				- getResources().getDimensionPixelOffset(
						R.dimen.activity_padding)
				- getResources().getDimensionPixelOffset(
						R.dimen.arrow_btn_width);
		dayPopup = new PopupWindow(dayPopupView, width,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		dayPopup.setTouchable(true);
		dayPopup.setBackgroundDrawable(new ColorDrawable());
		GenericListAdapter adapter = new GenericListAdapter(this);
		listView.setAdapter(adapter);
		// The adapter holds the dayOptions list itself, so this popup must be rebuilt after a
		// later clear and refill, which computeDayOptions does.
		adapter.setItems(dayOptions);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The chosen text, such as "2.5", is sent as the days value exactly as shown.
				dayCountView.setText(dayOptions.get(position));
				dayPopup.dismiss();
			}
		});
	}


	private void updateLayoutsForReason(String reason) {
		// Hiding the sick-leave fields does not clear their codes. submitVacate ignores those
		// codes unless the reason label is 病假.
		if (reason.equals("病假")) {
			hospitalizeLayout.setVisibility(View.VISIBLE);
			diagnoseLayout.setVisibility(View.VISIBLE);
			symptomLayout.setVisibility(View.VISIBLE);
			reasonLayout.setVisibility(View.GONE);
		} else {
			hospitalizeLayout.setVisibility(View.GONE);
			diagnoseLayout.setVisibility(View.GONE);
			symptomLayout.setVisibility(View.GONE);
			reasonLayout.setVisibility(View.VISIBLE);
			// The "other" diagnosis field is hidden here, but for 病假 its visibility is left to the
			// diagnosis choice.
			otherDiagnoseLayout.setVisibility(View.GONE);
		}
	}
}
