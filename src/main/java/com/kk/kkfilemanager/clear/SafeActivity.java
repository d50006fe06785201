/*
 * Hosts CleanToolsFragment under a tinted title bar and closes itself when a
 * "finish_safe_activity" broadcast arrives. On creation it registers that receiver, sets up the
 * status bar and adds the fragment as the first back-stack entry. It then broadcasts finish
 * actions for the boost and clean-done screens. The back arrow and the system back key share one
 * rule: with only that first entry left the activity finishes, otherwise one fragment is popped
 * and the title reset. onDestroy releases the receiver that onCreate registered.
 */
package com.kk.kkfilemanager.clear;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SafeActivity extends AppCompatActivity {
    private TextView titleView;
    private LinearLayout backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("finish_safe_activity");
        // Paired with unregisterReceiver in onDestroy, so the receiver lives for the whole
        // activity and not only while it is visible.
        registerReceiver(finishReceiver, filter);
        setContentView(R.layout.activity_safe);
        initViews();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, hence this version check and the
            // @TargetApi on the helper.
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);
        //修改状态栏字体颜色
        Class<? extends Window> clazz = getWindow().getClass();
        // Looks up a vendor-specific window flag and setter by reflection to darken the status bar
        // text. On builds without that class or method the exception is swallowed and nothing
        // changes.
        try {
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {

        }
        // addToBackStack makes this first fragment count as one back-stack entry, which is why
        // back handling finishes at a count of 1. commitAllowingStateLoss commits even if the
        // state has already been saved.
        getFragmentManager().beginTransaction().add(R.id.prefs_container, new CleanToolsFragment(), "PREFERENCE_FRAGMENT").addToBackStack(null).commitAllowingStateLoss();

        sendBroadcast(new Intent("finish_boost_activity"));
        sendBroadcast(new Intent("finish_clean_done_activity"));

        // Removes the window's own background, so only the layout is drawn.
        getWindow().setBackgroundDrawable(null);
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Sets or clears only the translucent-status bit and keeps the other window flags.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.title);
        backButton = (LinearLayout) findViewById(R.id.back_up);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed.
                if (getFragmentManager().getBackStackEntryCount() == 1) {
                    finish();
                } else {
                    getFragmentManager().popBackStack();
                    titleView.setText("Results");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            getFragmentManager().popBackStack();
            titleView.setText("Results");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics session and page tracking here are paired with the calls in onPause.
        MobclickAgent.onResume(this);// resume统计
        MobclickAgent.onPageStart("SafeActivity"); // 统计页面(仅针对Activity，第一个参数为页面名称)

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);// pause统计
        MobclickAgent.onPageEnd("SafeActivity");
    }

    /**
     * 收到结束广播时关闭本页面的广播接收器
     */
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // Only the finish action is acted on, although the filter already limits delivery to
            // it.
            if (action != null && action.equals("finish_safe_activity")) {
                finish();
            }
        }

    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }
}
