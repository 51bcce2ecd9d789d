/*
 * Asks for an invitation code, looks it up on the server, and when a complete school record comes
 * back opens the student info page for a result. The constructor builds a dialog at 70% of screen
 * width and wires both buttons. getSchool sends the request and handles the reply in callbacks.
 * setData must be called before the lookup succeeds, because the student list is copied into the
 * intent only at that moment.
 */
package com.evsatix.healthmonitor.patriarch.view.dialog;

import android.app.Activity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.bean.ClassSchool;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.activity.student.InfoWriteFirstActivity;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView tv_cancel, tv_sure;
    private EditText et_pro;
    /**
     * Starts empty and only grows through setData; it is passed on to the next page unchanged.
     */
    private List<StudentInfo> students;

    public AlertDialog(final Activity context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.Theme);
        View view = LayoutInflater.from(this.context).inflate(
                R.layout.view_dialog_alert_select, null);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸,除状态栏
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(p);
        et_pro = (EditText) dialog.findViewById(R.id.et_pro);
        tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty, so no request is sent for
                // it.
                String invitation = et_pro.getText().toString().trim();
                if (TextUtils.isEmpty(invitation)) {
                    ToastUtil.showToast(context, "请输入邀请码");
                } else {
                    // The dialog stays open while the request runs and closes only after a valid
                    // school is found, so the user can correct a wrong code.
                    getSchool(invitation);

                }
            }
        });
        this.students = new ArrayList<>();

    }

    /**
     * Three cases all show the same wrong code message: a reply of "-1", an empty list, or a first
     * entry missing any of its six fields. Network failures get their own messages instead.
     */
    private void getSchool(final String invitation) {
        //传值
        ApiRequests.classSchool(invitation, context,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String success) {
                        if (success.equals("-1")) {
                            ToastUtil.showToast(context, "邀请码错误");
                        } else {
                            List<ClassSchool> classSchool = JsonUtils.fromJsonList(success, ClassSchool.class);
                            if (classSchool.size() == 0) {
                                ToastUtil.showToast(context, "邀请码错误");
                            } else {
                                // Only the first entry is used; any further entries are ignored.
                                ClassSchool school = classSchool.get(0);
                                if (TextUtils.isEmpty(school.getSchoolType()) || TextUtils.isEmpty(school.getSchoolId())
                                        || TextUtils.isEmpty(school.getSchoolCode()) || TextUtils.isEmpty(school.getGrade())
                                        || TextUtils.isEmpty(school.getClassId()) || TextUtils.isEmpty(school.getName())) {
                                    ToastUtil.showToast(context, "邀请码错误");
                                } else {
                                    // The cast of context to Activity below holds because the
                                    // constructor takes only an Activity.
                                    Intent intent = new Intent(context, InfoWriteFirstActivity.class);
                                    intent.putExtra("invitation", invitation);
                                    intent.putExtra("ClassSchool",school);
                                    // The ArrayList built in the constructor is serializable,
                                    // which lets the cast pass. The key strings must match
                                    // whatever reads these extras.
                                    intent.putExtra("List<StudentInfo>",(Serializable) students);
                                    ((Activity) context).startActivityForResult(intent, GlobalContants.ADD_STUDENT_REQUEST_CODE);
                                    // Dismissed only after the next page has been started, so the
                                    // code cannot be confirmed twice.
                                    dialog.dismiss();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call httpCall, Response httpRequest, Exception e) {
                        // Connection and timeout failures have their own messages; any other
                        // exception shows a general one.
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(context);
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(context);
                        } else {
                            ToastUtil.showToast(context, ResultCode.FAIL_MSG);
                        }

                    }
                });

    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Appends rather than replaces, so passing the same list twice sends every student twice.
     */
    public void setData(List<StudentInfo> data) {
        students.addAll(data);
    }
}
