/*
 * Hosts the cloud storage screen. It inflates storage_activity and tints the status bar with the
 * title bar colour, making the bar translucent from API 19. It also tries a device-specific dark
 * status bar flag, adds StorageFragment on first creation, and shows the action bar with an up
 * arrow that finishes the activity. Page start and end are reported to the analytics agent in
 * onResume and onPause.
 */
package com.kk.kkfilemanager.Category.cloudstorage;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StorageActivity extends FragmentActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_activity);
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, which is why the call is guarded here
		// and the method is marked @TargetApi(19).
		if(Build.VERSION.SDK_INT >= 19){		
			setTranslucentStatus(true);	
		}
		SystemBarTintManager tint = new SystemBarTintManager(this);
		tint.setStatusBarTintEnabled(true);
		tint.setStatusBarTintResource(R.color.titlebar_color);
		
		// Dark status bar icons on MIUI, looked up by reflection
		Window mWindow = getWindow();
		Class<?> clazz = mWindow.getClass();
        try {
            int darkModeFlag = 0;
            // On devices without this class the lookup throws, and the empty catch leaves the
            // window as it was.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the argument passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,int.class);
            extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }
		// StorageFragment is placed in cloud_storage_layout on first creation; after recreation the restored one is kept.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.cloud_storage_layout, Fragment.instantiate(this, StorageFragment.class.getName(), null)).commit();
		}
		// Uses the platform action bar rather than the support one; the up arrow it enables is
		// handled in onOptionsItemSelected.
		ActionBar bar = getActionBar();
		bar.show();
		bar.setDisplayHomeAsUpEnabled(true);
		ExecutorService poll = Executors.newFixedThreadPool(1);
	}
	@TargetApi(19)
	private void setTranslucentStatus(boolean on) {
	    Window win = getWindow();
	    WindowManager.LayoutParams winParams = win.getAttributes();
	    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	    if (on) {
	        // Only the translucent status bit is set or cleared, and the other window flags are
	        // kept; setAttributes is needed to apply the change.
	        winParams.flags |= bits;
	    } else {
	        winParams.flags &= ~bits;
	    }
	    win.setAttributes(winParams);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// The up arrow closes the screen and returns true to consume the event; every other item
		// goes to the superclass.
		case android.R.id.home:
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// onResume and onPause are paired so every page start reported here is matched by a page
		// end.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("StorageActivity");
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("StorageActivity");
	}
}
