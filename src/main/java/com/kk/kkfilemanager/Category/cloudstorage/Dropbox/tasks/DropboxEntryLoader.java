package com.kk.kkfilemanager.Category.cloudstorage.Dropbox.tasks;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Reads the Dropbox usage strings StorageFragment saved in the "storage" preferences under
 * "StorageList: DropboxSpaceLeft" + account name, in name order, off the UI thread.
 */
public class DropboxEntryLoader extends AsyncTask<Void, Void, ArrayList<String>> {

	public interface EntryListCallback {
		void onEntries(ArrayList<String> entries);

		void onError(Exception error);
	}

	private static final String KEY_PREFIX = "StorageList: DropboxSpaceLeft";

	private final Activity activity;
	private final EntryListCallback callback;
	private Exception error;

	public DropboxEntryLoader(Activity activity, EntryListCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	@Override
	protected ArrayList<String> doInBackground(Void... params) {
		try {
			Map<String, ?> all = activity.getSharedPreferences("storage", Context.MODE_PRIVATE).getAll();
			ArrayList<String> entries = new ArrayList<>();
			for (Map.Entry<String, ?> entry : new TreeMap<>(all).entrySet()) {
				if (entry.getKey().startsWith(KEY_PREFIX) && entry.getValue() instanceof String) {
					entries.add((String) entry.getValue());
				}
			}
			return entries;
		} catch (RuntimeException e) {
			error = e;
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArrayList<String> entries) {
		if (activity.isFinishing()) {
			return;
		}
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onEntries(entries);
		}
	}
}
