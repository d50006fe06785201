package com.kk.kkfilemanager.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;

/**
 * Storage permission was denied for good: say so and open the app's settings page, where it can
 * still be granted.
 */
public class PermissionRationale {

	public static void show() {
		Context context = KKFileManagerApplication.getInstance();
		Toast.makeText(context, R.string.permission_denied_forever, Toast.LENGTH_LONG).show();
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.parse("package:" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
