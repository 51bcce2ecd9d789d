/*
 * Shows a class-selection screen: tapping a row opens a popup list of class numbers, and tapping
 * an entry writes it into the class label and closes the popup. onCreate binds the views and click
 * listeners, builds the popup through initClassPopup, and then issues several ApiRequests calls.
 * onClick handles both the row and an add-student button, which opens AddStuInfoActivity. The
 * popup must be built before any click reaches onClick, and onDestroy also relies on it.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.adapter.StringListAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectionActivity extends BaseActivity implements View.OnClickListener {


    /**
     * classNameText shows the chosen class, and addStudentButton opens the add-student screen.
     */
    private TextView addStudentButton,classNameText;

    /**
     * classSpinnerView is both the view that opens the popup when clicked and the anchor it drops
     * down from.
     */
    private LinearLayout classSpinnerView;
    private View popupView;
    /**
     * classPopup and classAdapter are created once in initClassPopup and reused each time the
     * popup is shown.
     */
    private PopupWindow classPopup;
    private StringListAdapter classAdapter;





    //班级选择的弹窗初始化
    private void initClassPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.item_class, null);
        ListView popupList = popupView.findViewById(R.id.item_class_lv);
        //设置PopupWindow的宽度为屏幕宽度减去边距
        int screenPadding = getResources().getDimensionPixelOffset(R.dimen.x50);
        // The width is the screen width minus two paddings, minus the x140 dimension, minus 10
        // more pixels. For example, a 1080 px screen with x50 = 40 and x140 = 120 gives 1080 - 80
        // - 120 - 10 = 870 px.
        int width =ScreenUtil.getScreenWidth(this)-screenPadding*2-getResources().getDimensionPixelOffset(R.dimen.x140)-10;
        // Passing true makes the popup focusable, so it takes touches and key events while it is
        // shown.
        classPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        classPopup.setTouchable(true);
        // An empty ColorDrawable background is set because on older platform versions a
        // PopupWindow needs a background to close on outside touches or back.
        classPopup.setBackgroundDrawable(new ColorDrawable());
        classAdapter = new StringListAdapter(this);
        popupList.setAdapter(classAdapter);
        // The list is fixed at five entries and is final so the item listener can index into it.
        // Its order matches the adapter rows, so tapping position 2 writes "03".
        final List<String> classes = new ArrayList<>();
        classes.add("01");
        classes.add("02");
        classes.add("03");
        classes.add("04");
        classes.add("05");
        classAdapter.setItems(classes);
        popupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                classNameText.setText(classes.get(position));
                classPopup.dismiss();
            }
        });
    }





    @Override
    public void onClick(View view) {

        // Only these two ids are handled; clicks on any other view do nothing.
        switch (view.getId()){

            case R.id.class_spinner:
                // Drops the popup below the row; classPopup must already have been built by
                // initClassPopup.
                classPopup.showAsDropDown(classSpinnerView);
                break;

            case R.id.patriarch_add_stu_tv:
                // Opens the add-student screen with a type extra of "2", and this screen stays on
                // the back stack.
                startActivity(new Intent(ClassSelectionActivity.this,AddStuInfoActivity.class).putExtra("type", "2"));
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup if it is still showing while the activity is destroyed. classPopup is
        // set in onCreate by initClassPopup.
        classPopup.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_selection);
        // titleText is inherited from BaseActivity and is used right after the content view is
        // set.
        titleText.setText("班级选择");
        classNameText=findViewById(R.id.patriarch_classname_tv);
        addStudentButton=findViewById(R.id.patriarch_add_stu_tv);
        addStudentButton.setOnClickListener(this);

        classSpinnerView=findViewById (R.id.class_spinner);
        classSpinnerView.setOnClickListener(this);



        // The popup is built after the views are bound because its item listener writes into
        // classNameText.
        initClassPopup();



        // Each request below gets this activity and its own callback; this screen does not read
        // any of their results.
        ApiRequests.classSchool("3209844", this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });

        ApiRequests.classInfo("1","5230","3206230181",this,new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });


        ApiRequests.schoolType(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });


        ApiRequests.symptom(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });


        ApiRequests.diagnose(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });

        ApiRequests.hospitalize(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });


        ApiRequests.leaveReason(this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });


        ApiRequests.classSchool("1", this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Call call, Response response, Exception e) {

            }
        });



    }
}
