/*
 * Shows a parent the leave records of their students: a horizontal student strip, a paged
 * pull-to-refresh list of records, and a popup calendar for choosing a month, a year or a single
 * day. Startup runs three reference-data loads in a chain: leave reasons, then diagnoses, then
 * symptoms. Each is read from SharedPreferences when it was fetched less than a day ago. The last
 * step gives the three lists to the list adapter and queries the first student's records. Every
 * query goes through the startDate, endDate, pageIndex and pageSize fields, which loadAbsences
 * sets and loadStudentAbsences reads. Editing opens a second screen for a result, and deleting
 * re-queries after a confirm dialog.
 */
package com.evsatix.healthmonitor.patriarch.activity.vacate;

import android.app.Dialog;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okgo.OkGo;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.DensityUtil;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.adapter.StuRecycleAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.AbsenceAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.CalendarAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.WeekHeaderAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.view.dialog.StuDeleteDialog;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VacateListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The year and month that seed the calendar each time the popup opens. onCreate sets them from
     * today; the popup's dismiss handler and the month and year buttons set them from the
     * calendar.
     */
    private String yearValue;
    private String monthValue;

    private ImageView yearPrevButton;
    private ImageView yearNextButton;
    private ImageView monthPrevButton;
    private ImageView monthNextButton;
    private TextView yearText;
    private TextView monthText;

    private LinearLayout dateBarLayout;
    private LinearLayout monthSelectLayout;
    /**
     * Non-null only while the calendar popup is open. loadAbsences and the query callback check it
     * before touching the calendar's arrow buttons or its adapter.
     */
    private PopupWindow popupWindow;
    private TextView recentDaysButton;
    private TextView recentWeekButton;
    private TextView dateTitleText;
    private View maskView;

    /**
     * Created at the end of initListViews, so it is null before that. It is not cancelable, so
     * only code in the callbacks dismisses it.
     */
    private Dialog loadingDialog;
    private PullToRefreshListView pullListView;

    private List<AbensceInfo> absenceList;
    private AbsenceAdapter absenceAdapter;
    private StudentInfo currentStudent;
    /**
     * Query state that loadStudentAbsences reads when it builds a request. The requested rows run
     * from pageIndex*pageSize to that value plus pageSize; for example, page 2 of size 10 asks for
     * rows 20 to 30.
     */
    private String startDate;
    private String endDate;
    private int pageIndex;
    private int pageSize;
    /**
     * These start as empty lists so the adapter built in initListViews gets non-null lists before
     * the reference chain has finished.
     */
    private List<ClassGrad> leaveReasons = new ArrayList<>();
    private List<ClassGrad> diagnoses = new ArrayList<>();
    private List<ClassGrad> symptoms = new ArrayList<>();
    private List<StudentInfo> studentList;
    private RecyclerView recyclerView;
    private StuRecycleAdapter studentAdapter;
    /**
     * Assigned only in showDatePopup, and rebuilt on every opening. Every onClick branch that uses
     * it runs after a popup has been built.
     */
    private CalendarAdapter calendarAdapter;
    /**
     * The fixed-width yyyy-MM-dd format lets split("-") yield the year at [0] and the month at
     * [1]. It also makes the plain string comparison with a record's end date order the dates
     * correctly.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes reset the filter to the full 1900-01-01 to 2100-12-31 range, page 0
        // of 10 rows, so an edited record shows whatever its dates now are. ABSENCE_REQUEST_CODE is
        // the edit screen started from the list item click.
        if (requestCode == GlobalContants.ABSENCE_REQUEST_CODE) {
            dateTitleText.setText("选择日期查询");
            loadAbsences("1900-01-01", "2100-12-31", 0, 10);
        }
        if (requestCode == GlobalContants.REQUEST_LOGIN) {
            dateTitleText.setText("选择日期查询");
            loadAbsences("1900-01-01", "2100-12-31", 0, 10);

        }
    }

    @Override
    public void onClick(View v) {
        // Handles the date bar and the views inside the calendar popup. The four arrows move the
        // calendar by a year or a month, refresh the titles and query the shown month 30 rows at a
        // time. The month and year buttons close the popup and query the chosen month or the whole
        // year 10 rows at a time.
        switch (v.getId()) {
            case R.id.year_prev_button:
                calendarAdapter.previousYear();
                updateDateTitle();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 30);
                break;
            case R.id.month_prev_button:
                calendarAdapter.previousMonth();
                updateDateTitle();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 30);
                break;
            case R.id.year_next_button:
                calendarAdapter.nextYear();
                updateDateTitle();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 30);
                break;
            case R.id.month_next_button:
                calendarAdapter.nextMonth();
                updateDateTitle();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 30);
                break;

            case R.id.month_select_layout:
                // Fills the year and month from today only when they are null. The popup is then
                // built from them, and that month is queried at once so the reply can mark the
                // calendar's days.
                String currentDate = dateFormat.format(new Date());
                if (yearValue == null) {
                    yearValue = currentDate.split("-")[0];
                }
                if (monthValue == null) {
                    monthValue = currentDate.split("-")[1];
                }
                showDatePopup();
                updateDateTitle();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 30);
                break;
            case R.id.recent_days_button:
                // Queries from yesterday to tomorrow, found with DateUtil2.addDays using -1 and
                // +1, 10 rows per page.
                dismissDatePopup();
                dateTitleText.setText("选择日期查询");
                dismissDatePopup();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                loadAbsences(
                        DateUtil2.addDays(new Date(System.currentTimeMillis()), -1),
                        DateUtil2.addDays(new Date(System.currentTimeMillis()), 1),
                        0, 10);
                break;
            case R.id.recent_week_button:
                dateTitleText.setText("选择日期查询");
                dismissDatePopup();
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
                // Uses the same yesterday-to-tomorrow window but a page size of 5. The success
                // handler treats a page size of 5 as the last page, so pulling up is turned off
                // after this load.
                loadAbsences(
                        DateUtil2.addDays(new Date(System.currentTimeMillis()), -1),
                        DateUtil2.addDays(new Date(System.currentTimeMillis()), 1),
                        0, 5);
                break;
            case R.id.month_btn:
                // twoDigit pads the month, so month 3 is shown and stored as "03".
                dateTitleText.setText(calendarAdapter.getYear() + "年" + twoDigit(calendarAdapter.getMonth()) + "月");
                yearValue = calendarAdapter.getYear() + "";
                monthValue = twoDigit(calendarAdapter.getMonth());
                dismissDatePopup();
                loadAbsences(calendarAdapter.getMonthStartDate(), calendarAdapter.getMonthEndDate(), 0, 10);
                break;
            case R.id.year_btn:
                dateTitleText.setText(calendarAdapter.getYear() + "年");
                yearValue = calendarAdapter.getYear() + "";
                monthValue = twoDigit(calendarAdapter.getMonth());
                dismissDatePopup();
                // The year button widens the query to the calendar's year start and end dates.
                loadAbsences(calendarAdapter.getYearStartDate(), calendarAdapter.getYearEndDate(), 0, 10);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findDateViews and initListViews must run before the reference chain starts. The chain
        // ends by handing data to absenceAdapter and querying from studentList, and initListViews
        // creates the loadingDialog that the next check shows. The first query covers yesterday to
        // tomorrow, page 0 of 10.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vacate_list);
        studentList = new ArrayList<>();
        String currentDate = dateFormat.format(new Date());
        yearValue = currentDate.split("-")[0];
        monthValue = currentDate.split("-")[1];
        startDate = DateUtil2.addDays(new Date(System.currentTimeMillis()), -1);
        endDate = DateUtil2.addDays(new Date(System.currentTimeMillis()), 1);
        pageIndex = 0;
        pageSize = 10;
        findDateViews();
        initListViews();

        if (loadingDialog != null && !loadingDialog.isShowing())
            loadingDialog.show();

       loadLeaveReasons();
    }

    /**
     * Second step of the chain; it always continues to loadSymptoms unless the request fails. The
     * cache test divides the age in milliseconds by 86,400,000 with integer division. An age of 23
     * hours gives 0, so the cache is used; 25 hours gives 1, so the list is fetched again.
     */
    private void loadDiagnoses() {
        String getTime = SharedPrefsUtil.getStringPref(this, "diagnose_json_get_time", "");
        if (!getTime.equals("")
                && (System.currentTimeMillis() - Long.valueOf(getTime)) / (1000 * 60 * 60 * 24) < 1) {
            String json = SharedPrefsUtil.getStringPref(this, "diagnose_json", "");
            diagnoses = JsonUtils.fromJsonList(json, ClassGrad.class);
            loadSymptoms();
            return;
        }
        // A reply of "-1" leaves the current list and the cache unchanged, and the chain still
        // goes on. On failure the chain stops: a toast is shown, the loading dialog closes, and no
        // records are queried.
        ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                if (!json.equals("-1")) {
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "diagnose_json", json);
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "diagnose_json_get_time", System.currentTimeMillis() + "");
                    diagnoses = JsonUtils.fromJsonList(json, ClassGrad.class);
                }
                loadSymptoms();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(VacateListActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(VacateListActivity.this);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * First step of the chain. It uses the same one-day cache test as loadDiagnoses and continues
     * to loadDiagnoses on both the cached and the fetched path.
     */
    private void loadLeaveReasons() {
        String getTime = SharedPrefsUtil.getStringPref(this, "leaveReason_json_get_time", "");
        if (!getTime.equals("")
                && (System.currentTimeMillis() - Long.valueOf(getTime)) / (1000 * 60 * 60 * 24) < 1) {
            String json = SharedPrefsUtil.getStringPref(this, "leaveReason_json", "");
            leaveReasons = JsonUtils.fromJsonList(json, ClassGrad.class);
            loadDiagnoses();
            return;
        }

        ApiRequests.leaveReason(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                if (!json.equals("-1")) {
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "leaveReason_json", json);
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "leaveReason_json_get_time", System.currentTimeMillis() + "");
                    leaveReasons = JsonUtils.fromJsonList(json, ClassGrad.class);
                }
                loadDiagnoses();
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(VacateListActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(VacateListActivity.this);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Last step of the chain. It passes the three lists to the adapter and queries the first
     * student in the list, whatever the strip's selection is. An empty student list runs no query.
     */
    private void loadSymptoms() {
        String getTime = SharedPrefsUtil.getStringPref(this, "symptom_json_get_time", "");
        if (!getTime.equals("")
                && (System.currentTimeMillis() - Long.valueOf(getTime)) / (1000 * 60 * 60 * 24) < 1) {
            String json = SharedPrefsUtil.getStringPref(this, "symptom_json", "");
            symptoms = JsonUtils.fromJsonList(json, ClassGrad.class);
            absenceAdapter.addReferenceData(leaveReasons, diagnoses, symptoms);
            if (studentList.size() > 0) {
                loadStudentAbsences(studentList.get(0));
            }
            return;
        }

        ApiRequests.symptom(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String json) {
                // "-1" is the failure reply. The cache is not overwritten and the records are
                // queried with the lists held so far.
                if (!json.equals("-1")) {
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "symptom_json", json);
                    SharedPrefsUtil.putStringPref(VacateListActivity.this,
                            "symptom_json_get_time", System.currentTimeMillis() + "");
                    symptoms = JsonUtils.fromJsonList(json, ClassGrad.class);
                }
                absenceAdapter.addReferenceData(leaveReasons, diagnoses, symptoms);
                if (studentList.size() > 0) {
                    loadStudentAbsences(studentList.get(0));
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(VacateListActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(VacateListActivity.this);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds the student strip, the record list with its handlers, and the loading dialog. The
     * adapter receives the three reference lists as they are at this point; loadSymptoms later
     * supplies the filled ones through addReferenceData.
     */
    private void initListViews() {
        titleText.setText(R.string.activity_vacate_list_title);
        //学生列表
        recyclerView = (RecyclerView) findViewById(R.id.recycle_layout);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        studentList = new ArrayList<>();
        //获取传递过来的数据
        studentList.addAll((List<StudentInfo>)getIntent().getSerializableExtra("studentList"));
        studentAdapter = new StuRecycleAdapter(studentList, this);
        recyclerView.setAdapter(studentAdapter);
        studentAdapter.setOnItemClickListener(new StuRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The selected position is what the pull-down and pull-up handlers read to pick
                // the student. Another student's rows start again at page 0.
                studentAdapter.setSelectedPosition(position);
                pageIndex = 0;
                loadStudentAbsences(studentList.get(position));
            }
        });

        pullListView = (PullToRefreshListView) findViewById(R.id.vacate_pull_lv);
        absenceList = new ArrayList<>();
        absenceAdapter = new AbsenceAdapter(this, absenceList,
                leaveReasons, diagnoses, symptoms);
        pullListView.setAdapter(absenceAdapter);
        // BOTH allows pull-down to reload page 0 and pull-up to fetch the next page. The query
        // callback narrows this to pull-from-start when the last page came back short.
        pullListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                refreshView.getLoadingLayoutProxy()
                        .setLastUpdatedLabel(DateUtil2.getLastRefreshTime());
                pageIndex = 0;
                loadStudentAbsences(studentList.get(studentAdapter.getSelectedPosition()));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With size 10, this moves the row window from 0–10 to 10–20. The reply is
                // appended, because only page 0 clears the list.
                pageIndex++;
                loadStudentAbsences(studentList.get(studentAdapter.getSelectedPosition()));
            }
        });
        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Click positions here are one ahead of absenceList indexes, so the code subtracts
                // one every time. A confirm status of "1" blocks editing.
                if (absenceList.get(position - 1).getConfirmStatus().equals("1")){
                    ToastUtil.showToast(VacateListActivity.this,"请假已确认，不予修改");
                    return;
                }

                String currentDate = dateFormat.format(new Date());
                // Editing is allowed only when the end date is today or later, compared as
                // yyyy-MM-dd strings. An empty end date is refused.
                if (!TextUtils.isEmpty(absenceList.get(position - 1).getEndDate())
                        && absenceList.get(position - 1).getEndDate().compareTo(currentDate) >= 0) {
                    Intent intent = new Intent(VacateListActivity.this, VacateTwoActivity.class);
                    // currentStudent is the student whose records the last query loaded.
                    intent.putExtra("stu_vacate", currentStudent);
                    intent.putExtra("abensce_info", absenceList.get(position - 1));
                    intent.putExtra("update_vacate", true);
                    // ABSENCE_REQUEST_CODE is handled in onActivityResult and reloads the full range.
                    startActivityForResult(intent, GlobalContants.ABSENCE_REQUEST_CODE);
                } else {
                    ToastUtil.showToast(VacateListActivity.this, "小于当前日期的请假无法修改");
                }
            }
        });
        absenceAdapter.setVacateOnClickListener(new AbsenceAdapter.OnVacateClickListener() {
            @Override
            public void onVacateClick(final int position) {
                if (absenceList.get(position).getConfirmStatus().equals("1")){
                    ToastUtil.showToast(VacateListActivity.this,"请假已确认，不予删除");
                    return;
                }

                final StuDeleteDialog dialog = new StuDeleteDialog(
                        VacateListActivity.this, "确认删除该学生请假信息?", "确定", "取消");
                dialog.setClickListener(new StuDeleteDialog.ClickListenerInterface() {

                    @Override
                    public void doConfirm() {
                        dialog.dismiss();
                        absenceAdapter.clearExpandedState();
                        // The record is read from absenceList when the user confirms, using the
                        // position captured when the dialog opened.
                        deleteAbsence(absenceList.get(position));
                    }

                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }

                });
                dialog.show();
            }
        });
        loadingDialog = new Dialog(this, R.style.loading_dilaog);
        loadingDialog.setContentView(R.layout.layout_loading);
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Looks up the date bar views and routes their clicks to onClick.
     */
    private void findDateViews() {
        dateBarLayout = (LinearLayout) findViewById(R.id.date_bar_layout);
        monthSelectLayout = (LinearLayout) findViewById(R.id.month_select_layout);
        recentDaysButton = (TextView) findViewById(R.id.recent_days_button);
        recentWeekButton = (TextView) findViewById(R.id.recent_week_button);
        dateTitleText = (TextView) findViewById(R.id.date_title_text);
        dateBarLayout = (LinearLayout) findViewById(R.id.date_bar_layout);
        maskView = findViewById(R.id.mask_view);
        // 绑定监听器
        monthSelectLayout.setOnClickListener(this);
        recentDaysButton.setOnClickListener(this);
        recentWeekButton.setOnClickListener(this);
    }

    /**
     * monthText shows the month unpadded. dateTitleText pads it through twoDigit, for example 3
     * becomes "03".
     */
    private void updateDateTitle() {
        yearText.setText(calendarAdapter.getYear() + "年");
        monthText.setText(calendarAdapter.getMonth() + "月");
        dateTitleText.setText(calendarAdapter.getYear() + "年" + twoDigit(calendarAdapter.getMonth()) + "月");
    }

    /**
     * Closing any open popup first keeps at most one on screen. The popup is placed below the date
     * bar, using the bar's position in the window.
     */
    private void showDatePopup() {
        dismissDatePopup();
        int[] location = new int[2];
        dateBarLayout.getLocationInWindow(location);
        // 布局
        View view = View.inflate(this, R.layout.layout_popup_calendar, null);
        GridView dayHeaderView = (GridView) view.findViewById(R.id.day_header_view);
        GridView dayView = (GridView) view.findViewById(R.id.day_view);
        //动态设置GridView的列宽和间距
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int horizontalSpacing = DensityUtil.dpToPx(this, 10);
        // Seven columns share the screen width after 10dp of spacing per column. For example, at
        // 1080px wide with 10dp equal to 30px: (1080 - 210) / 7 = 124px per column.
        int columnWidth = (outMetrics.widthPixels - DensityUtil.dpToPx(this, 10)*7) / 7;
        dayHeaderView.setColumnWidth(columnWidth);
        dayHeaderView.setHorizontalSpacing(horizontalSpacing);

        dayView.setColumnWidth(columnWidth);
        dayView.setHorizontalSpacing(horizontalSpacing);
        // 设置适配器
        dayView.setAdapter(new WeekHeaderAdapter(this));

        // Seeded from yearValue and monthValue; the previous calendar's state is dropped.
        calendarAdapter = new CalendarAdapter(
                this, yearValue, monthValue, leaveReasons);
        dayHeaderView.setAdapter(calendarAdapter);

        dayHeaderView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.log("dafdfasf");
                // findAbsenceIndices gives absenceList indexes of the records on the tapped day,
                // and a day with none does nothing. The chosen records are copied out before the
                // clear, then the list is replaced with only those records. Pulling is disabled
                // until a later non-empty query reply sets the mode again.
                if (calendarAdapter.findAbsenceIndices(position) != null
                        && calendarAdapter.findAbsenceIndices(position).size() > 0) {
                    dismissDatePopup();
                    dateTitleText.setText(calendarAdapter.formatDisplayDate(position));
                    pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
                    List<Integer> list = calendarAdapter.findAbsenceIndices(position);
                    List<AbensceInfo> absenceTempList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        absenceTempList.add(absenceList.get(list.get(i)));
                    }
                    absenceList.clear();
                    absenceList.addAll(absenceTempList);
                    absenceAdapter.notifyDataSetChanged();
                }
            }
        });

        monthPrevButton = (ImageView) view.findViewById(R.id.month_prev_button);
        monthPrevButton.setOnClickListener(this);
        yearText = (TextView) view.findViewById(R.id.year_text);
        monthNextButton = (ImageView) view.findViewById(R.id.month_next_button);
        monthNextButton.setOnClickListener(this);
        yearPrevButton = (ImageView) view.findViewById(R.id.year_prev_button);
        yearPrevButton.setOnClickListener(this);
        monthText = (TextView) view.findViewById(R.id.month_text);
        yearNextButton = (ImageView) view.findViewById(R.id.year_next_button);
        yearNextButton.setOnClickListener(this);

        TextView monthButton = (TextView) view.findViewById(R.id.month_btn);
        monthButton.setOnClickListener(VacateListActivity.this);
        TextView yearButton = (TextView) view.findViewById(R.id.year_btn);
        yearButton.setOnClickListener(VacateListActivity.this);


        LinearLayout calendarLayout = (LinearLayout) view.findViewById(R.id.calendar_view_layout);
        // Slides the calendar layout on Y from minus its current height to 0, taking 800 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                location[0],
                location[0],
                0-calendarLayout.getHeight(),
                0);
        translateAnimation.setDuration(800);

        popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // The background drawable, together with outside-touchable, lets a tap outside the popup
        // close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // Saves the calendar's year and month so the next opening starts from them. The month is
        // stored here without padding.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                yearValue = calendarAdapter.getYear() + "";
                monthValue = calendarAdapter.getMonth() + "";
                maskView.setVisibility(View.GONE);
            }
        });

        int xPos = location[0];
        // The popup's top edge sits one pixel below the date bar's bottom edge.
        int yPos = location[1] + dateBarLayout.getHeight() + 1;
        maskView.setVisibility(View.VISIBLE);
        popupWindow.showAtLocation(dateBarLayout, Gravity.LEFT + Gravity.TOP, xPos, yPos);
        calendarLayout.startAnimation(translateAnimation);
    }

    /**
     * Setting the field to null tells loadAbsences and the query callback that the popup is
     * closed. The dismiss call also runs the popup's onDismiss listener.
     */
    private void dismissDatePopup() {
        if (popupWindow != null) {
            maskView.setVisibility(View.GONE);
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Cancels pending OkGo requests tagged with this activity, then stores the new range and page
     * and queries the selected student.
     */
    private void loadAbsences(String startDate, String endDate,
                              int pageIndex, int pageSize) {
        OkGo.getInstance().cancelTag(this);

        // While the popup is open, the arrows are disabled until the reply arrives. The success
        // callback enables them again if the popup is still showing.
        if (popupWindow != null) {
            yearPrevButton.setClickable(false);
            monthNextButton.setClickable(false);
            monthPrevButton.setClickable(false);
            yearNextButton.setClickable(false);
        }
        this.startDate = startDate;
        this.endDate = endDate;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        // Queries for the selected student, as the pull handlers do; currentStudent stays null
        // until loadStudentAbsences has run once.
        loadStudentAbsences(studentList.get(studentAdapter.getSelectedPosition()));
    }

    /**
     * Pads a value below 10 with a leading zero: 3 gives "03" and 12 gives "12".
     */
    private String twoDigit(int number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return "" + number;
        }
    }

    //删除请假
    private void deleteAbsence(AbensceInfo abensceInfo) {
        // Identifies the record by the current student's school, class and student ids plus the
        // record's listId. On success it reloads that student with the current query fields
        // unchanged. A "-1" reply or a failure only shows a toast.
        ApiRequests.deleteAbsence(
                currentStudent.getSchoolId(), currentStudent.getClassId(), currentStudent.getSchoolCode(),
                currentStudent.getStudentId(), abensceInfo.getListId(), this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String json) {
                        if (json.equals("-1")) {
                            ToastUtil.showToast(VacateListActivity.this, "删除请假信息失败");
                        } else {
                            loadStudentAbsences(currentStudent);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(VacateListActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(VacateListActivity.this);
                        }
                    }
                });
    }

    @SuppressWarnings("unchecked")
    private void loadStudentAbsences(StudentInfo studentInfo) {
        absenceAdapter.clearExpandedState();
        currentStudent = studentInfo;
        String schoolCode = studentInfo.getSchoolCode();
        String schoolId = studentInfo.getSchoolId();
        String classId = studentInfo.getClassId();
        String studentId = studentInfo.getStudentId();
        String name = studentInfo.getName();
        String sex = studentInfo.getSex();
        String birthday = studentInfo.getBirthday();
        // The row bounds are sent as strings; page 0 of size 30 asks for rows 0 to 30.
        String startRow = (pageIndex * pageSize) + "";
        String endRow = (pageIndex * pageSize + pageSize) + "";

        ApiRequests.queryAbsence(schoolCode, schoolId, classId,
                studentId, name, sex, birthday,
                startDate, endDate, startRow, endRow, this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String json) {
                        pullListView.onRefreshComplete();
                        if (pageIndex == 0) {
                            absenceList.clear();
                        }
                        // Page 0 replaces the list and later pages append to it. A "-1" or empty
                        // reply adds nothing and leaves the pull mode as it was.
                        if (!json.equals("-1") && !TextUtils.isEmpty(json)) {
                            List<AbensceInfo> infoList =
                                    JsonUtils.fromJsonList(json, AbensceInfo.class);
                            absenceList.addAll(infoList);
                            // A short page ends paging, and so does page size 5. For example, 7
                            // rows returned for size 10 switch to pull-from-start only, while a
                            // full 10 rows keep both directions.
                            if (pageSize == 5 || infoList.size() < pageSize) {
                                pullListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                pullListView.setMode(PullToRefreshBase.Mode.BOTH);
                            }
                        }

                        // 更新日期列表
                        if (popupWindow != null) {
                            calendarAdapter.setAbsences(absenceList);
                            calendarAdapter.notifyDataSetChanged();
                            yearPrevButton.setClickable(true);
                            monthNextButton.setClickable(true);
                            monthPrevButton.setClickable(true);
                            yearNextButton.setClickable(true);
                        }

                        absenceAdapter.notifyDataSetChanged();
                        pullListView.setEmptyView(findViewById(R.id.empty_view_layout));
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(VacateListActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(VacateListActivity.this);
                        }
                        // A failed first page empties the list. A failed later page keeps the rows
                        // already shown, but pageIndex stays advanced.
                        if (pageIndex == 0) {
                            absenceList.clear();
                        }
                        absenceAdapter.notifyDataSetChanged();
                        pullListView.onRefreshComplete();
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

}
