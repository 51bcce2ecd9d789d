/*
 * Gives each activity a shared frame: onCreate replaces the window content with a vertical
 * container holding the layout_activity title bar, and the setContentView overrides add a
 * subclass's own layout below it in that container. It also wires the title bar's back icon to
 * finishActivity and exposes the bar's views as public fields. It registers the activity with
 * MainApplication, and onDestroy removes it again and cancels its tagged OkGo requests.
 */
package com.evsatix.healthmonitor.patriarch.base;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.evsatix.healthmonitor.patriarch.R;

/*
  Activity基类
 */

public class BaseActivity extends AppCompatActivity {
    public ImageView menuButton;//右上角按钮
    private LinearLayout contentLayout;
    public ImageView backButton;
    public ImageView homeButton;
    public RelativeLayout titleLayout;
    public TextView titleText;

    /**
     * Clears android.R.id.content and puts a new vertical LinearLayout there, so everything later
     * inflated into contentLayout stacks top to bottom after the given layout.
     */
    private void initContentLayout(int layout) {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        contentView.removeAllViews();
        contentLayout = new LinearLayout(this);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setFitsSystemWindows(true);
        contentView.addView(contentLayout);
        LayoutInflater.from(this).inflate(layout, contentLayout, true);
    }

    /**
     * Called by the back icon; subclasses can override it to run steps before closing or to
     * replace the close.
     */
    protected void finishActivity() {
        finish();
    }

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initContentLayout touches the content view, because the window rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 更新层
        initContentLayout(R.layout.layout_activity);

        // 将activity加入到一个管理类,方便管理
        MainApplication.getInstance().addActivity(this);


        //全版块为标题栏的按钮统一处理
        backButton = (ImageView) findViewById(R.id.backIcon);
        // The title views below are looked up from the inflated layout_activity, so that layout
        // must contain these ids or the casts and calls fail.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
        titleText = (TextView) findViewById(R.id.titleText);
        homeButton = (ImageView) this.findViewById(R.id.homeIcon);
        titleLayout = (RelativeLayout) this.findViewById(R.id.title_layout);
        menuButton = (ImageView) this.findViewById(R.id.btnMenu);
        ImageView view = (ImageView) findViewById(2131165333);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the OkGo requests tagged with this activity, so a request is stopped here
        // only if it was tagged with it.
        OkGo.getInstance().cancelTag(this);
        MainApplication.getInstance().removeActivity(this);
    }

    /**
     * Inflates into contentLayout instead of replacing the window content, so the title bar stays
     * on top. A subclass must call super.onCreate first, or contentLayout is still null and this
     * throws.
     */
    @Override
    public void setContentView(int layoutResID) {
        LayoutInflater.from(this).inflate(layoutResID, contentLayout, true);
    }

    @Override
    public void setContentView(View child) {
        contentLayout.addView(child);
    }

    @Override
    public void setContentView(View child, ViewGroup.LayoutParams params) {
        contentLayout.addView(child, params);
    }
}
