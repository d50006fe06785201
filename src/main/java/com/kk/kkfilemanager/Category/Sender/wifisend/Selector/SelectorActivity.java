/*
 * Hosts seven tabbed selector fragments in a ViewPager kept in step with action-bar tabs, and
 * keeps a running count of selected items fed by SelectorChangedReceiver broadcasts. The count
 * sets the next button's label and whether it is enabled. On next, it gathers every tab's
 * selections through SelectionProvider and opens SendingActivity when the shared SenderSettings
 * socket is open and connected, or ScanReceiverActivity otherwise. Back and home clear any
 * selection before leaving. onDestroy releases the two receivers registered in onCreate and closes
 * the shared socket.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity.ScanReceiverActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity.SendingActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;

/**
 * 选中文件的界面,包含item
 */
public class SelectorActivity extends BaseActivity implements View.OnClickListener, SelectorChangedReceiver.SelectionListener{
    private TabPagerAdapter tabAdapter;
    private TextView nextButton;
    /**
     * The count changes only through broadcasts and clearSelection; it is never recomputed from
     * the fragments.
     */
    private int selectedCount = 0;
    SelectorChangedReceiver selectorChangedReceiver;
    private CancelReceiver cancelReceiver;
    /**
     * Any broadcast with this action clears every selection through CancelReceiver.
     */
    public static String CANCEL_ACTION = "cancel all select file";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.file_selector);
        // The translucent status flag exists from API 19, so it is applied only there.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            setStatusBarDarkMode(true);
        }
        // Tints the status bar area with the title bar color, shown through the translucent status
        // bar.
        SystemBarTintManager statusBarTint = new SystemBarTintManager(this);
        statusBarTint.setStatusBarTintEnabled(true);
        statusBarTint.setStatusBarTintResource(R.color.titlebar_color);
        // Reflection applies a vendor-specific dark status bar flag when the window class has it;
        // elsewhere the lookup throws, and the exception is swallowed so setup continues.
        Class clazz = getWindow().getClass();
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method m = clazz.getMethod("setExtraFlags", int.class, int.class);
            m.invoke(getWindow(), darkModeFlag, darkModeFlag);
        }catch (Exception e){}
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CANCEL_ACTION);
        cancelReceiver = new CancelReceiver();
        this.registerReceiver(cancelReceiver, intentFilter);
        // The listener is set before registering, so every change delivered afterwards reaches
        // onSelectionChanged.
        selectorChangedReceiver = new SelectorChangedReceiver();
        selectorChangedReceiver.setListener(this);
        selectorChangedReceiver.register();
        // Besides the tabs, this creates nextButton, which onSelectionChanged and clearSelection
        // update.
        initActionBarTabs();

        // 友盟统计
        MobclickAgent.openActivityDurationTrack(false);
    }
    @TargetApi(19)
    private void setStatusBarDarkMode(boolean darkmode) {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        if (darkmode) {
            params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        } else {
            params.flags &= (~WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        window.setAttributes(params);
    }
    @Override
    protected void onDestroy() {
        // Releases both receivers registered in onCreate.
        selectorChangedReceiver.unregister();
        this.unregisterReceiver(cancelReceiver);
        // The shared socket is closed when this screen is destroyed, and its reference is cleared
        // only after a successful close.
        if (SenderSettings.socket != null) {
            if (!SenderSettings.socket.isClosed() ) {
                try {
                    SenderSettings.socket.close();
                    SenderSettings.socket = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //友盟统计
        MobclickAgent.onPageStart("FileChoserActivity");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        //友盟统计
        MobclickAgent.onPageEnd("FileChoserActivity");
        MobclickAgent.onPause(this);
    }

    /**
     * The order of addTab calls fixes the indices; onBackPressed depends on the file browser at 0
     * and images at 2.
     */
    private void initActionBarTabs() {
        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setTitle(R.string.selected_file_to_send);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        tabAdapter = new TabPagerAdapter(this, viewPager);
        tabAdapter.addTab(bar.newTab().setText(R.string.file), FileBrowserFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.app), AppSelectorFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.category_picture), ImageSelectorFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.category_video), VideoSelectorFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.category_music), MusicSelectorFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.doc), DocumentSelectorFragment.class, null);
        tabAdapter.addTab(bar.newTab().setText(R.string.category_zip), ZipSelectorFragment.class, null);
        // Index 1, the app tab, is selected as the starting page.
        bar.setSelectedNavigationItem(1);
        nextButton = (TextView) findViewById(R.id.btn2);
        // With a count of 0, the button starts disabled with a label showing zero.
        nextButton.setEnabled(selectedCount > 0);
        nextButton.setText(String.format(getString(R.string.hasChosen), selectedCount));
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onSelectionChanged(boolean increase) {
        if(increase){
            selectedCount++;
        }else{
            selectedCount--;
        }
        if(selectedCount > 0){
            nextButton.setEnabled(true);
        }else{
            nextButton.setEnabled(false);
        }
        nextButton.setText(String.format(getString(R.string.hasChosen), selectedCount));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn2) {
        	MobclickAgent.onEvent(SelectorActivity.this, "click_share_next");
        	Intent intent;
        	// An open, connected socket means a receiver is already linked, so scanning is
        	// skipped; otherwise the user scans for a receiver first.
        	if (SenderSettings.socket != null) {
        		if (!SenderSettings.socket.isClosed() && SenderSettings.socket.isConnected()) {
        			intent = new Intent(this, SendingActivity.class);
        		}else{
        			intent = new Intent(this, ScanReceiverActivity.class);
        		}
        	}else{
        		intent = new Intent(this, ScanReceiverActivity.class);
        	}
            Bundle bundle = new Bundle();
            // Selections from all tabs travel to the next screen as one Serializable list under
            // "tranList".
            bundle.putSerializable("tranList", collectSelectedFiles());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // With items selected, Home clears them instead of leaving; only with nothing
                // selected does it finish.
                if (selectedCount > 0) {
                    clearSelection();
                } else {
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        //need to refactor this when add or remove tab
    	if (tabAdapter.getCurrentPosition() == 2) {
    		if (!((ImageSelectorFragment) tabAdapter.getItem(2)).handleBack()) {
    			if (selectedCount > 0) {
                    clearSelection();
                } else {
                    super.onBackPressed();
                }
    		}
    	}
    	else if(tabAdapter.getCurrentPosition() == 0){
            if(!((FileBrowserFragment) tabAdapter.getItem(0)).handleBack()){
                if(selectedCount > 0){
                    clearSelection();
                }
                else
                    super.onBackPressed();
            }
        }
        else{
            // Other tabs skip fragment handling: clear if anything is selected, otherwise leave.
            if(selectedCount > 0){
                clearSelection();
            }
		    else
                super.onBackPressed();
        }
    }

    private ArrayList<TransferItem> collectSelectedFiles() {
        // The capacity of 30 only presizes the list, which grows as needed.
        ArrayList<TransferItem> selectedFiles = new ArrayList<TransferItem>(30);
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            // Every tab fragment must implement SelectionProvider, or this cast fails; getItem
            // creates fragments not yet built, so tabs never visited are also asked.
            SelectionProvider provider = (SelectionProvider) tabAdapter.getItem(i);
            Collection<TransferItem> tabSelected = provider.getSelectedFiles();
            // A null result from a provider is treated as no selection.
            if (tabSelected != null)
                selectedFiles.addAll(tabSelected);
        }
        return selectedFiles;
    }

    /**
     * Clears every tab and resets the count and button directly, without going through selection
     * broadcasts.
     */
    private void clearSelection() {
        for (int i = 0; i < tabAdapter.getCount(); i++) {
            SelectionProvider provider = (SelectionProvider) tabAdapter.getItem(i);
            provider.clearSelection();
        }
        selectedCount = 0;
        nextButton.setEnabled(false);
        nextButton.setText(String.format(getString(R.string.hasChosen), selectedCount));
    }

    /**
     * Keeps action-bar tabs and pager pages in step both ways: choosing a tab moves the pager, and
     * swiping selects the matching tab. Each tab's fragment is created on first request and cached
     * in its TabInfo.
     */
    public static class TabPagerAdapter extends FragmentPagerAdapter
            implements ActionBar.TabListener, ViewPager.OnPageChangeListener {
        private final Activity activity;
        private final ActionBar actionBar;
        private final ViewPager viewPager;
        private final ArrayList<TabInfo> tabs = new ArrayList<TabInfo>();
        int lastPosition = 0;
        /**
         * Updated only in onPageSelected, so it stays 0 until the first page change.
         */
        int currentPosition = 0;

        public TabPagerAdapter(Activity activity, ViewPager pager) {
            super(activity.getFragmentManager());
            this.activity = activity;
            actionBar = activity.getActionBar();
            viewPager = pager;
            // The adapter registers itself as both the pager's adapter and its page listener.
            viewPager.setAdapter(this);
            viewPager.setOnPageChangeListener(this);
        }

        /**
         * Holds a tab's fragment class, its arguments and the cached fragment instance.
         */
        static final class TabInfo {
            private final Class<?> clazz;
            private final Bundle args;
            private Fragment fragment;

            TabInfo(Class<?> _class, Bundle _args) {
                clazz = _class;
                args = _args;
            }
        }

        public void addTab(ActionBar.Tab tab, Class<?> clazz, Bundle args) {
            TabInfo info = new TabInfo(clazz, args);
            // The TabInfo is stored as the tab's tag, so onTabSelected can find the tab's index by
            // identity.
            tab.setTag(info);
            tab.setTabListener(this);
            tabs.add(info);
            actionBar.addTab(tab);
            // Notifying the pager makes it pick up the new page count.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public Fragment getItem(int position) {
            TabInfo info = tabs.get(position);
            // The fragment is created once and then cached, so later calls from the pager and the
            // activity return the same instance.
            if (info.fragment == null) {
                info.fragment = Fragment.instantiate(activity, info.clazz.getName(), info.args);
            }
            return info.fragment;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Swiping moves the selected tab to match the page and records the position for
            // onBackPressed.
            actionBar.setSelectedNavigationItem(position);
            currentPosition = position;
        }

        private int getCurrentPosition(){
            return currentPosition;
        }

        @Override
        public void onPageScrollStateChanged(int status) {
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            Object tag = tab.getTag();
            // The tab's tag is compared by identity with each TabInfo to find its index, and the
            // pager moves to that page.
            for (int i = 0; i < tabs.size(); i++) {
                if (tabs.get(i) == tag) {
                    viewPager.setCurrentItem(i);
                }
            }
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }

    private class CancelReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears only when something is selected, so a cancel with an empty selection changes
            // nothing.
            if(selectedCount > 0)
                clearSelection();
        }
    }
}
