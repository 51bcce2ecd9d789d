/*
 * Predicate on a tag position: it returns true when that tag counts as valid.
 */
package com.evsatix.healthmonitor.patriarch.tag;

public interface TagFilter {

    /**
     * 标签过滤器
     * @param position 标签所在位置
     * @return true 有效 ，false 无效
     */
    boolean test(int position);

}
