/*
 * Shows the music category screen by hosting a MusicFragment in the music_list container, under a
 * custom action bar with a back area and title. onCreate colors the status bar and tries a window
 * extension flag through reflection before the fragment is added. The back key hands control to
 * the fragment, which sets RESULT_OK with the music count and finishes the activity. The action
 * bar's back area and the home item both finish without setting a result. Page start and end
 * events are reported to the analytics agent in onResume and onPause.
 */
package com.kk.kkfilemanager.Category.music;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

public class MusicActivity extends BaseCategoryActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.titlebar_color);//通知栏所需颜色

        // MIUI: set the status bar dark mode flag via reflection
        Window window = getWindow();
        Class clazz = window.getClass();
        // A missing class, field or method throws, and the empty catch swallows it, so devices
        // without these members just skip this step and setup continues.
        try {
            int darkModeFlag = 0;
            Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is passed as both value and mask, so only that one bit is set.
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
        setupActionBar();
        // Replaces whatever is in music_list. onBackPressed later finds the fragment by this same
        // id, so the two must stay in step.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.music_list,
                        Fragment.instantiate(this, MusicFragment.class.getName(), null))
                .commit();
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        // Mask clears the title and home display, leaving only the custom view set below.
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
        View customView = LayoutInflater.from(this).inflate(R.layout.myactionbar, null);
        actionBar.setCustomView(customView);
        FrameLayout backLayout = (FrameLayout) customView.findViewById(R.id.back);
        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(getResources().getString(R.string.category_music));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setting a result, unlike the back key.
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is timed under the same page
        // name.
        MobclickAgent.onPageStart("MusicActivity");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MusicActivity");
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // The other flags are kept; only the translucent-status bit is set or cleared.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // Writing the params back makes the window apply the changed flags.
        win.setAttributes(winParams);
    }

    @Override
    public void onBackPressed() {
        ((MusicFragment) getSupportFragmentManager()
                .findFragmentById(R.id.music_list)).finishWithResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
