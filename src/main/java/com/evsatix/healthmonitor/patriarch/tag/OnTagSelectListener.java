/*
 * Callback receiving a FlowTagLayout and the list of indices of its selected tags.
 */
package com.evsatix.healthmonitor.patriarch.tag;

import java.util.List;

public interface OnTagSelectListener {

    /**
     * 标签选中事件监听器
     * @param parent 父控件
     * @param selectedList 选中标签的索引集合
     */
    void onTagsSelected(FlowTagLayout parent, List<Integer> selectedList);

}
