/*
 * Shows one clickable view per tab in a row and keeps it in step with a ViewPager. setupTabs must
 * be called first, since it stores the pager and adds the tab views; with fewer than two tabs
 * nothing is added. Clicks and page selections both go through setCurrentTab, which moves the
 * selection and changes the pager page only when it differs.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

public class ZipDocTitleIndicator extends LinearLayout implements View.OnClickListener {
    private int currentTab = 0;
    private int tabCount = 0;

    private ViewPager pager;
    private LayoutInflater inflater;

    public ZipDocTitleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflater = ((Activity) context).getLayoutInflater();
    }

    public void setupTabs(List<ZipDocTab> tabs, ViewPager pager) {
        this.pager = pager;
        setWillNotDraw(false);
        tabCount = tabs.size();
        if (tabCount <= 1) return;
        for (int i = 0; i < tabCount; i++) {
            View tabView = tabs.get(i).createTabView(inflater, this);
            ((LayoutParams) tabView.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
            tabView.setOnClickListener(this);
            addView(tabView);
        }
        setCurrentTab(currentTab);

    }

    public void onScrolled(int offset) {
        invalidate();
    }


    public void setCurrentTab(int position) {
        // Child positions match tab indexes because tabs are added in list order.
        getChildAt(currentTab).setSelected(false);
        currentTab = position;
        getChildAt(currentTab).setSelected(true);
        invalidate();
        // The pager is moved only when it is on another page, so the call back through
        // onPageSelected does not loop.
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position);
        }


    }

    @Override
    public void onClick(View v) {
        setCurrentTab(v.getId());
    }

    public void setDefaultTab(int i) {
        // Only stores the index without updating any selection or the pager.
        currentTab=i;
    }
}
