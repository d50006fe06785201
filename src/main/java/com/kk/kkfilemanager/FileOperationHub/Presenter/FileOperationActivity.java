/*
 * Hosts the screen where the user picks a destination for copying, moving or restoring files.
 * onCreate sets the layout and status bar tint, then hands control to a FileOperationPresenter,
 * which reaches the views through the FileOperationView callbacks. Back presses go to the
 * presenter, which either navigates inside the picker or calls goBack to really leave.
 * onActivityResult receives the storage access grant that the presenter requests for the SD card
 * and persists it.
 */
package com.kk.kkfilemanager.FileOperationHub.Presenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.util.PrefUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FileOperationActivity extends Activity implements FileOperationView {
	private FileOperationPresenter presenter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_cut_paste_activity);
		// The translucent status flag exists only from KitKat on; the tint manager below then
		// paints the title bar colour behind the translucent bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}
		SystemBarTintManager statusBarTint = new SystemBarTintManager(this);
		statusBarTint.setStatusBarTintEnabled(true);
		statusBarTint.setStatusBarTintResource(R.color.titlebar_color);
		Class<? extends Window> class_window = getWindow().getClass();
		// The reflective lookup of a vendor-specific LayoutParams class throws on devices that
		// lack it, and the empty catch then leaves the window unchanged.
		try {
			// MIUI only: switch the status bar to dark mode
			Class<?> class_MiuiWindowManager_LayoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field_EXTRA_FLAG_STATUS_BAR_DARK_MODE = class_MiuiWindowManager_LayoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field_EXTRA_FLAG_STATUS_BAR_DARK_MODE.getInt(class_MiuiWindowManager_LayoutParams);
			Method method = class_window.getMethod("setExtraFlags", int.class, int.class);
			method.invoke(getWindow(), darkModeFlag, darkModeFlag);
		} catch (Exception e) {

		}

		// Must come after setContentView, because the presenter constructor looks up its views
		// through findView right away.
		presenter = new FileOperationPresenter(this, this);
		// Automatic activity tracking is turned off; the screen is reported by hand with
		// onPageStart and onPageEnd in onResume and onPause.
		MobclickAgent.openActivityDurationTrack(false);
	}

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
		MobclickAgent.onPageStart("FileOperationActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("FileOperationActivity");
	}

	@Override
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Null data means the picker returned nothing; requestCode and resultCode are not checked,
		// so any result carrying data is handled here.
		if (null != data) {
			if (DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP
					|| DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M) {
				Uri uri = data.getData();
				// Persist access permissions.
				this.getContentResolver().takePersistableUriPermission(
						uri, Intent.FLAG_GRANT_READ_URI_PERMISSION |
								Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				// The granted tree URI is also saved as a string so it outlives this activity
				// instance, alongside the persisted permission taken above.
				PrefUtils.putString(this, "ExternalStorageURI", data.getDataString());
				new AlertDialog.Builder(FileOperationActivity.this).setMessage(R.string.authorized_success).
						setPositiveButton(R.string.ok, null).create().show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back is routed through the presenter; goBack calls super.onBackPressed directly so
		// leaving does not loop back into handleBack.
		presenter.handleBack();
	}

	@Override
	public View findView(int id) {
		return findViewById(id);
	}

	@Override
	public void goBack() {
		super.onBackPressed();
	}
}
