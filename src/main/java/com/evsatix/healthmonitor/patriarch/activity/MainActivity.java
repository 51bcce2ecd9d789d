/*
 * Drives the home screen: it shows the linked students in a horizontal list, absence records for
 * one student, hot notices and a pop-up menu, and routes taps to other screens. Data loads as one
 * chain of callbacks, started by onResume or a pull-to-refresh: loadStudents, then loadHotInfos,
 * then loadLeaveReasons, loadDiagnoses and loadSymptoms. The last step hands the three option
 * lists to the absence adapter and loads absences for the first student. The three option lists
 * are cached in shared preferences for less than a day, so the chain can skip their network calls.
 * The lists students, hotInfos and absences are created once in initViews and then refilled in
 * place, since the adapters and intents refer to them.
 */
package com.evsatix.healthmonitor.patriarch.activity;

import android.content.DialogInterface;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AlertDialog.Builder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.Response;
import okhttp3.Call;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.AgreementActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.OpinionActivity;
import com.evsatix.healthmonitor.patriarch.activity.personal.UpdatePasswordActivity;
import com.evsatix.healthmonitor.patriarch.activity.proclamation.InformationActivity;
import com.evsatix.healthmonitor.patriarch.activity.proclamation.InformationDetailActivity;
import com.evsatix.healthmonitor.patriarch.activity.student.StuInformationActivity;
import com.evsatix.healthmonitor.patriarch.activity.vacate.VacateDetailActivity;
import com.evsatix.healthmonitor.patriarch.activity.vacate.VacateListActivity;
import com.evsatix.healthmonitor.patriarch.activity.vacate.VacateOneActivity;
import com.evsatix.healthmonitor.patriarch.adapter.AbsenceRecordAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.HotInfoAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.MixedItemAdapter;
import com.evsatix.healthmonitor.patriarch.adapter.StuRecycleAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.base.MainApplication;
import com.evsatix.healthmonitor.patriarch.bean.AbensceInfo;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.HotInfo;
import com.evsatix.healthmonitor.patriarch.bean.ResponseList;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.view.dialog.AlertDialog;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 首页
 */

