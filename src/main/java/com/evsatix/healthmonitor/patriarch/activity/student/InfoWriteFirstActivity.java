/*
 * Runs the first step of adding a student: it reads a ClassSchool, an invitation code and a
 * student list from the launching intent, then loads the grade list for the school type to build a
 * header. Only after that load succeeds are the submit button and sex label made clickable, so the
 * form stays inactive on failure or an invalid code. The sex is picked in a bottom dialog that
 * writes its choice into the label, and sex holds the pending value. Submit validates the form and
 * starts InfoWriteSecondActivity for a result; when that result comes back OK, onActivityResult
 * passes OK back to the caller and closes this screen too.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.app.Dialog;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.ClassSchool;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

public class InfoWriteFirstActivity extends BaseActivity implements View.OnClickListener {


    /**
     * sexDialog is non-null only while a dialog built by showSexDialog is open; confirm and cancel
     * set it back to null.
     */
    private Dialog sexDialog;
    /**
     * sex holds the label text outside the dialog and the pending choice while the dialog is open.
     * It starts null, so submit rejects it until a choice is made.
     */
    private String sex;
    private TextView gradeText, sexText, submitButton;
    private EditText nameInput;

    /**
     * gradeName starts empty so the header and the extra for the next screen are defined even if
     * no grade code matches.
     */
    private String invitationCode, gradeName = "";
    private ClassSchool classSchool;


    /**
     * studentList comes from the launching intent and is passed on to the next screen unchanged.
     */
    private List<StudentInfo> studentList;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // ADD_STUDENT_REQUEST_CODE must match the request code used at startActivityForResult. When the
        // second step finishes with OK, this screen also returns OK and closes, so the caller gets the
        // result.
        if (requestCode == GlobalContants.ADD_STUDENT_REQUEST_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.infowrite_first_btn:

                // A missing ClassSchool and an empty required field both show the same
                // invitation-code toast, and break leaves the switch without launching.
                if (classSchool == null) {
                    ToastUtil.showToast(this, "邀请码错误");
                    break;
                }
                if (TextUtils.isEmpty(classSchool.getSchoolType()) || TextUtils.isEmpty(classSchool.getSchoolId()) || TextUtils.isEmpty(classSchool.getSchoolCode())
                        || TextUtils.isEmpty(classSchool.getGrade()) || TextUtils.isEmpty(classSchool.getClassId()) || TextUtils.isEmpty(classSchool.getName())) {
                    ToastUtil.showToast(this, "邀请码错误");
                    break;
                }
                // The name is trimmed first, so "  ab " becomes "ab" and a name made only of
                // spaces counts as empty.
                String name = nameInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, "请输入姓名");
                    break;
                }
                // Any apostrophe anywhere in the name rejects it.
                if (name.contains("'")) {
                    ToastUtil.showToast(this, "姓名中含有特殊字符");
                    break;
                }
                // sex is null before the dialog is first opened, empty after cancel, and the
                // placeholder if the label was never changed; all three cases are rejected.
                if (TextUtils.isEmpty(sex) || sex.equals("选择性别")) {
                    ToastUtil.showToast(this, "请选择性别");
                    break;
                }
                Intent intent = new Intent(InfoWriteFirstActivity.this, InfoWriteSecondActivity.class);
                intent.putExtra("ClassSchool", classSchool);
                intent.putExtra("invitation", invitationCode);
                intent.putExtra("name", name);
                intent.putExtra("gradeName", gradeName);
                // The label value maps to a code: "男" becomes "1", and any other accepted value
                // becomes "2".
                intent.putExtra("sex", sex.equals("男") ? "1" : "2");
                intent.putExtra("List<StudentInfo>", (Serializable) studentList);
                // Launched for a result with the same request code that onActivityResult checks.
                startActivityForResult(intent, GlobalContants.ADD_STUDENT_REQUEST_CODE);
                break;
            case R.id.infowrite_first_sex:
                showSexDialog();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_write_first);
        titleText.setText("信息填写");
        gradeText = (TextView) findViewById(R.id.infowrite_first_grade);
        sexText = (TextView) findViewById(R.id.infowrite_first_sex);
        nameInput = (EditText) findViewById(R.id.infowrite_first_name);
        submitButton = (TextView) findViewById(R.id.infowrite_first_btn);
        // The ClassSchool extra must be present because its fields are read at once to load the
        // header. Submit and the sex label get no click listener here; loadGradeHeader attaches
        // them.
        invitationCode = getIntent().getStringExtra("invitation");
        classSchool = (ClassSchool) getIntent().getSerializableExtra("ClassSchool");
        studentList = (List<StudentInfo>) getIntent().getSerializableExtra("List<StudentInfo>");
        loadGradeHeader(classSchool.getSchoolType(), classSchool.getGrade(), classSchool.getName());
    }

    private void showSexDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_sex_choose, null);
        final TextView male_Text = (TextView) view.findViewById(R.id.dialog_sex_male_tv);
        final ImageView male_icon = (ImageView) view.findViewById(R.id.dialog_sex_male_iv);
        final TextView female_Text = (TextView) view.findViewById(R.id.dialog_sex_female_tv);
        final ImageView female_icon = (ImageView) view.findViewById(R.id.dialog_sex_female_iv);
        TextView cancel = (TextView) view.findViewById(R.id.dialog_sex_cancel_tv);
        TextView confirm = (TextView) view.findViewById(R.id.dialog_sex_confirm_tv);
        // The first highlight follows the label. The placeholder or "男" selects male; anything
        // else selects female, including the empty label that cancel leaves behind.
        sex = sexText.getText().toString().trim();
        if (sex.equals("选择性别") || sex.equals("男")) {
            male_icon.setBackgroundResource(R.mipmap.sex_selected);
            male_Text.setTextColor(Color.rgb(66, 128, 255));
            female_icon.setBackgroundResource(R.mipmap.sex_unselected);
            female_Text.setTextColor(Color.rgb(51, 51, 51));
            sex = "男";
        } else {
            female_icon.setBackgroundResource(R.mipmap.sex_selected);
            female_Text.setTextColor(Color.rgb(66, 128, 255));
            male_icon.setBackgroundResource(R.mipmap.sex_unselected);
            male_Text.setTextColor(Color.rgb(51, 51, 51));
            sex = "女";
        }

        // Tapping an icon changes only the pending choice and the highlight; the label is updated
        // on confirm.
        male_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                male_icon.setBackgroundResource(R.mipmap.sex_selected);
                male_Text.setTextColor(Color.rgb(66, 128, 255));
                female_icon.setBackgroundResource(R.mipmap.sex_unselected);
                female_Text.setTextColor(Color.rgb(51, 51, 51));
                sex = "男";
            }
        });

        female_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                female_icon.setBackgroundResource(R.mipmap.sex_selected);
                female_Text.setTextColor(Color.rgb(66, 128, 255));
                male_icon.setBackgroundResource(R.mipmap.sex_unselected);
                male_Text.setTextColor(Color.rgb(51, 51, 51));
                sex = "女";
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears both the pending choice and the label, so a later submit shows the
                // select-sex toast.
                sex = "";
                sexText.setText(sex);
                sexDialog.dismiss();
                sexDialog = null;
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm writes the pending choice into the label in the highlight color.
                sexText.setTextColor(Color.rgb(66, 128, 255));
                sexText.setText(sex);
                sexDialog.dismiss();
                sexDialog = null;
            }
        });

        sexDialog = new Dialog(this, R.style.dialogStyle);
        sexDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sexDialog.setContentView(view);
        // Touching outside closes the dialog without running cancel or confirm. The label stays
        // unchanged, and sex goes back to it.
        sexDialog.setCanceledOnTouchOutside(true);
        sexDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                sex = sexText.getText().toString().trim();
            }
        });
        // The window attributes are set before show, so the dialog spans the full width at the
        // bottom with a height that fits its content.
        Window win = sexDialog.getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.BOTTOM;
        win.setAttributes(params);
        sexDialog.show();
    }


    private void loadGradeHeader(String schoolType, final String gradeCode, final String className) {
        ApiRequests.classGrad(schoolType, this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                // A body of exactly "-1" is treated as an invalid code. Returning here leaves
                // submit and the sex label without listeners, so the form cannot go on.
                if (result.equals("-1")) {
                    ToastUtil.showToast(InfoWriteFirstActivity.this, "邀请码错误");
                    gradeText.setText("邀请码错误");
                    return;
                }

                List<ClassGrad> lists = JsonUtils.fromJsonList(result, ClassGrad.class);
                // The first grade whose code matches is used. If none match, gradeName keeps its
                // previous value (empty at first), and that value also goes to the next screen.
                for (int i = 0; i < lists.size(); i++) {
                    if (lists.get(i).getCode().equals(gradeCode)) {
                        gradeName = lists.get(i).getName();
                        break;
                    }
                }
                // The header joins the grade name, the class name and the class suffix. With
                // gradeName "G1" and className "2", it reads "G12班".
                gradeText.setText(gradeName + className + "班");
                // The listeners are attached only here, after a successful grade load, so submit
                // always sees the final gradeName.
                submitButton.setOnClickListener(InfoWriteFirstActivity.this);
                sexText.setOnClickListener(InfoWriteFirstActivity.this);
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                // Connection and timeout errors have their own messages, any other failure a general
                // one. The form stays inactive.
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(InfoWriteFirstActivity.this);
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(InfoWriteFirstActivity.this);
                } else {
                    ToastUtil.showToast(InfoWriteFirstActivity.this, ResultCode.FAIL_MSG);
                }
            }
        });
    }
}
