package com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;

/**
 * Fetches the signed-in Dropbox account off the UI thread. The callback runs on the UI thread,
 * and not at all once the activity is finishing.
 */
public class DropboxAccountTask extends AsyncTask<Void, Void, FullAccount> {

	public interface AccountCallback {
		void onAccount(FullAccount account);

		void onError(Exception error);
	}

	private final Activity activity;
	private final DbxClientV2 client;
	private final AccountCallback callback;
	private Exception error;

	public DropboxAccountTask(Activity activity, DbxClientV2 client, AccountCallback callback) {
		this.activity = activity;
		this.client = client;
		this.callback = callback;
	}

	@Override
	protected FullAccount doInBackground(Void... params) {
		try {
			return client.users().getCurrentAccount();
		} catch (DbxException e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(FullAccount account) {
		if (activity.isFinishing()) {
			return;
		}
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onAccount(account);
		}
	}
}
