package com.kk.kkfilemanager.Category.Encrypt.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.MenuItem;

import com.kk.kkfilemanager.Category.Encrypt.Fragment.PasswordSetupFragment;
import com.kk.kkfilemanager.R;

/**
 * Sets the strongbox password: PasswordSetupFragment takes the new code, ReenterPasswordFragment
 * confirms and stores it, then finishes this activity.
 */
public class SettingActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle(R.string.encrypt);
		// A recreated activity gets its fragments back from the saved state.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction().add(R.id.settings, PasswordSetupFragment.newInstance()).commit();
		}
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
