/*
 * Base activity for a screen of swipeable pages with a tab strip above them. onCreate sets the
 * layout, makes the status bar translucent on KitKat and later, tints it, tries a vendor dark
 * status bar flag through reflection, installs a custom action bar and then calls initViewPager.
 * initViewPager calls the subclass's setupPages, which must fill `tabs` and `pagerAdapter` before
 * the pager and indicator use them. Page changes keep the indicator in sync and end any open
 * action mode.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public abstract class  PagerScrollerActivity extends BaseCategoryActivity implements ViewPager.OnPageChangeListener {
    protected ZipDocPagerAdapter pagerAdapter;
    public ViewPager pager;
    private ZipDocTitleIndicator titleIndicator;
    protected ArrayList<ZipDocTab> tabs;
    /**
     * Index of the page shown first; valid values are 0 to tabs.size() minus one.
     */
    private int defaultTab=0;
    abstract protected void setupPages();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_fragment_pager);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager sbt = new SystemBarTintManager(this);
        sbt.setStatusBarTintEnabled(true);
        sbt.setStatusBarTintResource(R.color.titlebar_color);

        Window window = getWindow();
        Class clazz = window.getClass();
        // MIUI only: request the dark status bar mode through reflection; other systems ignore the failure
        try {
            int darkModeFlag;
            Class layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored and the flag value is
            // read from the class.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags",
                    Integer.TYPE, Integer.TYPE);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);

        } catch (Exception e) {

        }

        setupActionBar();

        initViewPager();

        // Turns off the analytics library's automatic activity timing, leaving page timing to the
        // onPageStart and onPageEnd calls.
        MobclickAgent.openActivityDurationTrack(false);
    }
    private void setupActionBar() {
        ActionBar actionBar=getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // A zero value with this mask clears the home icon and title, leaving only the custom view
        // shown.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        View view = LayoutInflater.from(this).inflate(
                R.layout.myactionbar, null);
        actionBar.setCustomView(view);

        FrameLayout backLayout = (FrameLayout) view.findViewById(R.id.back);
        TextView textview2 = (TextView) view.findViewById(R.id.title);
        textview2.setText("Doc");

        // The custom back area simply finishes this activity.
        backLayout.setOnClickListener(new View.OnClickListener() {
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

    private void initViewPager() {
        // Must come first: setAdapter and setupTabs below read the `pagerAdapter` and `tabs`
        // fields that setupPages assigns.
        setupPages();
		pager = (ViewPager)findViewById(R.id.vPager);
		// Spacing between pages in pixels, taken from a dimension resource.
		pager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.fragment_viewpager_margin));		
		pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(this);

        titleIndicator = (ZipDocTitleIndicator) findViewById(R.id.indicator_title);
        // Needs the pager, since tab clicks and setCurrentTab move it.
        titleIndicator.setupTabs(tabs, pager);
        try{
            // A default outside the tab range is logged and raises IndexOutOfBoundsException; with
            // two tabs only 0 and 1 pass.
            if (defaultTab<0||defaultTab>=tabs.size()){
                Log.v("default",String.valueOf(defaultTab));
                throw new IndexOutOfBoundsException();
            }

            titleIndicator.setDefaultTab(defaultTab);
            pager.setCurrentItem(defaultTab);
        }
        catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Converts the page position into an absolute scroll offset: width 1080, margin 20,
        // position 1 and 300 pixels into the swipe give 1100 + 300 = 1400.
        titleIndicator.onScrolled((pager.getWidth() + pager.getPageMargin()) * position + positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Keeps the tab strip on the selected page, and ends any action mode from getActionMode so
        // work started on one page does not carry over to the next.
        titleIndicator.setCurrentTab(position);
        ActionMode actionMode=getActionMode();
        if (actionMode!=null) {
            actionMode.finish();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Sets or clears only the translucent status bit, leaving other window flags as they
            // were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action bar's home button closes the activity, the same as the custom back area.
            case android.R.id.home:

                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
