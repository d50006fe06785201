package com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.SpaceUsage;

/**
 * Fetches the used and allocated space of the Dropbox account off the UI thread. The callback
 * runs on the UI thread, and not at all once the activity is finishing.
 */
public class DropboxSpaceUsageTask extends AsyncTask<Void, Void, SpaceUsage> {

	public interface SpaceUsageCallback {
		void onUsage(SpaceUsage usage);

		void onError(Exception error);
	}

	private final Activity activity;
	private final DbxClientV2 client;
	private final SpaceUsageCallback callback;
	private Exception error;

	public DropboxSpaceUsageTask(Activity activity, DbxClientV2 client, SpaceUsageCallback callback) {
		this.activity = activity;
		this.client = client;
		this.callback = callback;
	}

	@Override
	protected SpaceUsage doInBackground(Void... params) {
		try {
			return client.users().getSpaceUsage();
		} catch (DbxException e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(SpaceUsage usage) {
		if (activity.isFinishing()) {
			return;
		}
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onUsage(usage);
		}
	}
}
