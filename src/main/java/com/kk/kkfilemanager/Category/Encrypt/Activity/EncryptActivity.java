/*
 * Hosts the encrypted-files screen: it styles the status bar, places the EncryptFragment into the
 * layout, and sets up a custom action bar whose back control closes the activity. It also receives
 * the result of an external storage folder grant, keeps that permission and saves the granted tree
 * URI in preferences. An ActionMode reference is kept here through a setter and getter. Analytics
 * page tracking starts in onResume and ends in onPause under the same page name.
 */
package com.kk.kkfilemanager.Category.Encrypt.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Encrypt.Fragment.EncryptFragment;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.PrefUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class EncryptActivity extends Activity {
	ActionMode actionMode;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.encrypt_activity);
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on, so older versions skip it; the tint
		// manager then colors the area behind the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.titlebar_color);
		
		Window window = getWindow();
		Class clazz = window.getClass();
		// Looks up a vendor window class and flag by reflection to request dark status bar icons.
		// Where the class, field or method is absent, the exception is swallowed so startup
		// continues unchanged.
		try {
			int darkModeFlag = 0;
			@SuppressWarnings("rawtypes")
			Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(getWindow(), darkModeFlag, darkModeFlag);//状态栏黑色字体

		} catch (Exception e) {

		}

		// replace rather than add puts the fragment in the container without stacking it over one
		// already there.
		getFragmentManager().beginTransaction().replace(R.id.encrypt_fragment, EncryptFragment.newInstance()).commit();
		initActionBar();
	}

	private void initActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowCustomEnabled(true);
		// Clearing the home and title options leaves only the custom view inflated below.
		actionbar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.myactionbar, null);
		actionbar.setCustomView(view);
		FrameLayout back = (FrameLayout) view.findViewById(R.id.back);
		TextView title = (TextView) view.findViewById(R.id.title);

		title.setText(getResources().getString(R.string.encrypt));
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
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * The home item closes the screen; any other item goes to the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
		// A cancelled or empty result carries no intent, so there is nothing to store.
		if (resultData == null) {
			return;
		}

		// On API 21 and 23 keep the granted tree uri permission for the external sdcard
		if ((DocumentHelper.getSdkVersion() == Build.VERSION_CODES.LOLLIPOP
			|| DocumentHelper.getSdkVersion() == Build.VERSION_CODES.M)
            && requestCode == 42) {
			// Taking the persistable read and write grant keeps folder access after restart. The
			// URI string is then saved under "ExternalStorageURI" and a confirmation dialog is
			// shown.
			Uri treeUri = resultData.getData();
			getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			PrefUtils.putString(EncryptActivity.this, "ExternalStorageURI", resultData.getDataString());
			new AlertDialog.Builder(this).setMessage(R.string.authorized_success)
										 .setPositiveButton(R.string.ok, null)
										 .create().show();
		}
	}
	
	public void setActionMode(ActionMode mode) {
		this.actionMode = mode;
	}
	
	public ActionMode getActionMode() {
		return actionMode;
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("EncryptActivity");
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("EncryptActivity");
    }

}
