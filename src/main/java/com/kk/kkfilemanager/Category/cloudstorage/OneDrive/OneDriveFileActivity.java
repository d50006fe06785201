package com.kk.kkfilemanager.Category.cloudstorage.OneDrive;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;

/**
 * The signed-in OneDrive screen, opened by StorageFragment after a sign-in. Without a signed-in
 * client it closes at once.
 */
public class OneDriveFileActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			((KKFileManagerApplication) getApplication()).getOneDriveClient();
		} catch (UnsupportedOperationException e) {
			finish();
			return;
		}
		setContentView(R.layout.onedrive_file_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("OneDrive");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
