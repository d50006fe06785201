/*
 * Base activity for a tabbed pager screen. It tints the status bar and makes it translucent, then
 * 200 ms after onCreate installs a custom action bar and a ViewPager whose tabs and adapter come
 * from the subclass's initTabs. A title indicator follows the pager: onPageScrolled feeds it the
 * absolute scroll position, and onPageSelected moves its current tab and ends any open action
 * mode. Because setup is delayed, viewPager, pagerAdapter, pagerItems and titleIndicator stay null
 * at first, and subclasses must check them before use.
 */
package com.kk.kkfilemanager.Category.apk;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocPagerAdapter;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocTab;
import com.kk.kkfilemanager.Category.ZipDoc.ZipDocTitleIndicator;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class AppPagerScrollerActivity extends BaseCategoryActivity implements
		OnPageChangeListener {

	/**
	 * Set by the subclass in initTabs, which setupViewPager calls before reading them.
	 */
	protected ZipDocPagerAdapter pagerAdapter;
	public ViewPager viewPager;
	private ZipDocTitleIndicator titleIndicator;

	protected ArrayList<ZipDocTab> pagerItems;

	/**
	 * Tab opened at setup; a value outside 0 to pagerItems.size() - 1 leaves the pager on its
	 * first page.
	 */
	private int defaultTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_fragment_pager);
        
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older releases skip it.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        
        SystemBarTintManager statusBarTint = new SystemBarTintManager(this);
        statusBarTint.setStatusBarTintEnabled(true);
        statusBarTint.setStatusBarTintResource(R.color.titlebar_color);
        
        // MIUI: request dark status bar icons via reflection
        Window window = getWindow();
        // The flag class is looked up by name; where it or setExtraFlags is absent, the exception
        // is swallowed and nothing changes. Passing the flag as both value and mask sets only that
        // bit.
        Class clazz = window.getClass();
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
		
		// Setup runs 200 ms later on the decor view, so the fields it sets are null until then.
		getWindow().getDecorView().postDelayed(new Runnable() {
			@Override
			public void run() {
				setupActionBar();
				setupViewPager();
			}
		}, 200);
		
        // Turns off the analytics library's automatic activity tracking, so the onPageStart and
        // onPageEnd calls here and in subclasses report the screens.
        MobclickAgent.openActivityDurationTrack(false);
	}
	
    private void setupActionBar() {
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // A value of 0 under mask 10 clears DISPLAY_SHOW_HOME (2) and DISPLAY_SHOW_TITLE (8),
        // leaving only the custom view enabled above.
        actionBar.setDisplayOptions(0, 10);
        View mActionBarView = LayoutInflater.from(this).inflate(R.layout.myactionbar, null);
        actionBar.setCustomView(mActionBarView);
        FrameLayout backLayout = (FrameLayout) mActionBarView.findViewById(R.id.back);
        TextView title =(TextView) mActionBarView.findViewById(R.id.title);
        
        // The title is the fixed text App for every subclass.
        title.setText("App");
        
        backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("PagerScrollerActivity");
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("PagerScrollerActivity");
    }

	private void setupViewPager() {
		// Must run first: it fills pagerItems and pagerAdapter, which the lines below read.
		initTabs();
		viewPager = (ViewPager) findViewById(R.id.vPager);
		int margin = getResources().getDimensionPixelOffset(
				R.dimen.fragment_viewpager_margin);
		viewPager.setPageMargin(margin);
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(AppPagerScrollerActivity.this);

		titleIndicator = (ZipDocTitleIndicator) findViewById(R.id.indicator_title);
		titleIndicator.setupTabs(pagerItems, viewPager);
		try {
			if (defaultTab >= 0 && defaultTab < pagerItems.size()) {
				titleIndicator.setDefaultTab(defaultTab);
				viewPager.setCurrentItem(defaultTab);
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	protected abstract void initTabs();

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		// Converts the page index and pixel offset to an absolute x. With a width of 1080 and a
		// margin of 20, page 1 scrolled 300 px gives 1 * 1100 + 300 = 1400.
		int offset = viewPager.getWidth() + viewPager.getPageMargin();
		int xPosition = position * offset + arg2;
		titleIndicator.onScrolled(xPosition);
	}

	@Override
	public void onPageSelected(int position) {
		titleIndicator.setCurrentTab(position);
		
		//exit edit mode when we switch tab
		ActionMode actionMode = getActionMode();
		if (actionMode != null)
			actionMode.finish();
	}

	@TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit; setAttributes then applies the changed
        // flags to the window.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button closes the activity, just as the custom back view does.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
}
