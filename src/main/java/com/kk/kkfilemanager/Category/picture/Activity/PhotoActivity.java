/*
 * Shows a swipeable pager of photos. The intent supplies the list of photo paths under "photos"
 * and the starting index under "current_item", default 0. Both are handed to the
 * ImagePagerFragment declared in the layout. onCreate first applies the same status-bar tint and
 * reflective dark-text attempt as the other picture screens. onResume and onPause report both
 * session and page events to the analytics library.
 */
package com.kk.kkfilemanager.Category.picture.Activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.Category.picture.Fragment.ImagePagerFragment;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Extends FragmentActivity directly rather than BaseCategoryActivity, and has no custom action bar
 * or back handling of its own.
 */
public class PhotoActivity extends FragmentActivity {

	/**
	 * Found in the layout, not created in code, so it exists only after setContentView has run.
	 */
	private ImagePagerFragment pagerFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_pager);

		// The translucent status bar applies only on API 19 and later.
		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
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
		// Reflective vendor lookup. If the class or method is missing, the exception is ignored
		// and the status bar is left as it is.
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

		// With no "current_item" extra the pager starts at index 0.
		final int initialPosition = getIntent().getIntExtra("current_item", 0);
		ArrayList<String> urls = getIntent().getStringArrayListExtra("photos");

		// Cast assumes R.layout.activity_photo_pager declares an ImagePagerFragment with this id.
		// The photos are handed over before the pager is used below.
		pagerFragment = (ImagePagerFragment) getSupportFragmentManager()
				.findFragmentById(R.id.photoPagerFragment);
		pagerFragment.setPhotos(urls, initialPosition);

		ViewPager mPager = pagerFragment.getViewPager();
		// The listener overrides only onPageScrolled, and that body is empty, so page changes
		// trigger no action here.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});

	}

	

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {

		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		// Sets or clears only the translucent-status bit and writes the params back to the window.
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
		 // Session tracking (onResume/onPause) and page tracking (onPageStart/onPageEnd) are
		 // paired across onResume and onPause.
		 MobclickAgent.onResume(this);
	     MobclickAgent.onPageStart("PhotoActivity");
	     
	   }
	   @Override
	   protected void onPause() {
		 super.onPause();
		 MobclickAgent.onPause(this);
	     MobclickAgent.onPageEnd("PhotoActivity");

	   }
}
