/*
 * Final step of a leave request: it collects the diagnosis, the symptoms and the medical-visit
 * choice for a student, then sends them along with the dates, day count and reason passed in from
 * the previous screen. Diagnosis and symptoms are picked in VacateDiagnoseActivity and come back
 * through onActivityResult. The visit choice comes from a bottom dialog that is built once the
 * hospital list loads. The three lookup lists are cached in shared preferences and fetched again
 * after a day. In update mode the stored leave record seeds the codes, and the lists turn them
 * back into display names.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient.ApiCallback;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.adapter.GradeMenuAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VacateFourActivity extends BaseActivity implements OnClickListener{
	private Button submitButton;
	private TextView diagnoseView,symptomView,hospitalView;
	private List<ClassGrad> hospitalList = new ArrayList<>();
	private Dialog hospitalDialog;
	private ClassGrad selectedHospital;
	
	/**
	 * Both picker launches share this one request code, so onActivityResult uses the diagnosing
	 * flag, not the code, to tell which field the reply fills.
	 */
	private int requestCode = 0x1001;
	
	/**
	 * When this is true, symptomCode holds typed free text instead of comma-separated codes, and
	 * the picker is sent code 99 along with that text.
	 */
	private boolean symptomIsOther;//true-其他
	private StudentInfo student;
	/**
	 * hospitalizeCode is only set in update mode, where showHospitalDialog uses it to preselect
	 * the stored visit choice.
	 */
	private String startDate, endDate, daysOfLeave,reasonCode = "",hospitalizeCode;
	private String diagnoseCode = "", symptomCode = "", diagnoseOther = "";// 新建时为空，修改时从请假信息中读取
	private AbensceInfo abensceInfo;
	
	/**
	 * isUpdate switches between editing an existing record and creating a new one; diagnosing
	 * remembers which picker was opened last.
	 */
	private boolean isUpdate,diagnosing;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacate_four);
        
        diagnoseView = (TextView) findViewById(R.id.diagnose);
        symptomView = (TextView) findViewById(R.id.symptom);
        hospitalView = (TextView)findViewById(R.id.hospitalize);
        submitButton = (Button) findViewById(R.id.btn_submit);
        student = (StudentInfo) getIntent().getSerializableExtra("stu_vacate");
        startDate = getIntent().getStringExtra("start_date");
        endDate = getIntent().getStringExtra("end_date");
        daysOfLeave = getIntent().getStringExtra("days_of_leave");
        reasonCode = getIntent().getStringExtra("reason_code");//开始，结束，天，理由从上一个界面传过来
        
        /**更新*/
        abensceInfo = (AbensceInfo) getIntent().getSerializableExtra("abensce_info");
        isUpdate = getIntent().getBooleanExtra("update_vacate", false);
        // Both lookups run only here, so in create mode the diagnosis and symptom views keep their
        // layout text until the user picks something.
        if(isUpdate&&abensceInfo != null){
        	hospitalizeCode = abensceInfo.getHospitalize();
        	diagnoseCode = abensceInfo.getDiagnose();
        	symptomCode = abensceInfo.getSymptom();
        	diagnoseOther = abensceInfo.getDgOther();
        	loadDiagnoseData();
        	loadSymptomData();
        }  
        
        titleText.setText(R.string.title_vacate);
        
        diagnoseView.setOnClickListener(this);
        symptomView.setOnClickListener(this);
        hospitalView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        
        // This runs in both modes because the visit dialog only exists once this list arrives;
        // tapping the field before then does nothing.
        loadHospitalData();
	}
	@Override
	public void onClick(View v) {
		Intent it = new Intent();
		switch(v.getId()){
		case R.id.symptom:
			diagnosing = false;
			it.setClass(this, VacateDiagnoseActivity.class);
			// Free text is sent under code 99 so the picker can reopen on its other entry with the
			// text already filled in.
			if(symptomIsOther){
				it.putExtra("diagnose_code", "99");
				it.putExtra("sysptom_other", symptomCode);
			}else{
				it.putExtra("diagnose_code", symptomCode);
			}
			startActivityForResult(it, requestCode);
			break;
		case R.id.diagnose:
			diagnosing = true;
			it.setClass(this, VacateDiagnoseActivity.class);
			it.putExtra("is_diagnose", true);
			it.putExtra("diagnose_code", diagnoseCode);
			// Code 99 marks a typed diagnosis, so its text is passed back to the picker for
			// editing.
			if("99".equals(diagnoseCode)){
				it.putExtra("dg_other", diagnoseOther);
			}
			startActivityForResult(it, requestCode);
			break;
		
		case R.id.hospitalize:
			if(hospitalDialog!=null){
				hospitalDialog.show();
			}
			break;
		case R.id.btn_submit:
			submitButton.setClickable(false);
			submitVacate();//提交请假信息
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A reply without data, such as after a back press, leaves the current choices untouched.
		if(this.requestCode == requestCode && data != null){
			String code = data.getStringExtra("diagnose_code");
			String name = data.getStringExtra("diagnose_name");
			String other = data.getStringExtra("diagnose_other");
			if(diagnosing){
				diagnoseCode = code;
				diagnoseView.setText(name);
				diagnoseOther = other;
				// A non-empty other text means the user typed a diagnosis, and that text is shown
				// in place of the list name.
				if(diagnoseOther.length()==0){
					diagnoseView.setText(name);
					diagnoseView.setTextColor(Color.rgb(66, 128, 255));
				}else{
					diagnoseView.setText(diagnoseOther);
					diagnoseView.setTextColor(Color.rgb(66, 128, 255));
				}
			}else{
				// For symptoms, code 99 stores the typed text itself in symptomCode; for example,
				// a reply of 99 with the other text headache sends headache as the symptom.
				if("99".equals(code)){
					symptomIsOther = true;
					symptomCode = other;
					symptomView.setText(symptomCode);
					symptomView.setTextColor(Color.rgb(66, 128, 255));
				}else{
					symptomIsOther = false;
					symptomCode = code;
					symptomView.setText(name);
					symptomView.setTextColor(Color.rgb(66, 128, 255));
				}
			}
		}
	}
	
	private void showHospitalDialog(){
		// In update mode the stored code preselects the hospital and fills the view, so submit
		// passes its check without the dialog being reopened.
		if (isUpdate) {
			for (ClassGrad hospital : hospitalList) {
				if (hospitalizeCode.equals(hospital.getCode())) {
					selectedHospital = hospital;
					hospitalView.setText(hospital.getName());
					hospitalView.setTextColor(Color.rgb(66, 128, 255));
					break;
				}
			}
		}
		LayoutInflater li = LayoutInflater.from(this);
        View view = li.inflate(R.layout.dialog_grade_menu, null);
        GridView gridView = (GridView) view.findViewById(R.id.grade_grid);
        TextView cancelTxt = (TextView)view.findViewById(R.id.cancel);
        TextView confirmTxt = (TextView)view.findViewById(R.id.confirm);
        cancelTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hospitalDialog.dismiss();
			}
		});
        confirmTxt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm needs a selection; without one the dialog stays open and a toast is
				// shown.
				if(selectedHospital==null){
					ToastUtil.showToast(VacateFourActivity.this, "请选择就医情况");
					return;
				}
				hospitalView.setText(selectedHospital.getName());
				hospitalView.setTextColor(Color.rgb(66, 128, 255));
				hospitalDialog.dismiss();
			}
		});
        
		// A new dialog replaces any earlier one each time the list loads; it spans the screen
		// width and sits at the bottom.
		hospitalDialog = new Dialog(this, R.style.dialog);
		hospitalDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        hospitalDialog.setContentView(view);
        hospitalDialog.setCanceledOnTouchOutside(true);
        Window window = hospitalDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
		
        final GradeMenuAdapter adapter = new GradeMenuAdapter(this);
        gridView.setAdapter(adapter);
        adapter.setType("hospital");
        adapter.setItems(hospitalList);
   	 	// This highlights the stored choice in the grid so it matches the selectedHospital set
   	 	// above.
   	 	if(isUpdate){
   	 		for(int i=0;i<hospitalList.size();i++){
	   	 		if(abensceInfo.getHospitalize().equals(hospitalList.get(i).getCode())){
	   	 			adapter.setSelectedPosition(i);
	   	 			break;
	   	 		}
   	 		}
   	 	}
        gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A tap sets the choice and highlight here; the field text only changes when
				// confirm is pressed.
				selectedHospital = hospitalList.get(position);
				adapter.setSelectedPosition(position);
			}
		});
	}
	
	private void loadDiagnoseData() {
		String time = SharedPrefsUtil.getStringPref(this, "diagnose_json_get_time", "");
		// The cache is used while less than a day has passed, found by integer division of the
		// elapsed milliseconds by 86,400,000. A cache saved 23 hours ago gives 82,800,000 /
		// 86,400,000 = 0, so it is used; 25 hours gives 1 and triggers a fetch. A missing
		// timestamp always leads to a fetch.
		if (!time.equals("") && (System.currentTimeMillis() - Long.valueOf(time)) / (1000 * 60* 60* 24) < 1) {// 大于一天，再次请求
			String diagnoseJSON = SharedPrefsUtil.getStringPref(this, "diagnose_json", "");
			List<ClassGrad> diagnoseList = JsonUtils.fromJsonList(diagnoseJSON, ClassGrad.class);
			setDiagnoseText(diagnoseList);
		} else {
			ApiRequests.diagnose(this, new ApiCallback() {
				@Override
				public void onSuccess(String content) {
					// A null or -1 reply is neither cached nor shown, so the next call fetches
					// again.
					if(content==null||content.equals("-1")){
						return;
					}
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "diagnose_json", content);
					// The timestamp is written together with the content so the age check above
					// measures from this fetch.
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "diagnose_json_get_time",System.currentTimeMillis() + "");

					List<ClassGrad> diagnoseList = JsonUtils.fromJsonList(content, ClassGrad.class);
					setDiagnoseText(diagnoseList);
				}
				@Override
				public void onFailure(Call call, Response response, Exception e) {
					// Only connection and timeout errors show a toast; other failures pass
					// silently.
					if(e instanceof ConnectException){
						ToastUtil.showNetworkError(VacateFourActivity.this);
					}
					if(e instanceof SocketTimeoutException){
						ToastUtil.showTimeout(VacateFourActivity.this);
					}
				}
			});
		}
	}

	private void loadHospitalData() {
		String time = SharedPrefsUtil.getStringPref(this, "hospitalize_json_get_time", "");
		// Same one-day cache rule as loadDiagnoseData, but the result replaces hospitalList, which
		// the dialog adapter and its item clicks read.
		if (!time.equals("") && (System.currentTimeMillis() - Long.valueOf(time)) / (1000 * 60* 60* 24) < 1) {// 大于一天，再次请求
			String hospitalJSON = SharedPrefsUtil.getStringPref(this, "hospitalize_json", "");
			hospitalList = JsonUtils.fromJsonList(hospitalJSON, ClassGrad.class);
			showHospitalDialog();
		} else {
			ApiRequests.hospitalize(this, new ApiCallback() {
				@Override
				public void onSuccess(String content) {
					if(content==null||content.equals("-1")){
						return;
					}
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "hospitalize_json", content);
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "hospitalize_json_get_time",System.currentTimeMillis() + "");

					hospitalList = JsonUtils.fromJsonList(content, ClassGrad.class);
					showHospitalDialog();
				}
				@Override
				public void onFailure(Call call, Response response, Exception e) {
					if(e instanceof ConnectException){
						ToastUtil.showNetworkError(VacateFourActivity.this);
					}
					if(e instanceof SocketTimeoutException){
						ToastUtil.showTimeout(VacateFourActivity.this);
					}
				}
			});
		}
	}
	
	private void loadSymptomData() {
		String time = SharedPrefsUtil.getStringPref(this, "symptom_json_get_time", "");
		// Same one-day cache rule, using the symptom keys.
		if (!time.equals("") && (System.currentTimeMillis() - Long.valueOf(time)) / (1000 * 60* 60* 24) < 1) {// 大于一天，再次请求
			String symptomJSON = SharedPrefsUtil.getStringPref(this, "symptom_json", "");
			List<ClassGrad> symptomList = JsonUtils.fromJsonList(symptomJSON, ClassGrad.class);
			setSymptomText(symptomList);
		} else {
			ApiRequests.symptom(this, new ApiCallback() {
				@Override
				public void onSuccess(String content) {
					if(content==null||content.equals("-1")){
						return;
					}
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "symptom_json", content);
					SharedPrefsUtil.putStringPref(VacateFourActivity.this, "symptom_json_get_time",System.currentTimeMillis() + "");

					List<ClassGrad> symptomList = JsonUtils.fromJsonList(content, ClassGrad.class);
					setSymptomText(symptomList);
				}
				@Override
				public void onFailure(Call call, Response response, Exception e) {
					if(e instanceof ConnectException){
						ToastUtil.showNetworkError(VacateFourActivity.this);
					}
					if(e instanceof SocketTimeoutException){
						ToastUtil.showTimeout(VacateFourActivity.this);
					}
				}
			});
		}
	}
	private void setDiagnoseText(List<ClassGrad> list){
		// Only update mode needs this, to turn the stored code back into a name; code 99 shows the
		// stored typed text instead.
		if(isUpdate){
			if(!"99".equals(diagnoseCode)){
				for(ClassGrad grad : list){
					if(diagnoseCode.equals(grad.getCode())){
						diagnoseView.setText(grad.getName());
						diagnoseView.setTextColor(Color.rgb(66, 128, 255));
						break;
					}
				}
			}else{
				diagnoseView.setText(abensceInfo.getDgOther());
				diagnoseView.setTextColor(Color.rgb(66, 128, 255));
			}
		}
	}
	
	private void setSymptomText(List<ClassGrad> list){
		StringBuilder stringBuilder = new StringBuilder();
		// symptomCode is either a comma-separated list of codes or one typed text. With codes 3,7
		// matching the names Fever and Cough, the view reads Fever,Cough; codes with no match in
		// the list are skipped.
		String[] codes = symptomCode.split(",");
		// A single non-numeric entry is taken as typed text and flagged so the picker reopens on
		// its other entry.
		if(codes.length == 1 && !isNumeric(codes[0])){
			symptomView.setText(codes[0]);
			symptomView.setTextColor(Color.rgb(66, 128, 255));
			symptomIsOther = true;
		}else{
			for(int i = 0;i < codes.length;i++){
				for(ClassGrad grad: list){
					if(codes[i].equals(grad.getCode())){
						stringBuilder.append(grad.getName() + ",");
						break;
					}
				}
			}
			// If no code matched, the first raw entry is shown and treated as typed text.
			if(stringBuilder.toString().length() > 0){
				symptomView.setText(stringBuilder.toString().substring(0, stringBuilder.length() - 1));//去掉最后一个逗号
				symptomView.setTextColor(Color.rgb(66, 128, 255));
			}else{
				symptomView.setText(codes[0]);
				symptomView.setTextColor(Color.rgb(66, 128, 255));
				symptomIsOther = true;
			}
		}
	}

	private void submitVacate() {
		// Checks run in the order student, symptom, diagnosis, visit choice. Each failure
		// re-enables the button that onClick disabled, so the user can try again.
		if(student == null){
			ToastUtil.showToast(this, "请重新选择学生");
			submitButton.setClickable(true);return;
		}
		String idNumber = student.getIdNumber();
		// List id 0 marks a new record; in update mode the stored id tells the server which record
		// to change.
		String listId = isUpdate?abensceInfo.getListId():"0";
		// The ID number is passed through ParamSigner.unscrambleIdNumber only when it is non-empty.
		// Otherwise an empty string is sent.
		if(idNumber!=null&&idNumber.length()>0){
			idNumber = ParamSigner.unscrambleIdNumber(idNumber);
		}else{
			idNumber = "";
		}
		if(symptomCode.length()==0){
			ToastUtil.showToast(this, "请选择症状");
			submitButton.setClickable(true);
			return;
		}
		if(diagnoseCode.length()==0){
			ToastUtil.showToast(this, "请选择疾病");
			submitButton.setClickable(true);
			return;
		}
		if(selectedHospital==null){
			ToastUtil.showToast(this, "请选择就医情况");
			submitButton.setClickable(true);
			return;
		}
		// symptomCode is sent as stored, either codes joined by commas or the typed text.
		ApiRequests.saveAbsence(student.getSchoolId(), student.getClassId(), student.getSchoolCode(), student.getName(), student.getSex(),
				student.getBirthday(), idNumber, student.getStudentId(), listId, student.getGradeCode(), student.getClassName(), 
				startDate, endDate, daysOfLeave, reasonCode, symptomCode, //开始，结束，天，理由
				selectedHospital.getCode(), diagnoseCode, diagnoseOther, this, new ApiCallback() {
					@Override
					public void onSuccess(String content) {
						// The button is re-enabled on every reply, whatever the result.
						submitButton.setClickable(true);
						// The reply is parsed as an integer: 0 means the dates overlap an existing
						// leave, positive means success, and negative or no integer means failure.
						int result;
						try{
							result = Integer.parseInt(content);
						}catch(NumberFormatException e){
							result = -1;
						}
						if(result == 0){
							ToastUtil.showToast(VacateFourActivity.this, "请假时间重复");
						}else if(result >= 0){
							if(isUpdate){
								ToastUtil.showToast(VacateFourActivity.this, "请假信息修改成功");
								// CLEAR_TOP with SINGLE_TOP returns to the existing leave list and
								// removes the screens above it, rather than stacking a new one.
								startActivity(new Intent(VacateFourActivity.this, VacateListActivity.class)
										.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
							}else{
								ToastUtil.showToast(VacateFourActivity.this, "请假信息提交成功");
								startActivity(new Intent(VacateFourActivity.this, MainActivity.class));
							}
							// Only success closes this screen; on failure the entries stay for
							// another try.
							finish();
						}else{
							if(isUpdate){
								ToastUtil.showToast(VacateFourActivity.this, "请假信息修改失败");
							}else{
								ToastUtil.showToast(VacateFourActivity.this, "请假信息提交失败");
							}
						}
					}
					@Override
					public void onFailure(Call call, Response response, Exception e) {
						// The button is re-enabled first so that any failure allows a retry.
						submitButton.setClickable(true);
						if(e instanceof ConnectException){
							ToastUtil.showNetworkError(VacateFourActivity.this);
						}
						if(e instanceof SocketTimeoutException){
							ToastUtil.showTimeout(VacateFourActivity.this);
						}
					}
				});
	}

	/**
	 * This matches an optional + or - followed by digits; for example, 12 and -3 match, while 3a
	 * does not.
	 */
	public static boolean isNumeric(String str){
		Pattern pattern = Pattern.compile("^[-\\+]?[\\d]*$");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
	}
	
}
