/*
 * Shows two swipeable pages, zip files at index 0 and documents at index 1, on top of the base
 * pager activity. setupPages is called by the base class before the pager needs its adapter.
 * Pressing back on the first page hands the exit to the zip fragment instead of the default back
 * handling.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class DocZipActivity extends PagerScrollerActivity {

    @Override
    protected void setupPages(){
        // Tab indexes must match list positions, because the indicator uses a tab's index as the
        // page to open.
        this.tabs= new ArrayList<ZipDocTab>();
        this.tabs.add(new ZipDocTab(0, getString(R.string.category_zip), new ZipFragment()));
        this.tabs.add(new ZipDocTab(1, getString(R.string.category_document), new DocListFragment()));
        this.pagerAdapter = new ZipDocPagerAdapter(this, getSupportFragmentManager(), tabs);
    }

    @Override
    public void onBackPressed() {
        // getItem(0) returns the same ZipFragment instance stored in the first tab.
        if (pager.getCurrentItem() == 0) {
            ((ZipFragment)pagerAdapter.getItem(0)).finishWithZipCount();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocZipActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DocZipActivity");
    }
}
