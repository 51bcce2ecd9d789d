/*
 * Adds one child view per adapter position and keeps a parallel list of checked flags that drives
 * each view's selected state. Taps flip a flag, clearing the others first in single mode, then
 * report every checked position to the listener. onMeasure and onLayout share one wrapping rule: a
 * tag goes on the current row unless the row already holds something and the tag would pass the
 * width. Any data change on the adapter discards the views and the checks, then rebuilds them.
 */
package com.evsatix.healthmonitor.patriarch.tag;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays the adapter's tag views out in rows, wrapping at the width. Check mode 1 is single choice,
 * 2 multiple; a checked tag is selected. An adapter that is a TagFilter pre-checks the positions
 * it passes each time its data changes.
 */
public class FlowTagLayout extends ViewGroup {

    private ListAdapter adapter;
    private int checkedMode;
    private OnTagSelectListener onTagSelectListener;
    /**
     * Holds one entry per child view at the same index; reloadTags rebuilds both together, and
     * setChecked keeps the list in step with the views' selected state.
     */
    private final List<Boolean> checked = new ArrayList<Boolean>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            reloadTags();
        }
    };

    public FlowTagLayout(Context context) {
        super(context);
    }

    public FlowTagLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        // Registering the observer makes later notifyDataSetChanged calls reload every tag.
        adapter.registerDataSetObserver(observer);
        reloadTags();
    }

    /**
     * reloadTags reads this value, so set it before setAdapter if the filter's pre-check must
     * honour single choice. Any value other than 1 lets taps toggle tags independently.
     */
    public void setTagCheckedMode(int checkedMode) {
        this.checkedMode = checkedMode;
    }

    public void setOnTagSelectListener(OnTagSelectListener onTagSelectListener) {
        this.onTagSelectListener = onTagSelectListener;
    }

    /**
     * Positions come back in ascending order.
     */
    public List<Integer> getSelectList() {
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                list.add(i);
            }
        }
        return list;
    }

    public void clearSelection() {
        for (int i = 0; i < checked.size(); i++) {
            setChecked(i, false);
        }
    }

    private void reloadTags() {
        // Every tag view is rebuilt from the adapter and all earlier checks are lost; only the
        // filter decides what starts checked.
        removeAllViews();
        checked.clear();
        boolean any = false;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(i, null, this);
            addView(tag);
            // In single mode only the first position the filter passes is checked, because any is
            // then true for every later one.
            boolean check = adapter instanceof TagFilter && ((TagFilter) adapter).test(i)
                    && !(checkedMode == 1 && any);
            any |= check;
            checked.add(check);
            tag.setSelected(check);
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTagClicked(position);
                }
            });
        }
    }

    private void onTagClicked(int position) {
        // The new state is read before clearSelection, which would otherwise make the tapped tag
        // look unchecked. So tapping the checked tag in single mode leaves nothing checked.
        boolean check = !checked.get(position);
        if (checkedMode == 1) {
            clearSelection();
        }
        setChecked(position, check);
        if (onTagSelectListener != null) {
            // The listener gets the full list of checked positions after the change, not just the
            // tapped one.
            onTagSelectListener.onTagsSelected(this, getSelectList());
        }
    }

    private void setChecked(int position, boolean check) {
        checked.set(position, check);
        getChildAt(position).setSelected(check);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This is the room for tags inside the horizontal padding; an UNSPECIFIED width means no
        // limit, so all tags stay on one line.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            maxWidth = Integer.MAX_VALUE;
        }
        int lineWidth = 0, lineHeight = 0, width = 0, height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Passing 0 as the space used lets each tag take up to the whole width;
            // measureChildWithMargins takes off the padding and the margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A row wraps only when it already holds a tag, so a tag wider than maxWidth still
            // gets a row of its own. For example, with 300 px and tags 120 wide, the third would
            // reach 360, so it starts a second row; width ends at 240 and height at two row
            // heights.
            if (lineWidth > 0 && lineWidth + w > maxWidth) {
                height += lineHeight;
                lineWidth = 0;
                lineHeight = 0;
            }
            lineWidth += w;
            lineHeight = Math.max(lineHeight, h);
            width = Math.max(width, lineWidth);
        }
        // Adds the height of the last row, which the loop never closes.
        height += lineHeight;
        // resolveSize fits the wanted size into the parent's spec.
        setMeasuredDimension(
                resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the same wrap test as onMeasure in layout coordinates: x starts at the left padding
        // and maxRight is the right edge inside the padding. The two tests must agree, or tags
        // fall outside the measured height.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += lineHeight;
                lineHeight = 0;
            }
            // The margins shift the child inside its cell, while the advance w includes them.
            child.layout(x + lp.leftMargin, y + lp.topMargin,
                    x + lp.leftMargin + child.getMeasuredWidth(), y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            lineHeight = Math.max(lineHeight, h);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        // Tags added without params get wrap-content MarginLayoutParams. With checkLayoutParams
        // and the converting overrides below, every child ends up with the MarginLayoutParams that
        // onMeasure and onLayout cast to.
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
