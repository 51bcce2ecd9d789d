/*
 * Lets the user pick either one leave-request disease or several symptoms from a tag list, then
 * hands the chosen codes and names back to the launching activity. The list comes from a server
 * call, or from a JSON copy cached in shared preferences when that copy is less than a day old.
 * Either path sorts the entries, fills the adapter and preselects the codes passed in through the
 * "diagnose_code" extra. An entry with code "99" stands for free text: selecting it shows the
 * input field, and on submit the typed text replaces that entry's name after being checked against
 * the loaded codes.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ShakeAnimator;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.adapter.ClassGradAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.tag.FlowTagLayout;
import com.evsatix.healthmonitor.patriarch.tag.OnTagSelectListener;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VacateDiagnoseActivity extends BaseActivity {

    private TextView titleView;
    private FlowTagLayout tagLayout;
    private TextView submitButton;
    private EditText otherInput;

    private ClassGradAdapter adapter;

    /**
     * True gives single-choice disease mode, false gives multi-choice symptom mode; it is read
     * once from the intent and steers the listeners, the title, the loader and the messages.
     */
    private boolean isDiagnose;
    /**
     * Comma-separated codes chosen earlier, taken from the intent; used to decide whether the text
     * field starts visible and to preselect tags once the list is loaded.
     */
    private String diagnoseCode;
    /**
     * Set only in disease mode by the tag listener, so in symptom mode it stays null and the first
     * "99" check in submit never fires.
     */
    private String selectedCode;


    private List<ClassGrad> classGrads = new ArrayList<ClassGrad>();  // 请假疾病体征信息
    /**
     * Both builders are shared across submit attempts and are cleared at the start of each one, so
     * a rejected attempt leaves no leftovers.
     */
    private StringBuilder codeBuilder = new StringBuilder();
    private StringBuilder nameBuilder = new StringBuilder();
    /**
     * Passed to setResult, so the caller must compare against this same value.
     */
    private int resultCode = 4098;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacate_diagnose);

        titleView = (TextView) findViewById(R.id.title);
        tagLayout = (FlowTagLayout) findViewById(R.id.foodFlowTagLayout);
        submitButton = (TextView) findViewById(R.id.submit);
        otherInput = (EditText) findViewById(R.id.et);
        titleText.setText(R.string.title_vacate_diagnose);

        isDiagnose = getIntent().getBooleanExtra("is_diagnose", false);  // true为疾病，否则为体征信息
        diagnoseCode = getIntent().getStringExtra("diagnose_code");

        // A plain substring test: any preset string containing the characters 99, such as "3,99",
        // shows the field and refills it from the dg_other or sysptom_other extra.
        if (diagnoseCode.contains("99")) { // 99表示其他

            otherInput.setVisibility(View.VISIBLE);

            if (isDiagnose) {
                otherInput.setText(this.getIntent().getStringExtra("dg_other"));
            } else {
                otherInput.setText(this.getIntent().getStringExtra("sysptom_other"));
            }
        }


        adapter = new ClassGradAdapter<ClassGrad>(this);
        tagLayout.setAdapter(adapter);

        tagLayout.setOnTagSelectListener(new OnTagSelectListener() {
            @Override
            public void onTagsSelected(FlowTagLayout parent, List<Integer> positionList) {
                // Deselecting every tag hides the text field.
                if (positionList.size() == 0) {
                    otherInput.setVisibility(View.GONE);
                    return;
                }

                // In symptom mode each selected position sets the field's visibility in turn, so
                // the last position in positionList decides whether it ends up shown.
                for (int p : positionList) {
                    if (!isDiagnose) {
                        if ("99".equals(classGrads.get(p).getCode())) {
                            otherInput.setVisibility(View.VISIBLE);
                            otherInput.setHint("输入请假其他症状......");
                        } else {
                            otherInput.setVisibility(View.GONE);
                        }
                    } else {
                        // Disease mode is single-choice: it records the code of the first selected
                        // position, shakes the child view at that index and stops.
                        selectedCode = classGrads.get(p).getCode();
                        if ("99".equals(selectedCode)) {
                            otherInput.setVisibility(View.VISIBLE);
                        } else {
                            otherInput.setVisibility(View.GONE);
                        }
                        ShakeAnimator.getInstance().shake(parent.getChildAt(p), false);
                        break;
                    }
                }
            }
        });

        if (isDiagnose) {
            titleView.setText(R.string.label_vacate_diagnose);
            tagLayout.setTagCheckedMode(1);  // 单选
            loadDiagnoseData();
        } else {
            titleView.setText(R.string.label_vacate_symptom);
            tagLayout.setTagCheckedMode(2);  // 多选
            loadSymptomData();
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                List<Integer> selectedPositions = tagLayout.getSelectList();

                if (selectedPositions.size() > 0) {
                    String other = otherInput.getText().toString().trim();
                    // In disease mode, an empty text with code "99" selected stops the submit
                    // before anything is built.
                    if ("99".equals(selectedCode) && other.length() == 0) {
                        ToastUtil.showToast(VacateDiagnoseActivity.this, "请输入请假其他疾病");
                        return;
                    }

                    nameBuilder.setLength(0);
                    codeBuilder.setLength(0);

                    // For each selected position the name is the typed text for code "99" and the
                    // entry's own name otherwise, and each builder gets a trailing comma. For
                    // example, codes "2" and "99" with text "cough" give "2,99," and "<name of
                    // 2>,cough,".
                    for (int p : selectedPositions) {
                        if ("99".equals(((ClassGrad) adapter.getItem(p)).getCode())) {
                            if (other.length() == 0) {
                                ToastUtil.showToast(VacateDiagnoseActivity.this, "请输入请假其他症状");
                                return;
                            }
                            // Both modes append the typed text only after isInvalidInput accepts
                            // it; only the toast wording differs.
                            if (!isDiagnose) {
                                if (isInvalidInput(other)) {
                                    ToastUtil.showToast(VacateDiagnoseActivity.this, "其他症状输入不合理");
                                    return;
                                }
                                nameBuilder.append(other);
                            }
                            if (isDiagnose) {
                                if (isInvalidInput(other)) {
                                    ToastUtil.showToast(VacateDiagnoseActivity.this, "其他疾病输入不合理");
                                    return;
                                }
                                nameBuilder.append(other);
                            }
                        } else {
                            nameBuilder.append(((ClassGrad) adapter.getItem(p)).getName());
                        }
                        nameBuilder.append(",");
                        codeBuilder.append(((ClassGrad) adapter.getItem(p)).getCode());
                        codeBuilder.append(",");
                    }

                    Intent intent = getIntent();
                    // The non-empty selection means each builder holds at least one comma, so
                    // length - 1 never drops below zero.
                    intent.putExtra("diagnose_code", codeBuilder.toString().substring(0, codeBuilder.toString().length() - 1));  // 去掉末尾的逗号
                    intent.putExtra("diagnose_name", nameBuilder.toString().substring(0, nameBuilder.toString().length() - 1));  // 去掉末尾的逗号

                   // The free text is returned only while the field is showing; otherwise an empty
                   // string is sent.
                   if (otherInput.getVisibility() == View.VISIBLE) {
                        intent.putExtra("diagnose_other", otherInput.getText().toString().trim());
                    } else {
                        intent.putExtra("diagnose_other", "");
                    }
                    // The extras are written onto the same intent that started this activity, and
                    // that intent is returned as the result.
                    setResult(resultCode, intent);
                    finish();
                } else {
                    if (isDiagnose) {
                        ToastUtil.showToast(VacateDiagnoseActivity.this, "请选择请假疾病");
                    } else {
                        ToastUtil.showToast(VacateDiagnoseActivity.this, "请选择症状");
                    }
                }
            }
        });
    }


    /**
     * Loads the disease list into the adapter, refreshing the cache first when needed.
     */
    private void loadDiagnoseData() {

        String time = SharedPrefsUtil.getStringPref(this, "diagnose_json_get_time", "");
        // The stored time is a millisecond string, and integer division by the milliseconds in a
        // day gives whole days. For example, 90,000,000 ms elapsed gives 1, so the list is fetched
        // again; 80,000,000 ms gives 0, so the cache is used.
        if (time.equals("") || (System.currentTimeMillis() - Long.valueOf(time)) / 86400000L >= 1) {  // 超过一天

            ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    // A null or "-1" reply leaves the list empty and keeps both the old cache and
                    // its timestamp.
                    if (data == null || data.equals("-1")) {
                        return;
                    }

                    SharedPrefsUtil.putStringPref(VacateDiagnoseActivity.this, "diagnose_json", data);
                    SharedPrefsUtil.putStringPref(VacateDiagnoseActivity.this, "diagnose_json_get_time", "" + System.currentTimeMillis());

                    // The listeners index classGrads by tag position, so the same sorted list that
                    // fills the adapter is kept here.
                    classGrads = JsonUtils.fromJsonList(data, ClassGrad.class);

                    Collections.sort(classGrads);
                    adapter.addItems(classGrads);

                    // setCodes receives the preset codes for preselecting tags; the length check
                    // skips it when splitting yields no pieces, as it does for ",".
                    String[] codes = diagnoseCode.split(",");
                    if (codes.length > 0) {
                        adapter.setCodes(codes);
                    }
                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    // Only connection and timeout failures show a toast; any other failure leaves
                    // the screen silently empty.
                    if (e instanceof ConnectException) {
                        ToastUtil.showNetworkError(VacateDiagnoseActivity.this);
                    }
                    if (e instanceof SocketTimeoutException) {
                        ToastUtil.showTimeout(VacateDiagnoseActivity.this);
                    }
                }
            });
        } else {

            // The cached copy is less than a day old, so it is parsed and shown the same way as a
            // fresh reply.
            String data = SharedPrefsUtil.getStringPref(this, "diagnose_json", "");
            classGrads = JsonUtils.fromJsonList(data, ClassGrad.class);
            Collections.sort(classGrads);
            adapter.addItems(classGrads);

            String[] codes = diagnoseCode.split(",");
            if (codes.length > 0) {
                adapter.setCodes(codes);
            }
        }
    }

    /**
     * Same flow as loadDiagnoseData, using the symptom request and the symptom_json keys.
     */
    private void loadSymptomData() {
        String time = SharedPrefsUtil.getStringPref(this, "symptom_json_get_time", "");
        if (time.equals("") || (System.currentTimeMillis() - Long.valueOf(time)) / 86400000L >= 1) {  //同步症状
            ApiRequests.symptom(this, new ApiClient.ApiCallback() {
                @Override
                public void onSuccess(String data) {
                    if (data == null || data.equals("-1")) {
                        return;
                    }

                    SharedPrefsUtil.putStringPref(VacateDiagnoseActivity.this, "symptom_json", data);
                    SharedPrefsUtil.putStringPref(VacateDiagnoseActivity.this, "symptom_json_get_time", "" + System.currentTimeMillis());


                    classGrads = JsonUtils.fromJsonList(data, ClassGrad.class);
                    Collections.sort(classGrads);
                    adapter.addItems(classGrads);

                    String[] codes = diagnoseCode.split(",");
                    if (codes.length > 0) {
                        adapter.setCodes(codes);
                    }

                }

                @Override
                public void onFailure(Call call, Response response, Exception e) {
                    if (e instanceof ConnectException) {
                        ToastUtil.showNetworkError(VacateDiagnoseActivity.this);
                    }
                    if (e instanceof SocketTimeoutException) {
                        ToastUtil.showTimeout(VacateDiagnoseActivity.this);
                    }
                }
            });
        }
        else {

            String data = SharedPrefsUtil.getStringPref(this, "symptom_json", "");
            classGrads = JsonUtils.fromJsonList(data, ClassGrad.class);
            Collections.sort(classGrads);
            adapter.addItems(classGrads);

            String[] codes = diagnoseCode.split(",");
            if (codes.length > 0) {
                adapter.setCodes(codes);
            }
        }
    }

    /*
       判断请假疾病或症状输入是否合理
       return true表示不合理
     */
    private boolean isInvalidInput(String diagnoseOrsymptom) {
        // Empty or null text counts as unreasonable.
        if (TextUtils.isEmpty(diagnoseOrsymptom)) {
            return true;
        }
        // The text is split on commas, and it is rejected if any piece exactly equals a code in
        // the loaded list. For example, "2" is rejected when code "2" exists, while "fever"
        // passes.
        String[] parts = diagnoseOrsymptom.split(",");
        for (int j = 0; j < parts.length; j++) {
            for (int i = 0; i < classGrads.size(); i++) {
                if (classGrads.get(i).getCode().equals(parts[j])) {
                    return true;
                }
            }
        }
        return false;
    }
}
