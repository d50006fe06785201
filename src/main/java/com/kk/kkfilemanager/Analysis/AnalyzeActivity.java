/*
 * Hosts AnalysisFragment under a tinted status bar. onCreate sets the layout, makes the status bar
 * translucent on API 19 and later, and tints it. It then tries a dark status bar flag by
 * reflection, wires the back button and puts the fragment in place. onResume and onPause report
 * page start and end to MobclickAgent, and finish closes with a fade.
 */
package com.kk.kkfilemanager.Analysis;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AnalyzeActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);// 通知栏所需颜色
        // The reflective lookups fail on windows without that class or method. The exception is
        // dropped, so the status bar keeps its default look there.
        Class clazz = getWindow().getClass();
        try {
            //noinspection rawtypes
            Class layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            //noinspection unchecked
            int darkModeFlag = field.getInt(layoutParams);
            //noinspection unchecked
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);

        } catch (Exception ignored) {
        }
        findViewById(R.id.back_up).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // replace puts a new AnalysisFragment in R.id.analyze_main_page each time onCreate runs.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.analyze_main_page, new AnalysisFragment(), null)
                .commit();
    }

    /**
     * Sets or clears only FLAG_TRANSLUCENT_STATUS, leaving the other window flags as they are,
     * then reapplies the attributes.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onPageStart and onPageEnd use the same name so MobclickAgent can pair them.
        MobclickAgent.onPageStart("AnalyzeActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("AnalyzeActivity");
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(android.R.anim.fade_in, R.anim.search_out);
    }
}
