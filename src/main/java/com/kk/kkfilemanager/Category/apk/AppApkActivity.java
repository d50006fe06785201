/*
 * Two-tab pager screen with installed apps on tab 0 and apk files on tab 1, built when the base
 * class calls initTabs during its delayed setup. On the app tab, back is routed to AppFragment
 * instead of the default handling.
 */
package com.kk.kkfilemanager.Category.apk;

import com.kk.kkfilemanager.Category.ZipDoc.ZipDocPagerAdapter;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocTab;
import com.kk.kkfilemanager.Category.apk.list.ApkSelectionState;
import com.kk.kkfilemanager.Category.apk.packages.AppFragment;
import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AppApkActivity extends AppPagerScrollerActivity {
	
	@Override
	protected void initTabs() {
		pagerItems = new ArrayList<ZipDocTab>();
		pagerItems.add(new ZipDocTab(0, getString(R.string.app), new AppFragment()));
		pagerItems.add(new ZipDocTab(1, getString(R.string.apk), new ApkSelectionState()));
		
		pagerAdapter = new ZipDocPagerAdapter(this,
				getSupportFragmentManager(), pagerItems);
	}
	
	@Override
	public void onBackPressed() {
		// viewPager is null until the base class's delayed setup runs, so early back presses take
		// the default path; the cast relies on tab 0 being the AppFragment added in initTabs.
		if (viewPager != null && viewPager.getCurrentItem() == 0) {
			((AppFragment) pagerAdapter.getItem(0)).finishWithResult();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AppApkActivity");
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AppApkActivity");
    }
}
