/*
 * Shows the images of one folder. The folder path arrives in the launching intent. Its last path
 * segment becomes the custom action-bar title, and a PictureFragment is placed in R.id.image_grid.
 * onCreate applies the same status-bar tint and reflective dark-text attempt as the other picture
 * screens. onActivityResult handles the answer from a storage-access request on two SDK versions:
 * it keeps persistent read/write permission for the returned URI, stores that URI in preferences,
 * and tells the user access was granted.
 */
package com.kk.kkfilemanager.Category.picture.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.kk.kkfilemanager.Category.picture.Fragment.PictureFragment;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 图片详情
 */
public class ImageActivity extends BaseCategoryActivity {


	/**
	 * Handed to PictureFragment as its arguments; no values are put into it here.
	 */
	Bundle imageArgs = new Bundle(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);

		int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		// The translucent flag is applied only on API 19 and later, which matches the @TargetApi
		// on setTranslucentStatus.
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
		// Vendor-specific lookup done by reflection. Any failure is swallowed, so on other devices
		// nothing changes.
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

		// The caller must supply EXTRA_SELECTED_FOLDER. The title is the text after the last
		// separator: "/sdcard/DCIM/Camera" gives "Camera". A path with no separator gives index -1
		// + 1 = 0, so the whole string is used.
		String folder = getIntent().getStringExtra("EXTRA_SELECTED_FOLDER");
		String title = folder.substring(folder.lastIndexOf(File.separator) + 1);
		setActionBarTitle(title);


		FragmentManager fm = getSupportFragmentManager();

		// replace() leaves only this new PictureFragment in R.id.image_grid.
		fm.beginTransaction().replace(R.id.image_grid,
				Fragment.instantiate(ImageActivity.this,
						PictureFragment.class.getName(), imageArgs)).commit();
	}

	/**
	 * Builds the same custom action bar as the folder screen, but with the given title instead of
	 * a fixed string resource.
	 */
	private void setActionBarTitle(String title) {
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);// 显示自定义布局
		actionBar.setDisplayOptions(0, 10);
		View mActionBarView = LayoutInflater.from(this).inflate(
				R.layout.myactionbar, null);
		actionBar.setCustomView(mActionBarView);
		FrameLayout back = (FrameLayout) mActionBarView.findViewById(R.id.back);
		TextView titleName = (TextView) mActionBarView.findViewById(R.id.title);
		titleName.setText(title);
		// The back control finishes directly and sets no activity result.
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
		// Only the translucent-status bit is changed. The params are written back with
		// setAttributes so the window applies them.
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
		case android.R.id.home:
			finish();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode and resultCode are not checked; any result that carries an intent is treated
		// as a storage-access answer.
		if (data == null) {
			return;
		}
		// The URI handling below runs only when DocumentHelper reports SDK 21 or 23. On other
		// versions the result is ignored.
		if (DocumentHelper.getSdkVersion() == 21
				|| DocumentHelper.getSdkVersion() == 23) {
			// 得到的是外存根路径的URI
			Uri uri = data.getData();
			// 持久化权限
			getContentResolver().takePersistableUriPermission(uri,
					Intent.FLAG_GRANT_READ_URI_PERMISSION|
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			// The same URI is stored as a string so it can be read back later with PrefUtils under
			// "ExternalStorageURI".
			String uriString = data.getDataString();

			PrefUtils.putString(this, "ExternalStorageURI", uriString);

			String message = getString(R.string.authorized_success);

			// A null listener on the positive button means tapping it only dismisses the dialog.
			new AlertDialog.Builder(this).setMessage(message)
					.setPositiveButton(R.string.ok, null).create().show();
		}
	}
	   @Override
	   protected void onResume() {
		 super.onResume();
	     // Analytics page timing starts here and ends in onPause under the same name.
	     MobclickAgent.onPageStart("ImageActivity");
	     
	   }
	   @Override
	   protected void onPause() {
		 super.onPause();
	     MobclickAgent.onPageEnd("ImageActivity");

	   }
}
