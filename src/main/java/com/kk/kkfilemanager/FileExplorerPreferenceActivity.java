package com.kk.kkfilemanager;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

/**
 * The settings screen: show hidden files, and the "new files" notification (FeatureSwitch).
 * Both are kept in the default SharedPreferences under the keys the app reads.
 */
public class FileExplorerPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // AppSettings holds its own copy of the hidden-files setting, so it follows each change.
        findPreference("showDotAndHiddenFiles").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                AppSettings.getInstance().setShowHiddenFiles((Boolean) newValue);
                return true;
            }
        });
    }
}
