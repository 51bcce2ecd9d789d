/*
 * Shows a three-page swipe guide; when the start button is tapped, it records that the guide was
 * seen and moves on to login.
 */
package com.evsatix.healthmonitor.patriarch.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.adapter.ImagePaperAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;

import java.util.ArrayList;

/**
 * First-run guide: a few pages to swipe through, then on to login.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // The inherited title bar is hidden on this screen.
        titleLayout.setVisibility(View.GONE);
        ArrayList<ImageView> pages = new ArrayList<>();
        // Each page is a bare ImageView coloured only by its background, with no picture set, and
        // the list keeps the order of the colours.
        for (int color : new int[]{Color.rgb(66, 128, 255), Color.rgb(46, 158, 79), Color.rgb(255, 152, 0)}) {
            ImageView page = new ImageView(this);
            page.setBackgroundColor(color);
            pages.add(page);
        }
        ((ViewPager) findViewById(R.id.guide_pager)).setAdapter(new ImagePaperAdapter(pages));
        findViewById(R.id.guide_start).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The flag is written before leaving, and SharedPrefsUtil stores it with apply.
        SharedPrefsUtil.putBooleanPref(this, GlobalContants.IS_USER_GUIDE_SHOWED, true);
        Intent toLogin = new Intent(this, LoginActivity.class);
        // LoginActivity is told this is the first run through the "isFirst" extra.
        toLogin.putExtra("isFirst", true);
        startActivity(toLogin);
        // finish takes the guide off the back stack, so pressing Back from login does not return
        // to it.
        finish();
    }
}
