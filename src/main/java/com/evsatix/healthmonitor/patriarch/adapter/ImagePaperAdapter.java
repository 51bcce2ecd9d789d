/*
 * Pages a fixed list of prebuilt ImageViews in a ViewPager, using each view itself as the key for
 * its page.
 */
package com.evsatix.healthmonitor.patriarch.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImagePaperAdapter extends PagerAdapter{

    private ArrayList<ImageView> views;

    public ImagePaperAdapter(ArrayList<ImageView> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * A view can have only one parent, so the page is removed from any earlier parent before it is
     * added to the pager. The returned view is the key that isViewFromObject compares against.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = views.get(position);
        ViewParent parent = view.getParent();
        if(parent != null){
            ((ViewGroup) parent).removeView(view);
        }
        ((ViewPager)container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

}

}
