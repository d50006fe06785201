package com.kk.kkfilemanager;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The settings screen: show hidden files (AppSettings), and the "new files" notification
 * (FeatureSwitch). Both are kept in the default SharedPreferences under the keys the app reads.
 */
public class FileExplorerPreferenceActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
