/*
 * Callback interface for a tag click, receiving the FlowTagLayout, the clicked view and its
 * position.
 */
package com.evsatix.healthmonitor.patriarch.tag;

import android.view.View;

public interface OnTagClickListener {

    /**
     * 标签点击事件监听器
     *
     * @param parent   父控件
     * @param view     被点击的控件
     * @param position 被点击的控件位置
     */
    void onTagClick(FlowTagLayout parent, View view, int position);

}
