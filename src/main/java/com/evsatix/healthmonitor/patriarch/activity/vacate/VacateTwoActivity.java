/*
 * Drives the second step of a leave request: choosing a start date, a duration in half-day steps
 * and a leave type, then either handing off or submitting. For type code "2" the next button
 * passes the collected values to VacateFourActivity. For other types it opens VacateThreeActivity
 * for a reason text, whose reply shows the reason box and hides the next button. Submission
 * recomputes the end date, adding extra days for the weeks the leave spans, and posts everything
 * through ApiRequests.saveAbsence. When started with "update_vacate" and an absence record, the
 * screen is prefilled from that record, and the fields startDate, leaveDays and reasonCode are
 * shared by the click handlers, computeEndDate and submitLeave.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ShakeAnimator;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.activity.MainActivity;
import com.evsatix.healthmonitor.patriarch.adapter.VacateDurationAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.GradeMenuAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DatePickerDialog;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DateUtil;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VacateTwoActivity extends BaseActivity implements View.OnClickListener {

    private TextView startDateView, daysView, submitView, minusView, plusView;
    private EditText reasonInput;
    private LinearLayout reasonLayout;
    private Button submitButton;
    private GridView dayGrid, gradeGrid;
    private VacateDurationAdapter dayAdapter;
    private GradeMenuAdapter gradeAdapter;

    /**
     * Holds the leave types shown in the type grid; each load replaces it, and it is narrowed to
     * one entry once a type is fixed.
     */
    private List<ClassGrad> reasonList = new ArrayList<>();
    /**
     * The type last tapped, or the record's type in edit mode; onActivityResult keeps only this
     * type in the grid.
     */
    private ClassGrad selectedReason;
    private StudentInfo student;
    private Dialog datePickerDialog;
    /**
     * Dates are yyyy-MM-dd strings. reasonCode is the chosen leave type's code, and the value "2"
     * routes the next button to VacateFourActivity instead of VacateThreeActivity.
     */
    private String startDate, endDate, reasonCode;
    /**
     * Counted in days with half-day precision; 0 means not chosen yet and blocks both the next and
     * submit paths. Once set, the minus and plus buttons keep it between 0.5 and 30.
     */
    private double leaveDays;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Request code for VacateThreeActivity; onActivityResult uses it to tell that reply apart from
     * others.
     */
    private int requestCode = 4097;

    /**
     * Present only when editing an existing leave; submitLeave reads its list id in edit mode.
     */
    private AbensceInfo absenceInfo;        //请假信息
    //更新假条
    private boolean updateMode;

    //接收第三步回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the request code and a non-null intent are checked, so a back press, which returns
        // no data, leaves the screen unchanged.
        if (this.requestCode == requestCode && data != null) {
            reasonInput.setText(data.getStringExtra("leave_reason"));
            // Revealing the reason box and hiding the next button moves the screen into its submit
            // stage.
            reasonLayout.setVisibility(View.VISIBLE);
            submitView.setVisibility(View.GONE);
            // The type grid is narrowed to the type chosen before leaving, so position 0 is that
            // type and it can no longer be switched.
            reasonList.clear();
            reasonList.add(selectedReason);
            gradeAdapter.setItems(reasonList);
            gradeAdapter.setSelectedPosition(0);
            gradeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vacate_two_layout);

        startDateView = (TextView) findViewById(R.id.tv_select_time);
        dayGrid = (GridView) findViewById(R.id.gv_duration);
        gradeGrid = (GridView) findViewById(R.id.gv_menu_grade);
        submitView = (TextView) findViewById(R.id.tv_next);
        reasonInput = (EditText) findViewById(R.id.et_reason);
        submitButton = (Button) findViewById(R.id.bt_apply_for_leave);
        reasonLayout = (LinearLayout) findViewById(R.id.ll_reason);
        daysView = (TextView) findViewById(R.id.tv_days);
        minusView = (TextView) findViewById(R.id.iv_minus);
        plusView = (TextView) findViewById(R.id.iv_plus);

        // The student comes from VacateOneActivity; in edit mode the launching intent also carries
        // the existing absence record and the update flag.
        student = (StudentInfo) getIntent().getSerializableExtra("stu_vacate");
        absenceInfo = (AbensceInfo) getIntent().getSerializableExtra("abensce_info");
        updateMode = getIntent().getBooleanExtra("update_vacate", false);

        titleText.setText(R.string.title_apply_for_leave);
        //设置请假天数默认值
        daysView.setText("0天");

        dayAdapter = new VacateDurationAdapter(this);
        dayGrid.setAdapter(dayAdapter);

        gradeAdapter = new GradeMenuAdapter(this);
        gradeGrid.setAdapter(gradeAdapter);

        // Prefilling happens only when both the flag and the record are present.
        if (updateMode && absenceInfo != null) {
            startDate = absenceInfo.getBeginDate();
            endDate = absenceInfo.getEndDate();
            // The stored day count is a string, parsed here so the half-day arithmetic and grid
            // mapping below can use it.
            leaveDays = Double.valueOf(absenceInfo.getAbsenceDays());
            reasonCode = absenceInfo.getReason();

            startDateView.setText(startDate);
            startDateView.setTextColor(Color.rgb(66, 128, 255));

            daysView.setText(leaveDays + "天");

            reasonInput.setText(absenceInfo.getSymptom());
            titleText.setText("修改请假");
            submitButton.setText("修改请假");

            // Only 0.5, 1, 2, 3 and 4 days match a grid cell (positions 0 to 4); any other count
            // appears in the text only, with no cell preset.
            if (0.5 == leaveDays) {
                dayAdapter.setSelection(0, true);
            } else if (1 == leaveDays) {
                dayAdapter.setSelection(1, true);
            } else if (2 == leaveDays) {
                dayAdapter.setSelection(2, true);
            } else if (3 == leaveDays) {
                dayAdapter.setSelection(3, true);
            } else if (4 == leaveDays) {
                dayAdapter.setSelection(4, true);
            }
        }

        // Order matters: refreshReasonList reads the reasonCode set above, and showDatePicker takes
        // its default from the start date text set above.
        loadReasonList();
        showDatePicker(startDateView);

        submitView.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        startDateView.setOnClickListener(this);
        //天数加减
        minusView.setOnClickListener(this);
        plusView.setOnClickListener(this);

        //天数选择
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cell 0 stands for half a day and every other cell for its position in days, e.g.
                // position 3 sets 3.0 and shows "3.0天".
                if (position == 0) {
                    leaveDays = 0.5;
                } else {
                    leaveDays = position;
                }
                daysView.setText(leaveDays + "天");
                dayAdapter.setSelection(position, false);
            }
        });

        //假条类型选择
        gradeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a type sets reasonCode, which decides where the next button leads and is
                // sent with the save.
                selectedReason = reasonList.get(position);
                reasonCode = selectedReason.getCode();
                gradeAdapter.setSelectedPosition(position);
                final View icon = view.findViewById(R.id.iv_check);
                ShakeAnimator.getInstance().shake(icon, false);
            }
        });
    }

    /**
     * Handles every click target registered in onCreate, dispatching by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //请假类型 下一步
            case R.id.tv_next:
                // The next button checks type, date, day count and date format in that order and
                // stops at the first failure. It computes the end date before handing off so
                // VacateFourActivity receives it.
                if (reasonCode == null || reasonCode.length() == 0) {
                    ToastUtil.showToast(this, "请选择请假原因");
                    return;
                }

                if (startDate == null || startDate.length() == 0) {
                    ToastUtil.showToast(this, "请选择请假日期");
                    return;
                }

                if (leaveDays == 0) {
                    ToastUtil.showToast(this, "请选择请假天数");
                    return;
                }
                // A -1 from getWeekdayOfDate is treated as an unparsable start date;
                // computeEndDate depends on this weekday value.
                if (DateUtil2.getWeekdayOfDate(startDate) == -1) {
                    ToastUtil.showToast(this, "请假日期格式不正确");
                    submitButton.setClickable(true);
                    return;
                }
                computeEndDate();
                if (endDate == null) {
                    ToastUtil.showToast(this, "获取请假结束日期失败");
                    submitButton.setClickable(true);
                    return;
                }
                // Type "2" skips the reason text step and passes all collected values, plus the
                // record and flag in edit mode, to VacateFourActivity.
                if (("2").equals(reasonCode)) {
                    Intent intent = new Intent(this, VacateFourActivity.class);
                    intent.putExtra("stu_vacate", student);
                    intent.putExtra("start_date", startDate);
                    intent.putExtra("end_date", endDate);
                    intent.putExtra("days_of_leave", String.valueOf(leaveDays));
                    intent.putExtra("reason_code", reasonCode);
                    if (updateMode) {
                        intent.putExtra("abensce_info", absenceInfo);
                        intent.putExtra("update_vacate", updateMode);
                    }
                    startActivity(intent);
                } else {
                    // Other types collect the reason text first; the reply arrives in
                    // onActivityResult.
                    Intent intent = new Intent(this, VacateThreeActivity.class);
                    startActivityForResult(intent, requestCode);
                }
                break;
            //提交假条
            case R.id.bt_apply_for_leave:
                //禁止再次点击-防止用户快速多次点击提交按钮
                submitButton.setClickable(false);
                // submitLeave turns clicking back on at each early return, and both of its
                // callbacks do the same once the request ends.
                submitLeave();
                break;
            //开始日期
            case R.id.tv_select_time:
                // The dialog is built once in onCreate, so its limits and default stay as computed
                // then.
                if (datePickerDialog != null) {
                    datePickerDialog.show();
                }
                break;

            //天数减
            case R.id.iv_minus:
                // Steps down by half a day but never below 0.5, e.g. 1.0 becomes 0.5 and a further
                // press does nothing.
                if (leaveDays > 0.5) {
                    leaveDays -= 0.5;
                    daysView.setText(leaveDays + "天");
                    updateDaySelection();
                }
                break;
            //天数加
            case R.id.iv_plus:
                // Allows 29.5 to step up to 30.0, and at 30 a press only shows the limit message.
                // From the initial 0 the first press gives 0.5.
                if (leaveDays < 30) {
                    leaveDays += 0.5;
                    daysView.setText(leaveDays + "天");
                    updateDaySelection();
                } else {
                    ToastUtil.showToast(this, "最多请假30天");
                }
                break;

            default:
                break;
        }
    }

    //更新天数选择
    private void updateDaySelection() {
        // Keeps the grid in step with the plus and minus buttons: a count with a matching cell
        // selects it, e.g. 2.0 selects position 2, while 1.5 or 5.0 pass -1 so no cell is
        // selected.
        if (0.5 == leaveDays) {
            dayAdapter.setSelection(0, false);
        } else if (1 == leaveDays) {
            dayAdapter.setSelection(1, false);
        } else if (2 == leaveDays) {
            dayAdapter.setSelection(2, false);
        } else if (3 == leaveDays) {
            dayAdapter.setSelection(3, false);
        } else if (4 == leaveDays) {
            dayAdapter.setSelection(4, false);
        } else {
            dayAdapter.setSelection(-1, false);
        }
    }

    //提交假条
    private void submitLeave() {
        // These values stay null unless a student is present, and are then filled from that
        // student.
        String idNumber = null;
        // The day count is captured as text before the checks, e.g. 1.5 is sent as "1.5".
        final String days = String.valueOf(this.leaveDays);
        String schoolId = null;
        String classId = null;
        String schoolCode = null;
        String name = null;
        String sex = null;
        String birthday = null;
        String studentId = null;
        String gradeCode = null;
        String className = null;
        String listId = null;

        if (student == null) {
            ToastUtil.showToast(this, "请重新选择学生");
            submitButton.setClickable(true);
            return;
        } else {
            idNumber = this.student.getIdNumber();
            // A new leave is sent with list id "0", while an edit sends the existing record's list
            // id.
            if (updateMode) {
                listId = this.absenceInfo.getListId();
            } else {
                listId = "0";
            }

            schoolId = this.student.getSchoolId();
            classId = this.student.getClassId();
            schoolCode = this.student.getSchoolCode();
            name = this.student.getName();
            sex = this.student.getSex();
            birthday = this.student.getBirthday();

            // Only idNumber is replaced with "" when null; the other student values are passed as
            // returned.
            if (idNumber == null) {
                idNumber = "";
            }

            studentId = this.student.getStudentId();

            gradeCode = this.student.getGradeCode();
            className = this.student.getClassName();

            // The date, day count and format checks from the next button are repeated so
            // submission does not rely on that earlier pass.
            if (startDate == null || startDate.length() == 0) {
                ToastUtil.showToast(this, "请选择请假日期");
                submitButton.setClickable(true);
                return;
            }

            if (leaveDays == 0) {
                ToastUtil.showToast(this, "请选择请假天数");
                submitButton.setClickable(true);
                return;
            }
            if (DateUtil2.getWeekdayOfDate(startDate) == -1) {
                ToastUtil.showToast(this, "请假日期格式不正确");
                submitButton.setClickable(true);
                return;
            }
            // The end date is recomputed from the current start date and day count rather than
            // reused, since either may have changed after the next button ran.
            computeEndDate();
            if (endDate == null) {
                ToastUtil.showToast(this, "获取请假结束日期失败");
                submitButton.setClickable(true);
                return;
            }

            // The text comes from the reason box, filled by VacateThreeActivity's reply or by the
            // stored record in edit mode.
            String symptom = reasonInput.getText().toString();
            if (symptom.length() == 0) {
                ToastUtil.showToast(this, "请输入请假缘由");
                submitButton.setClickable(true);
                return;
            }
            // The three empty strings fill trailing parameters of saveAbsence that this screen
            // does not collect.
            ApiRequests.saveAbsence(schoolId, classId, schoolCode, name, sex, birthday, idNumber,
                    studentId, listId, gradeCode, className, startDate,
                    endDate, days, reasonCode, symptom, "", "", "", this,
                    new ApiClient.ApiCallback() {
                        @Override
                        public void onSuccess(String result) {
                            //恢复点击
                            submitButton.setClickable(true);
                            // 0 means the period overlaps an existing leave, positive means saved,
                            // negative or no integer means failure.
                            int code;
                            try {
                                // A reply of "5" counts as saved and "0" as a clash, while "abc"
                                // falls back to -1 and is shown as a failure.
                                code = Integer.parseInt(result);
                            } catch (NumberFormatException e) {
                                code = -1;
                            }
                            if (code == 0) {
                                ToastUtil.showToast(VacateTwoActivity.this, "请假时间重复");
                            } else if (code > 0) {
                                if (updateMode) {
                                    ToastUtil.showToast(VacateTwoActivity.this, "请假信息修改成功");
                                    // CLEAR_TOP with SINGLE_TOP brings back an existing list
                                    // screen in the task and closes the screens above it, instead
                                    // of stacking a new one.
                                    startActivity(new Intent(VacateTwoActivity.this,
                                            VacateListActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
                                } else {
                                    ToastUtil.showToast(VacateTwoActivity.this, "请假信息提交成功");
                                    startActivity(new Intent(VacateTwoActivity.this,
                                            MainActivity.class));
                                }
                                // The screen closes only on success, so after a clash or failure
                                // the form stays filled in for another try.
                                finish();
                            } else {
                                if (updateMode) {
                                    ToastUtil.showToast(VacateTwoActivity.this, "请假信息修改失败");
                                } else {
                                    ToastUtil.showToast(VacateTwoActivity.this, "请假信息提交失败");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call httpCall, Response response, Exception error) {
                            submitButton.setClickable(true);
                            // Only connection and timeout errors show a message; other failures
                            // just re-enable the button.
                            if (error instanceof ConnectException) {
                                ToastUtil.showNetworkError(VacateTwoActivity.this);
                            }
                            if (error instanceof SocketTimeoutException) {
                                ToastUtil.showTimeout(VacateTwoActivity.this);
                            }
                        }
                    });
        }
    }

    //更新结束时间
    private void computeEndDate() {
        // The start's weekday as an integer; callers have already rejected -1, and the values 0
        // and 1 get special handling below.
        int start = DateUtil2.getWeekdayOfDate(startDate);
        // 由于包含周末 ，周末不上班
        // 机动值，用于辅助
        int count = 0;

        // 剩余日期
        int remain = (int) (leaveDays + 0.5) % 5;
        // 整周的话
        if (remain == 0) {
            // With whole weeks, the day count rounded to a whole day is a multiple of 5, and 2
            // days are added per 5. E.g. 5 days from start 3: (int)5.5 / 5 = 1, count 2, end
            // offset (int)(2 + 5.5) - 1 = 6.
            count = (int) ((leaveDays + 0.5) / 5);
            count *= 2;
            // A start of 1 drops both added days and a start of 0 drops one, e.g. 5 days from
            // start 1 gives count 0 and offset 4.
            if (start == 1) {
                count -= 2;
            } else if (start == 0) {
                count--;
            }
        } else {
            // 如果跨周 ，算上周末
            if (remain + start > 6) {
                // When the leftover days pushed past 6 from the start value, two days are added
                // for the week boundary. E.g. 3 days from start 5: remain (int)3.5 % 5 = 3, and 3
                // + 5 = 8 > 6, so count is 2 and the offset is (int)(2 + 3.5) - 1 = 4.
                count += 2;
            } else if (start == 0) {
                count++;
            }
            // Full weeks inside a longer leave add 2 each, e.g. 7 days gives (int)7.5 / 5 = 1 and
            // 2 more.
            count += (int) ((leaveDays + 0.5) / 5) * 2;
        }
        // Half days round up, since (int)(count + leaveDays + 0.5) turns 0.5 into 1 and 1.5 into
        // 2. Subtracting 1 makes the start date the first day, so 1 day from start 3 ends on the
        // start date itself.
        endDate = DateUtil2.addDays(startDate, (int) (count + leaveDays + 0.5) - 1);
    }

    //加载假条类型
    private void loadReasonList() {
        // The reason list JSON and its fetch time in milliseconds are cached in shared
        // preferences, and an empty time means nothing is cached yet.
        String  time = SharedPrefsUtil.getStringPref(this, "leaveReason_json_get_time", "");
        // Integer division by the milliseconds in a day means the cache is used while under 24
        // hours old, e.g. 23 hours gives 0 and reuses it, 25 hours gives 1 and refetches.
        if(!time.equals("") && (System.currentTimeMillis() - Long.valueOf(time))/(1000*60*60*24) < 1){
            String jsonStr = SharedPrefsUtil.getStringPref(VacateTwoActivity.this,
                    "leaveReason_json", "");
            reasonList = JsonUtils.fromJsonList(jsonStr, ClassGrad.class);
            refreshReasonList();
        }else{
            ApiRequests.leaveReason(this,
                    new ApiClient.ApiCallback() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onSuccess(String result) {
                            // A null or "-1" reply leaves the cache and the grid as they were.
                            if (result == null || result.equals("-1")) {
                                return;
                            }
                            SharedPrefsUtil.putStringPref(
                                    VacateTwoActivity.this, "leaveReason_json",
                                    result);
                            // The time is written with the JSON so a load within the next day
                            // reads this copy.
                            SharedPrefsUtil.putStringPref(VacateTwoActivity.this,"leaveReason_json_get_time",System.currentTimeMillis() + "");
                            reasonList = JsonUtils.fromJsonList(result,
                                    ClassGrad.class);
                            refreshReasonList();
                        }

                        @Override
                        public void onFailure(Call httpCall, Response response, Exception error) {
                            //假条类型获取失败-错误处理
                            if (error instanceof ConnectException) {
                                ToastUtil.showNetworkError(VacateTwoActivity.this);
                            }
                            if (error instanceof SocketTimeoutException) {
                                ToastUtil.showTimeout(VacateTwoActivity.this);
                            }

                        }
                    });

        }
    }

    //刷新请假原因顺序
    private void refreshReasonList() {
        // 请假类型-排序
        if (updateMode) {//更新假条
            // 从新获取的列表中找到原请假类型
            for (ClassGrad classGrad : reasonList) {
                // Matching is by code against the freshly loaded list, so selectedReason holds an
                // object from that list.
                if (reasonCode.equals(classGrad.getCode())) {
                    selectedReason = classGrad;
                    break;
                }
            }
            // In edit mode the matched type becomes the only entry, so it cannot be changed. Code
            // "1" also reveals the reason box and hides the next button, as the step three reply
            // would.
            reasonList.clear();
            reasonList.add(selectedReason);
            gradeAdapter.setSelectedPosition(0);
            if ("1".equals(reasonCode)) {
                reasonLayout.setVisibility(View.VISIBLE);
                submitView.setVisibility(View.GONE);
            }
        } else if (reasonList.size() > 1) {//普通新增假条
            // For a new request whose first type has code "1", the list is rebuilt as the second
            // type followed by the first, and only those two entries are kept.
            ClassGrad first = reasonList.get(0);
            ClassGrad second = reasonList.get(1);
            if ("1".equals(first.getCode())) {
                reasonList.clear();
                reasonList.add(second);
                reasonList.add(first);
            }
        }
        // The adapter gets the list in every case, including when no reordering happened.
        gradeAdapter.setItems(reasonList);
        gradeAdapter.notifyDataSetChanged();
    }

    //显示日期选择
    private void showDatePicker(final TextView textView) {
        //获取默认值
        String defaultSelectTime = textView.getText().toString();
        List<Integer> selectDate;
        // The view's text is the default only when it holds a date rather than empty text or the
        // placeholder "选择时间". Text that fails to parse falls back to today.
        if (!TextUtils.isEmpty(defaultSelectTime) && !defaultSelectTime.equals("选择时间")) {
            try {
                selectDate = DateUtil.getDateForString(defaultSelectTime);
            } catch (Exception e) {
                selectDate = DateUtil.getDateForString(dateFormat.format(new Date()));
            }
        } else {//默认值为当前时间
            selectDate = DateUtil.getDateForString(dateFormat.format(new Date()));

        }
        //最小时间值
        List<Integer> minDate = DateUtil.getDateForString(dateFormat.format(new Date()));
        //最大时间值
        List<Integer> maxDate = DateUtil.getDateForString(addMonths(new Date(), 1));
        //当为八月时，最大日期设为31日
        if (maxDate.get(1) == 8) {
            maxDate.set(1, 8);
            maxDate.set(2, 31);
        }

        DatePickerDialog.OnDateSelectedListener listener = new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] date) {
                // date 返回的是年月日的数组  date[0]->year  date[1]->month  date[2]->day
                String value = date[0] + "-"
                        + (date[1] > 9 ? date[1] : "0" + date[1])
                        + "-"
                        + (date[2] > 9 ? date[2] : "0" + date[2]);
                // Month and day are zero-padded, e.g. month 3 and day 12 give "-03-12", so the
                // text stays yyyy-MM-dd for getWeekdayOfDate and the string comparison below.
                textView.setText(value);
                textView.setTextColor(Color.rgb(66, 128, 255));
                // Only startDate changes here; the end date is computed from it when the next or
                // submit button is pressed.
                startDate = value;
            }

            @Override
            public void onCancel() {
            }
        };
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        // The maximum is one month from today via addMonths. The select setters receive each part
        // minus one, while the min and max setters receive the parts unchanged.
        builder.setOnDateSelectedListener(listener)
                .setMaxYear(maxDate.get(0))
                .setMaxMonth(maxDate.get(1))
                .setMaxDay(maxDate.get(2))
                .setSelectYear(selectDate.get(0) - 1)
                .setSelectMonth(selectDate.get(1) - 1)
                .setSelectDay(selectDate.get(2) - 1);
        // In edit mode an existing start date on or before today becomes the minimum, so that date
        // stays selectable. The string comparison works because both sides are zero-padded
        // yyyy-MM-dd.
        if (updateMode) {//更新假条时，若开始日期不晚于当前日期，则以开始日期为最小值
            //判断请假开始日期是否小于等于系统当前日期
            if (!TextUtils.isEmpty(defaultSelectTime)
                    && !defaultSelectTime.equals("选择时间")
                    && defaultSelectTime.compareTo(dateFormat.format(new Date())) <= 0) {
                Logger.log("" + (selectDate.get(0) - 1));
                builder.setMinYear(selectDate.get(0)).setMinMonth(selectDate.get(1)).setMinDay(selectDate.get(2));
            } else {
                builder.setMinYear(minDate.get(0)).setMinMonth(minDate.get(1)).setMinDay(minDate.get(2));
            }
        } else {//新建请假条，选择时间不能小于当前系统时间
            builder.setMinYear(minDate.get(0)).setMinMonth(minDate.get(1))
                    .setMinDay(minDate.get(2));
        }
        // Kept for the start date view's click handler, which shows it.
        datePickerDialog = builder.create();
    }

    /**
     * 返回给定日期加上若干个月后的日期字符串（yyyy-MM-dd）
     *
     * @param date
     * @param months
     * @return
     */
    public static String addMonths(Date date, int months) {
        // A formatter is created per call because this static helper cannot use the instance
        // field.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.add clamps the day to the target month's length, so day 31 moved into a 30-day
        // month becomes day 30.
        cal.add(Calendar.MONTH, months);
        return dateFormat.format(cal.getTime());
    }
}
