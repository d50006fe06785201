/*
 * Guards the encrypted area with a numeric password entered on an on-screen keyboard. After the
 * same status bar and action bar setup as the encrypt screen, it opens SettingActivity when no
 * password is stored. It mirrors every keyboard change into a masked field and compares the
 * completed code with the saved "strongbox_password" preference. A match starts EncryptActivity
 * and finishes this screen; any other code leaves the user here. Analytics page tracking runs
 * between onResume and onPause.
 */
package com.kk.kkfilemanager.Category.Encrypt.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Encrypt.View.MaterialEditText.MaterialEditText;
import com.kk.kkfilemanager.Category.Encrypt.View.NumberCodeView.VirtualKeyboardView;
import com.kk.kkfilemanager.Category.Encrypt.View.password.PasswordMask;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.PrefUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class PasswordActivity extends Activity{

	private MaterialEditText passwordField;
	private VirtualKeyboardView keyboard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.strongbox_password_layout);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
		}

		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(R.color.titlebar_color);

		Window window = getWindow();
		Class clazz = window.getClass();
		// Reflection requests dark status bar icons on a vendor window class; any failure is
		// ignored so the screen still opens.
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
		initActionBar();

		keyboard = (VirtualKeyboardView) findViewById(R.id.virtual_keyboard);

		// SettingActivity is started on top without finishing this one, so returning from it lands
		// back on the password prompt.
		if(PrefUtils.getString(this, "strongbox_password", null) == null) {
			startActivity(new Intent(this, SettingActivity.class));
		}
		passwordField = (MaterialEditText) findViewById(R.id.password);
		// The mask shows each entered character as the given symbol instead of the digit itself.
		passwordField.setTransformationMethod(new PasswordMask("\u25cf"));//改变输入后的数字掩码

		keyboard.setNumberCodeCallback(new VirtualKeyboardView.NumberCodeCallback() {
			@Override
			public void onCodeChanged(String code) {
				// The field only displays what the keyboard reports; it is not read back for the
				// password check.
				passwordField.setText(code);
			}

			@Override
			public void onCodeCompleted(String code) {
				// With no stored password the lookup returns null and equals yields false, so
				// nothing opens. Finishing after starting EncryptActivity keeps back navigation
				// from returning to the prompt.
				if(code.equals(PrefUtils.getString(PasswordActivity.this, "strongbox_password", null))) {
					Intent i = new Intent(PasswordActivity.this, EncryptActivity.class);
					startActivity(i);
					finish();
				}
			}
		});
	}

	private void initActionBar() {
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayShowCustomEnabled(true);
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

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("PasswordActivity");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("PasswordActivity");
	}
}
