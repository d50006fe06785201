package com.kk.kkfilemanager.Category.cloudstorage.OneDrive;

import android.app.Activity;
import android.widget.Toast;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

/**
 * The result of a OneDrive sign-in started from an activity. A failure is shown there unless a
 * subclass handles it.
 */
public abstract class OneDriveAuthCallback implements ICallback<IOneDriveClient> {
	protected final Activity activity;

	public OneDriveAuthCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void failure(final ClientException ex) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, ex.getMessage(), Toast.LENGTH_LONG).show();
			}
		});
	}
}