public class MainActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageView informationButton;   //学校公告
    private ImageView vacateListButton;     // 学生请假列表
    private RelativeLayout studentInfoLayout;
    private RelativeLayout vacateOneLayout;    //单人请假
    private ListView informationListView;   //热门信息展示
    private RecyclerView studentRecycler;            //学生预览
    /**
     * Created once in initViews and afterwards only cleared and refilled, so the adapter always
     * refers to this same ArrayList; the leave actions treat an empty list as having no students.
     */
    private List<StudentInfo> students;       //学生集合
    private HotInfoAdapter informationAdapter;
    private List<HotInfo> hotInfos;           //热门信息集合
    private StuRecycleAdapter studentAdapter;

    private LinearLayout emptyStudentLayout;       //还没有学生的布局集合
    private LinearLayout emptyAbsenceLayout;     //请假为空布局
    private TextView exitButton;                              //退出按钮
    private View popupView;
    private PopupWindow popupWindow;
    private MixedItemAdapter menuAdapter;
    private ListView absenceListView;

    /**
     * Refilled by loadAbsences with the records of the last queried student; emptied when there
     * are no students or a query fails.
     */
    private List<AbensceInfo> absences;
    private AbsenceRecordAdapter absenceAdapter;

    /**
     * Option lists for absenceAdapter; each starts empty and is replaced, not refilled, by a list
     * parsed from the cache or the server.
     */
    private List<ClassGrad> leaveReasons = new ArrayList<ClassGrad>();
    private List<ClassGrad> diagnoses = new ArrayList<ClassGrad>();
    private List<ClassGrad> symptoms = new ArrayList<ClassGrad>();

    private PullToRefreshScrollView scrollView;

    /**
     * Dispatches taps on the home screen controls; one Intent is built and only the chosen branch
     * sets its target.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.iv_information:
                intent.setClass(MainActivity.this, InformationActivity.class);//历史公告界面
                startActivity(intent);
                break;
            case R.id.iv_vacate_list:
                // The student check comes before the login check, so a logged-out user with no
                // students sees this toast rather than the login screen.
                if (students == null || students.size() == 0) {
                    ToastUtil.showToast(MainActivity.this, "请添加学生");
                } else {
                    // When not logged in, the login screen is opened for result with REQUEST_LOGIN
                    // instead of the leave list.
                    if (GlobalContants.getLoginState(MainActivity.this)) {
                        intent.setClass(MainActivity.this, VacateListActivity.class);
                        // The whole student list is passed as one extra; the cast holds because
                        // students is always an ArrayList.
                        intent.putExtra("studentList", (Serializable) students);
                        startActivity(intent);
                    } else {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, GlobalContants.REQUEST_LOGIN);
                    }
                }

                break;
            case R.id.rl_student_info:
                // The student screen is opened even when the list is empty; only the login is
                // checked.
                if (GlobalContants.getLoginState(MainActivity.this)) {
                    intent.setClass(MainActivity.this, StuInformationActivity.class);//学生界面
                    startActivityForResult(intent, GlobalContants.MAIN_REQUEST_CODE);
                } else {
                    intent.setClass(MainActivity.this, LoginActivity.class);
                    startActivityForResult(intent, GlobalContants.REQUEST_LOGIN);
                }

                break;
            case R.id.rl_vacate_one:
                if (students == null || students.size() == 0) {
                    ToastUtil.showToast(MainActivity.this, "请添加学生才能请假");
                } else {
                    if (GlobalContants.getLoginState(MainActivity.this)) {
                        intent.setClass(MainActivity.this, VacateOneActivity.class);//请假
                        intent.putExtra("studentList", (Serializable) students);
                        startActivityForResult(intent, GlobalContants.MAIN_REQUEST_CODE);
                    } else {
                        intent.setClass(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, GlobalContants.REQUEST_LOGIN);
                    }
                }

                break;
            case R.id.homeIcon:
                // getLocationInWindow fills x and y of the title bar. The y offset adds the bar's
                // height, so the menu's top edge sits at the bar's bottom, anchored to the right;
                // for a bar at y 50 with height 96 the menu goes to y 146.
                int[] location = new int[2];
                titleLayout.getLocationInWindow(location); // 获得Parent Top位置
                popupWindow.showAtLocation(titleLayout, Gravity.RIGHT | Gravity.TOP, location[0],
                        location[1] + titleLayout.getHeight());// 在titlelayout底部显示
                break;
            case R.id.exit:
                // This is the app's own AlertDialog from the view.dialog package, not the
                // support-library Builder used for the logout prompt.
                AlertDialog dialog = new AlertDialog(this);
                dialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Only builds the views; data loading waits for onResume, which follows right after and runs
     * again on every return to this screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index);
        initViews();
    }

    /**
     * Both lists use this activity as their listener, so the list's id decides which detail screen
     * opens.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        switch (parent.getId()) {
            case R.id.lv_information:         //热门信息列表
                intent.setClass(MainActivity.this, InformationDetailActivity.class);//进入公告的详情界面
                // The notice's title, body and three image URLs are copied as separate extras
                // instead of passing the HotInfo object.
                intent.putExtra("title", hotInfos.get(position).getTitle());
                intent.putExtra("content", hotInfos.get(position).getContent());
                intent.putExtra("iv1", hotInfos.get(position).getImageUrl1());
                intent.putExtra("iv2", hotInfos.get(position).getImageUrl2());
                intent.putExtra("iv3", hotInfos.get(position).getImageUrl3());
                startActivity(intent);
                break;
            case R.id.lv_absence:             //请假记录列表
                intent.setClass(MainActivity.this, VacateDetailActivity.class);
                // The student paired with the tapped record is the one at the adapter's selected
                // position, which the student tap handler sets before it loads that student's
                // absences.
                intent.putExtra("StudentInfo", students.get(studentAdapter.getSelectedPosition()));
                intent.putExtra("AbensceInfo", absences.get(position));
                startActivity(intent);
                break;
        }
    }

    /**
     * Time in milliseconds of the last back press that showed the exit hint; 0 means none yet, so
     * the first press always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Needs two back presses within 2000 ms to finish; every other key goes to the default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            // 两次按返回键之间小于2s，则退出程序
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT)
                        .show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                // 退出程序
                finish();
            }
            // Returning true consumes the key so the default back action does not also close the
            // screen.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reloads on each visit, so changes made on other screens show up when the user comes back;
     * this also starts the whole loading chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadStudents();
    }

    /**
     * Second cache-or-fetch step, called from loadLeaveReasons; it fills diagnoses and then goes
     * on to loadSymptoms, unless the request fails.
     */
    private void loadDiagnoses() {
        String diagnoseJsonTime = SharedPrefsUtil.getStringPref(this, "diagnose_json_get_time", "");
        // An empty timestamp means nothing was cached yet, so the age check is skipped and the
        // server is asked.
        if (!diagnoseJsonTime.equals("")) {
            long now = System.currentTimeMillis();
            long time = Long.valueOf(diagnoseJsonTime);
            // Integer division by 86,400,000 ms turns the age into whole days: a timestamp 23
            // hours old gives 0 and the cache is used, one 25 hours old gives 1 and a new request
            // is made.
            long days = (now - time) / (1000 * 60 * 60 * 24);
            if (days < 1) {
                String diagnoseJson = SharedPrefsUtil.getStringPref(this, "diagnose_json", "");
                diagnoses = JsonUtils.fromJsonList(diagnoseJson, ClassGrad.class);
                loadSymptoms();
                return;
            }
        }
        ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                // Only a non-empty reply that is neither "-1" nor "[]" is stored with a new
                // timestamp and parsed; otherwise diagnoses keeps its previous value and the chain
                // still continues.
                if (!TextUtils.isEmpty(resp) && !resp.equals("-1") && !resp.equals("[]")) {
                    SharedPrefsUtil.putStringPref(MainActivity.this, "diagnose_json", resp);
                    SharedPrefsUtil.putStringPref(MainActivity.this, "diagnose_json_get_time", System.currentTimeMillis() + "");
                    diagnoses = JsonUtils.fromJsonList(resp, ClassGrad.class);
                }
                loadSymptoms();
            }

            @Override
            public void onFailure(Call httpCall, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(MainActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(MainActivity.this);
                }
            }
        });
    }

    /**
     * First cache-or-fetch step, reached from loadHotInfos; it follows the same rules as
     * loadDiagnoses with its own pair of keys and continues with loadDiagnoses after a cache hit
     * or any successful reply.
     */
    private void loadLeaveReasons() {
        String leaveReasonJsonTime = SharedPrefsUtil.getStringPref(this, "leaveReason_json_get_time", "");
        if (!leaveReasonJsonTime.equals("")) {
            long now = System.currentTimeMillis();
            long time = Long.valueOf(leaveReasonJsonTime);
            long days = (now - time) / (1000 * 60 * 60 * 24);
            if (days < 1) {
                String json = SharedPrefsUtil.getStringPref(this, "leaveReason_json", "");
                leaveReasons = JsonUtils.fromJsonList(json, ClassGrad.class);
                loadDiagnoses();
                return;
            }
        }
        ApiRequests.leaveReason(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!TextUtils.isEmpty(resp) && !resp.equals("-1") && !resp.equals("[]")) {
                    SharedPrefsUtil.putStringPref(MainActivity.this, "leaveReason_json", resp);
                    SharedPrefsUtil.putStringPref(MainActivity.this, "leaveReason_json_get_time", System.currentTimeMillis() + "");
                    leaveReasons = JsonUtils.fromJsonList(resp, ClassGrad.class);
                }
                loadDiagnoses();
            }

            @Override
            public void onFailure(Call httpCall, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(MainActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(MainActivity.this);
                }
            }
        });
    }

    /**
     * Last option step; once the symptom list is ready it passes all three option lists to
     * absenceAdapter and loads absences for the first student.
     */
    private void loadSymptoms() {
        String symptomJsonTime = SharedPrefsUtil.getStringPref(this, "symptom_json_get_time", "");
        if (!symptomJsonTime.equals("")) {
            long now = System.currentTimeMillis();
            long time = Long.valueOf(symptomJsonTime);
            long days = (now - time) / (1000 * 60 * 60 * 24);
            if (days < 1) {
                String json = SharedPrefsUtil.getStringPref(this, "symptom_json", "");
                symptoms = JsonUtils.fromJsonList(json, ClassGrad.class);
                // The three fields may now refer to new lists, different from those given to the
                // adapter's constructor, so they are passed again.
                absenceAdapter.addOptions(leaveReasons, diagnoses, symptoms);

                // With no students nothing is queried, and the absence list stays as loadStudents
                // left it.
                if (students.size() > 0) {
                    loadAbsences(students.get(0));
                }

                return;
            }
        }

        ApiRequests.symptom(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String resp) {
                if (!TextUtils.isEmpty(resp) && !resp.equals("-1") && !resp.equals("[]")) {
                    SharedPrefsUtil.putStringPref(MainActivity.this, "symptom_json", resp);
                    SharedPrefsUtil.putStringPref(MainActivity.this, "symptom_json_get_time", System.currentTimeMillis() + "");
                    symptoms = JsonUtils.fromJsonList(resp, ClassGrad.class);
                }
                // Runs even when the reply was unusable, so the adapter still gets the cached or
                // earlier lists.
                absenceAdapter.addOptions(leaveReasons, diagnoses, symptoms);

                if (students.size() > 0) {
                    loadAbsences(students.get(0));
                }
            }

            @Override
            public void onFailure(Call httpCall, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(MainActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(MainActivity.this);
                }
            }
        });
    }

    /**
     * Wires every view once; backButton, homeButton and titleLayout are inherited from
     * BaseActivity. Each shared list is created before its adapter, so the adapter holds the same
     * list that is refilled later.
     */
    private void initViews() {
        hotInfos = new ArrayList<HotInfo>();
        backButton.setVisibility(View.GONE);
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);

        informationButton = (ImageView) findViewById(R.id.iv_information);   //公告
        informationButton.setOnClickListener(this);
        vacateListButton = (ImageView) findViewById(R.id.iv_vacate_list);
        vacateListButton.setOnClickListener(this);
        studentInfoLayout = (RelativeLayout) findViewById(R.id.rl_student_info);
        studentInfoLayout.setOnClickListener(this);
        vacateOneLayout = (RelativeLayout) findViewById(R.id.rl_vacate_one);
        vacateOneLayout.setOnClickListener(this);

        informationListView = (ListView) findViewById(R.id.lv_information);
        informationAdapter = new HotInfoAdapter(this, hotInfos);
        informationListView.setAdapter(informationAdapter);
        informationListView.setOnItemClickListener(this);

        emptyStudentLayout = (LinearLayout) findViewById(R.id.ll_student_empty);
        emptyAbsenceLayout = (LinearLayout) findViewById(R.id.ll_absence_empty);
        emptyAbsenceLayout.setVisibility(View.GONE);
        exitButton = (TextView) findViewById(R.id.exit);
        exitButton.setOnClickListener(this);

        studentRecycler = (RecyclerView) findViewById(R.id.rv_student);//学生recylerView
        LinearLayoutManager manager = new LinearLayoutManager(this);
        studentRecycler.setLayoutManager(manager);
        // Students scroll sideways, and nested scrolling is turned off for the recycler inside the
        // pull-to-refresh scroll view.
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        studentRecycler.setHasFixedSize(true);
        studentRecycler.setNestedScrollingEnabled(false);
        students = new ArrayList<StudentInfo>();

        studentAdapter = new StuRecycleAdapter(students, this);
        studentRecycler.setAdapter(studentAdapter);
        // Tapping a student marks it selected and reloads absences for that student only.
        studentAdapter.setOnItemClickListener(new StuRecycleAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                studentAdapter.setSelectedPosition(position);
                loadAbsences(students.get(position));
            }
        });

        absenceListView = (ListView) findViewById(R.id.lv_absence);
        absences = new ArrayList<AbensceInfo>();
        // The adapter gets the three option lists while they are still empty; loadSymptoms passes
        // the filled lists later.
        absenceAdapter = new AbsenceRecordAdapter(this, absences, leaveReasons, diagnoses, symptoms);
        absenceListView.setAdapter(absenceAdapter);
        absenceListView.setOnItemClickListener(this);

        scrollView = (PullToRefreshScrollView) findViewById(R.id.sv_scroll_view);
        // Only a pull down from the top refreshes; it sets the last-update label and restarts the
        // chain from loadStudents.
        scrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(DateUtil2.getLastRefreshTime());
                loadStudents();
            }
        });
        // The menu is built here, so a homeIcon tap can show it straight away.
        initPopupMenu();
    }

    /**
     * Fetches hot notices with page number 0 and a fresh RT timestamp; it continues with
     * loadLeaveReasons on success and on failure, so the notices never block the option lists.
     */
    private void loadHotInfos() {
        //首页热门通告
        String appid, customerId, token, startPage, RT;
        appid = SharedPrefsUtil.getStringPref(this, "appid", "");
        token = SharedPrefsUtil.getStringPref(this, "token", "");
        customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
        startPage = "" + 0;
        RT = "" + System.currentTimeMillis();
        // Names and values go in as parallel arrays, given twice; here both pairs are identical.
        ApiClient.postSimple(RequestUrl.QUERY_HOT_INFOS_URL, new String[]{"appid", "token", "iid", "startPage", "RT"},
                new String[]{appid, token, customerId, startPage, RT}, new String[]{"appid", "token", "iid", "startPage", "RT"},
                new String[]{appid, token, customerId, startPage, RT}, 2, this,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        ResponseList<HotInfo> responseList = new ResponseParser<HotInfo>(
                                HotInfo.class, response).parseList();
                        // Any other code leaves the old notices in place; on success the list is
                        // refilled in place and the empty view is set, so an empty result shows
                        // the empty-notice layout.
                        if (responseList.getCode() == ResultCode.SUCCESS) {
                            hotInfos.clear();
                            hotInfos.addAll(responseList.getData());
                            informationAdapter.notifyDataSetChanged();
                            informationListView.setEmptyView(findViewById(R.id.ll_hot_information_empty));
                        }
                        loadLeaveReasons();
                    }

                    @Override
                    public void onFailure(Call httpCall, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(MainActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(MainActivity.this);
                        }
                        loadLeaveReasons();
                    }

                });
    }

    /**
     * Head of the loading chain: it fetches the students for the stored customer id, then calls
     * loadHotInfos, and stops the pull-to-refresh indicator whether the request succeeds or fails.
     */
    private void loadStudents() {
        //首页我的学生
        String appid, jwt, customerId, RT;
        appid = SharedPrefsUtil.getStringPref(this, "appid", "");
        jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
        customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
        RT = "" + System.currentTimeMillis();
        // Unlike the first name/value pair, the second one leaves out jwt.
        ApiClient.postSimple(RequestUrl.QUERY_RELATED_STUDENTS_URL, new String[]{"appid", "jwt", "ni", "RT"},
                new String[]{appid, jwt, customerId, RT}, new String[]{"appid", "ni", "RT"},
                new String[]{appid, customerId, RT}, 2, this,
                new ApiClient.ApiCallback() {

                    @Override
                    public void onSuccess(String response) {
                        ResponseList<StudentInfo> responseList = new ResponseParser<StudentInfo>(
                                StudentInfo.class, response).parseList();
                        // Any other code changes nothing on screen but still lets the chain go on.
                        if (responseList.getCode() == ResultCode.SUCCESS) {
                            // 请求成功
                            students.clear();
                            students.addAll(responseList.getData());
                            if (students.size() > 0) {            //判断是否有学生
                                // 存在学生
                                emptyStudentLayout.setVisibility(View.GONE);
                                studentRecycler.setVisibility(View.VISIBLE);

                                // A new adapter over the same students list is set and the tap
                                // listener is attached again, with the same handling as in
                                // initViews.
                                studentAdapter = new StuRecycleAdapter(students, MainActivity.this);
                                studentRecycler.setAdapter(studentAdapter);
                                studentAdapter.setOnItemClickListener(new StuRecycleAdapter.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        studentAdapter.setSelectedPosition(position);
                                        loadAbsences(students.get(position));
                                    }
                                });

                            } else {
                                // With no students, the recycler and the empty-absence layout are
                                // hidden and the empty-student layout is shown instead; old
                                // absences are cleared because no student can be selected.
                                studentRecycler.setVisibility(View.GONE);
                                emptyAbsenceLayout.setVisibility(View.GONE);
                                emptyStudentLayout.setVisibility(View.VISIBLE);
                                absences.clear();
                                absenceAdapter.notifyDataSetChanged();
                            }
                        }
                        // loadHotInfos is started before the refresh indicator stops; the rest of
                        // the chain continues through later callbacks.
                        loadHotInfos();
                        scrollView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Call httpCall, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(MainActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(MainActivity.this);
                        }
                        scrollView.onRefreshComplete();
                    }

                });

    }

    /**
     * Builds the title-bar menu once; the item text itself decides what a tap does, so the list
     * entries and the comparisons below must use the same strings.
     */
    private void initPopupMenu() {
        //添加初始化菜单
        popupView = View.inflate(this, R.layout.popupwindow_menu, null);
        ListView menuListView = (ListView) popupView.findViewById(R.id.list_item);
        popupWindow = new PopupWindow(popupView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        menuAdapter = new MixedItemAdapter<String>(this);
        menuListView.setAdapter(menuAdapter);
        final List<String> items = new ArrayList<String>();
        items.add("修改密码");
        items.add("意见反馈");
        items.add("隐私政策");
        items.add("退出");
        menuAdapter.setItems(items);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The popup is closed first, before any screen or dialog opens.
                popupWindow.dismiss();
                if (items.get(position).equals("修改密码")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, UpdatePasswordActivity.class);
                    startActivity(intent);
                } else if (items.get(position).equals("意见反馈")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, OpinionActivity.class);
                    startActivity(intent);
                } else if (items.get(position).equals("隐私政策")) {
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, AgreementActivity.class);
                    startActivity(intent);
                } else {
                    Builder builder = new Builder(MainActivity.this);
                    builder.setTitle("提示：");
                    builder.setMessage("是否确认要退出？");
                    // The positive button carries the "否" label and only closes the dialog; the
                    // negative button with "是" performs the logout, so the labels, not the button
                    // roles, tell the user which is which.
                    builder.setPositiveButton("否", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setNegativeButton("是", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // LOGIN_TIME is cleared, then the login screen is started with isFirst
                            // true, and only then are all activities finished through
                            // MainApplication.
                            SharedPrefsUtil.putStringPref(
                                    MainActivity.this,
                                    GlobalContants.LOGIN_TIME, "");
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("isFirst", true);
                            startActivity(intent);
                            MainApplication.getInstance().finishAllActivitiesNow();
                        }
                    });
                    // Not cancelable, so back or an outside tap cannot close it; one of the two
                    // buttons must be pressed.
                    builder.setCancelable(false);
                    builder.show();
                }
            }
        });
    }

    /**
     * Queries absence records for one student over a window from one month before to one month
     * after today, passing the student's school, class and personal fields plus the fixed
     * arguments "0" and "5".
     */
    private void loadAbsences(StudentInfo student) {
        String startDate = DateUtil2.addMonths(new Date(System.currentTimeMillis()), -1);
        String endDate = DateUtil2.addMonths(new Date(System.currentTimeMillis()), 1);
        ApiRequests.queryAbsence(student.getSchoolCode(), student.getSchoolId(), student.getClassId(), student.getStudentId(), student.getName(), student.getSex(), student.getBirthday(),
                startDate, endDate, "0", "5", this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String resp) {
                        // The list is cleared before parsing, so a "-1" or empty reply leaves it
                        // empty and shows the empty-absence layout.
                        absences.clear();
                        if (!resp.equals("-1") && !TextUtils.isEmpty(resp)) {
                            absences.addAll(JsonUtils.fromJsonList(resp, AbensceInfo.class));
                        }

                        if (absences.size() > 0) {
                            emptyAbsenceLayout.setVisibility(View.GONE);
                        } else {
                            emptyAbsenceLayout.setVisibility(View.VISIBLE);
                        }

                        absenceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Call httpCall, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(MainActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(MainActivity.this);
                        }

                        // A failure also empties the list but leaves the empty-absence layout as
                        // it was.
                        absences.clear();
                        absenceAdapter.notifyDataSetChanged();
                    }
                });
    }

}
