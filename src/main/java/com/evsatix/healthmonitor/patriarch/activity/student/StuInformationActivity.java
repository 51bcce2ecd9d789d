/*
 * Shows the parent's linked students in a pull-to-refresh list and lets the user open, edit or
 * delete them. The list is fetched from the server when the screen is created, on every pull,
 * after a child screen returns RESULT_OK, and after a successful delete. Tapping a row opens the
 * detail screen, or the login screen when logged out. Long-pressing a row opens a popup with
 * delete and update actions; the row's StudentInfo travels to onClick through the view tags.
 * Deleting is a two-step chain: deleteStudent calls one endpoint, and when that succeeds
 * unbindStudent calls the unbind endpoint and then reloads.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.content.Intent;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.adapter.StudentAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.ResponseList;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.DateUtil2;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.view.dialog.AlertDialog;
import com.evsatix.healthmonitor.patriarch.view.dialog.StuDeleteDialog;

import java.io.Serializable;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

public class StuInformationActivity extends BaseActivity implements
        OnItemClickListener, OnClickListener, OnItemLongClickListener {

    private PullToRefreshListView studentListView;
    /**
     * Backing list shared with studentAdapter. It is cleared and refilled in place, so the adapter
     * keeps the same reference and only needs notifyDataSetChanged.
     */
    private List<StudentInfo> students;
    private StudentAdapter studentAdapter;

    /**
     * The long-press popup currently on screen, or null. dismissPopup resets it, so at most one
     * popup is kept.
     */
    private PopupWindow popupWindow;
    private LinearLayout rootLayout;

    private TextView infoButton;

    /**
     * Both child screens and the login screen report success with RESULT_OK. Either one triggers a
     * fresh fetch so the list reflects edits, deletions or the newly logged-in account.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == GlobalContants.ADD_STUDENT_REQUEST_CODE && resultCode == RESULT_OK){
            loadStudents();
        }
        if (requestCode == GlobalContants.REQUEST_LOGIN && resultCode == RESULT_OK){
            loadStudents();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_information);

        // menuButton and titleText come from BaseActivity's shared header and are assumed to be
        // bound before this runs.
        menuButton.setVisibility(View.VISIBLE);
        titleText.setText("学生信息");
        menuButton.setOnClickListener(this);
        infoButton = (TextView) findViewById(R.id.stu_information_layout);
        infoButton.setOnClickListener(this);

        studentListView = (PullToRefreshListView) findViewById(R.id.stu_information);

        students = new ArrayList<StudentInfo>();
        studentAdapter = new StudentAdapter(StuInformationActivity.this, students);
        studentListView.setOnItemClickListener(this);

        studentListView.setMode(Mode.PULL_FROM_START);
        studentListView.setAdapter(studentAdapter);
        studentListView.setOnItemClickListener(this);
        // The long-click listener goes on the inner ListView returned by getRefreshableView,
        // because the pull-to-refresh wrapper is not itself the AdapterView.
        studentListView.getRefreshableView().setOnItemLongClickListener(this);
        // Any scroll or scroll-state change closes the action popup, so it never stays floating
        // over a row that has moved.
        studentListView.setOnScrollListener(new OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                dismissPopup();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                dismissPopup();
            }
        });
        // A pull first stamps the header's "last updated" label, then reloads. The spinner stops
        // only when loadStudents' callback calls onRefreshComplete.
        studentListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtil2.getLastRefreshTime();
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                loadStudents();
            }
        });
        studentListView.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                dismissPopup();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                dismissPopup();
            }
        });
        rootLayout = (LinearLayout) findViewById(R.id.activity_root_layout);
        // Initial fetch. Until it returns, the list shows the empty ArrayList created above.
        loadStudents();

    }

    /**
     * Opening a student requires a login. When logged out, the REQUEST_LOGIN result handled in
     * onActivityResult reloads the list after a successful login.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();

        if(!GlobalContants.getLoginState(this)) {
            intent.setClass(StuInformationActivity.this, LoginActivity.class);
            this.startActivityForResult(intent,GlobalContants.REQUEST_LOGIN);
        }else {
            // The list has a pull-to-refresh header, so positions start at 1
            StudentInfo student = this.students.get(position - 1);
            intent.setClass(StuInformationActivity.this, StuInformationDetailActivity.class);
            intent.putExtra("StudentInfo", student);
            // The whole list is passed on as well, so the detail screen can hand it to the update
            // screen. The cast relies on students being the ArrayList created in onCreate.
            intent.putExtra("List<StudentInfo>", (Serializable)this.students);
            this.startActivityForResult(intent,GlobalContants.ADD_STUDENT_REQUEST_CODE);
        }
    }

    /**
     * Any click closes the long-press popup first, including clicks on the popup's own actions.
     */
    @Override
    public void onClick(View v) {
        dismissPopup();
        switch (v.getId()) {
            case R.id.btnMenu:
            // The header menu button and the info layout share this branch, which shows the
            // current list in an AlertDialog.
            case R.id.stu_information_layout: {
                AlertDialog dialog = new AlertDialog(StuInformationActivity.this);
                dialog.setData(students);
                dialog.show();
                break;
            }
            case R.id.list_item_popup_delete_layout: {
                final StuDeleteDialog dialog = new StuDeleteDialog(this, "确认删除该学生信息?", "确定", "取消");
                dialog.setClickListener(new StuDeleteDialog.ClickListenerInterface() {
                    @Override
                    public void doCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void doConfirm() {
                        dialog.dismiss();
                        // The tag holds the StudentInfo that onItemLongClick attached to this
                        // popup action. The delete only runs after the user confirms.
                        deleteStudent((StudentInfo) v.getTag());
                    }
                });
                dialog.show();
                break;
            }
            // StuUpdateActivity returns under ADD_STUDENT_REQUEST_CODE, so a successful edit
            // reloads the list through onActivityResult.
            case R.id.list_item_popup_update_layout: {
                Intent intent = new Intent(StuInformationActivity.this, StuUpdateActivity.class);
                intent.putExtra("StudentInfo", (StudentInfo) v.getTag());
                this.startActivityForResult(intent,GlobalContants.ADD_STUDENT_REQUEST_CODE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Always returns true, so the long press is consumed and the row's normal click does not also
     * fire, even when no popup is shown.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

        // A row partly scrolled above the top of the list gets no popup.
        if ((view.getTop() + view.getPaddingTop()) < 0) {
            return true;
        }

        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        int[] rawLocation = new int[2];
        view.getLocationInWindow(rawLocation);
        int location_item = rawLocation[1];
        // A row whose bottom would pass the screen edge gets no popup, with a 3 px tolerance.
        // Example: heightPixels 1920, row at y 1800 with height 150 and no bottom padding gives
        // 1950 > 1923, so the press is ignored.
        if ((rootLayout.getPaddingBottom() + location_item + view.getHeight()) > (screenHeight + 3)) {
            return true;
        }

        // Any earlier popup is closed before a new one is built, so popupWindow never loses track
        // of a visible window.
        dismissPopup();
        int x = rawLocation[0];
        int y = rawLocation[1];

        View v = View.inflate(StuInformationActivity.this, R.layout.student_list_item_popup, null);
        RelativeLayout delete = (RelativeLayout) v.findViewById(R.id.list_item_popup_delete_layout);
        RelativeLayout update = (RelativeLayout) v.findViewById(R.id.list_item_popup_update_layout);
        delete.setOnClickListener(this);
        update.setOnClickListener(this);
        StudentInfo studentInfo = (StudentInfo) parent.getItemAtPosition(position);
        Logger.log(studentInfo.getName());
        // Both actions carry the same StudentInfo, which onClick reads back with getTag.
        delete.setTag(studentInfo);
        update.setTag(studentInfo);

        LinearLayout popupLayout = (LinearLayout) v.findViewById(R.id.frame);
        // Scales the popup content from 0 to full size over 300 ms. With no pivot given, it grows
        // from the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1);
        scaleAnimation.setDuration(300);

        popupWindow = new PopupWindow(v, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so the focusable, outside-touchable popup closes on an
        // outside tap. Being fully transparent, it draws nothing.
        ColorDrawable colorDrawable = new ColorDrawable(0x00000000);
        popupWindow.setBackgroundDrawable(colorDrawable);

        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        // The popup is placed at the row's window coordinates, so it covers the long-pressed row.
        popupWindow.showAtLocation(view, Gravity.LEFT | Gravity.TOP, x, y);
        popupLayout.startAnimation(scaleAnimation);
        return true;
    }

    /**
     * Clearing the field makes repeated calls harmless. Scroll callbacks can fire many times per
     * gesture.
     */
    private void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Credentials come from shared preferences and default to empty strings. The request is still
     * sent when the user is logged out.
     */
    private void loadStudents() {

        String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
        String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
        String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
        // RT is the current time in milliseconds as a decimal string, e.g. "1700000000000".
        String RT = System.currentTimeMillis() + "";

        // Keys and values are matched by index. The second, shorter key/value pair omits jwt and
        // is passed separately from the full parameter set.
        ApiClient.postSimple(RequestUrl.QUERY_RELATED_STUDENTS_URL,
                new String[]{"appid", "jwt", "ni", "RT",},
                new String[]{appid, jwt, customerId, RT},
                new String[]{"appid", "ni", "RT",},
                new String[]{appid, customerId, RT},
                2,
                StuInformationActivity.this,
                new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String responseText) {
                        ResponseParser parser = new ResponseParser(StudentInfo.class, responseText);
                        ResponseList<StudentInfo> responseList = parser.parseList();
                        // Only a SUCCESS code replaces the list. Any other code leaves the
                        // previous rows on screen.
                        if (responseList.getCode() == ResultCode.SUCCESS) {
                            students.clear();
                            students.addAll(responseList.getData());
                            studentAdapter.notifyDataSetChanged();
                        }
                        // The empty view is attached after each reply, so an empty result shows
                        // it. onRefreshComplete stops a pull spinner on both success and failure.
                        View emptyView = findViewById(R.id.empty);
                        studentListView.setEmptyView(emptyView);
                        studentListView.onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Call call, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(StuInformationActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(StuInformationActivity.this);
                        }
                        studentListView.onRefreshComplete();
                    }
                });
    }

    /**
     * Step one of deletion. It sends the school, class and school-code fields plus getStudentId,
     * and only then unbinds the student by its own record id.
     */
    private void deleteStudent(StudentInfo studentInfo){
        String schoolId = studentInfo.getSchoolId();
        String classId = studentInfo.getClassId();
        String schoolCode = studentInfo.getSchoolCode();
        String provinceStudentId = studentInfo.getStudentId();
        // The record id is captured as final because the anonymous callback below reads it after
        // this method returns.
        final String studentId = studentInfo.getId();
        ApiRequests.deleteStudent(schoolId, classId, schoolCode, provinceStudentId, StuInformationActivity.this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseText) {
                // A body of exactly "-1" is treated as failure. Any other text proceeds to the
                // unbind step.
                if(responseText.equals("-1")){
                    ToastUtil.showToast(StuInformationActivity.this, "删除学生失败");
                } else {
                    unbindStudent(studentId);
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(StuInformationActivity.this);
                } else if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(StuInformationActivity.this);
                } else {
                    ToastUtil.showToast(StuInformationActivity.this, "删除学生失败");
                }
            }
        });
    }

    /**
     * Step two of deletion. The unbind key set uses upper-case NI and SI, unlike the lower-case ni
     * in loadStudents.
     */
    private void unbindStudent(final String studentId){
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
                StuInformationActivity.this,
                new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String responseText) {
                ResponseParser parser = new ResponseParser(StudentInfo.class, responseText);
                ResponseList<StudentInfo> responseList = parser.parseList();
                // On success, the list is refetched from the server rather than having the row
                // removed locally.
                if(responseList.getCode() == ResultCode.SUCCESS){
                    loadStudents();
                } else {
                    ToastUtil.showToast(StuInformationActivity.this, "删除学生失败");
                }
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(StuInformationActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(StuInformationActivity.this);
                }
            }
        });
    }


}
