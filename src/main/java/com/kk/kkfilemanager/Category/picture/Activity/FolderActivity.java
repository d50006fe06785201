/*
 * Hosts the picture-folder grid. onCreate first sets up status-bar tinting, then tries to turn on
 * dark status-bar text through a vendor window class found by reflection, then adds a custom
 * action bar, and finally places a PictureFolderFragment in R.id.folder_grid. The action bar's
 * back control and the home item just finish the activity. The system back key is handed to the
 * fragment, which returns its picture count as the activity result before finishing.
 */
package com.kk.kkfilemanager.Category.picture.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.picture.Fragment.PictureFolderFragment;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 图片文件夹
 */
public class FolderActivity extends BaseCategoryActivity {


	/**
	 * Passed to the fragment as its arguments. PictureFolderFragment stores its scroll position in
	 * getArguments() on pause and reads it back on resume, so this bundle must be non-null.
	 */
	Bundle fragmentArgs = new Bundle(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// FLAG_TRANSLUCENT_STATUS exists only from API 19 (KITKAT), which matches the @TargetApi
		// on setTranslucentStatus; older devices keep an opaque status bar.
		if (currentapiVersion >= 19) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		// 使用颜色资源
		tintManager.setStatusBarTintResource(R.color.titlebar_color);

		// 小米MIUI状态栏深色字体
		Window window = getWindow();
		Class clazz = window.getClass();
		// The class and the setExtraFlags method are looked up by name at run time. On devices
		// that lack either one, the exception is caught and ignored, and the status bar keeps its
		// default text colour.
		try {
			@SuppressWarnings("rawtypes")
			Class layoutParams = Class
					.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams
					.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class,
					int.class);
			extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);
		} catch (Exception e) {
		}

		setupActionBar();

		FragmentManager fm = getSupportFragmentManager();

		// replace() removes whatever fragment the container already holds, so the container ends
		// up with exactly one PictureFolderFragment.
		fm.beginTransaction().replace(
				R.id.folder_grid,
				Fragment.instantiate(FolderActivity.this,
						PictureFolderFragment.class.getName(), fragmentArgs))
				.commit();
	}

	private void setupActionBar() {
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);// 显示自定义布局
		actionBar.setDisplayOptions(0, 10);
		View mActionBarView = LayoutInflater.from(this).inflate(
				R.layout.myactionbar, null);
		actionBar.setCustomView(mActionBarView);
		// Both views come from R.layout.myactionbar; a layout without R.id.back or R.id.title
		// would make the calls below throw NullPointerException.
		FrameLayout back = (FrameLayout) mActionBarView.findViewById(R.id.back);
		TextView title = (TextView) mActionBarView.findViewById(R.id.title);
		title.setText(getResources().getString(R.string.category_picture));
		// finish() is called directly here, so the back control sets no result, unlike the system
		// back key handled in onBackPressed.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {

		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Only the translucent-status bit is set or cleared; the other window flags are kept.
		// setAttributes must be called because changing winParams alone does not update the
		// window.
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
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
		// The home item finishes the activity without setting a result, the same way as the custom
		// back control.
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		FragmentManager fm = getSupportFragmentManager();

		// The cast assumes R.id.folder_grid still holds the fragment added in onCreate.
		// super.onBackPressed() is not called, so the fragment's finishWithCount is what closes
		// the activity.
		PictureFolderFragment fragment = (PictureFolderFragment) fm
				.findFragmentById(R.id.folder_grid);
		fragment.finishWithCount();
	}
	
	 @Override
	   protected void onResume() {
		 super.onResume();
	     // onPageStart here and onPageEnd in onPause must use the same page name so the analytics
	     // library can pair them.
	     MobclickAgent.onPageStart("FolderActivity");
	     
	   }
	   @Override
	   protected void onPause() {
		 super.onPause();
	     MobclickAgent.onPageEnd("FolderActivity");

	   }
}
