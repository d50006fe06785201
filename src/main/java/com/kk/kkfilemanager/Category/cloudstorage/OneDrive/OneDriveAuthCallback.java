package com.kk.kkfilemanager.Category.cloudstorage.OneDrive;

import android.app.Activity;
import android.widget.Toast;

import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.IOneDriveClient;

/**
 * The result of a OneDrive sign-in started from an activity. It serves both steps: the SDK hands
 * the new client to success(IOneDriveClient), and the application then reports the finished
 * sign-in to success(Void). A failure is shown there unless a subclass handles it.
 */
@SuppressWarnings("rawtypes")
public abstract class OneDriveAuthCallback implements ICallback {
	protected final Activity activity;

	public OneDriveAuthCallback(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void success(Object result) {
		if (result instanceof IOneDriveClient) {
			success((IOneDriveClient) result);
		} else {
			success((Void) result);
		}
	}

	/** The SDK built a signed-in client. */
	public void success(IOneDriveClient client) {
	}

	/** The application keeps the signed-in client; getOneDriveClient() returns it now. */
	public void success(Void result) {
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
