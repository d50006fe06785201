package com.kk.kkfilemanager;

import android.content.Context;

import com.kk.kkfilemanager.util.PrefUtils;

/**
 * Switches the user turns on and off in FileExplorerPreferenceActivity.
 */
public class FeatureSwitch {

    /** Preference key of the "new files" notification; on unless the user turned it off. */
    public static final String KEY_NOTIFICATION = "new_file_notification";

    public static boolean isNotificationEnabled(Context context) {
        return PrefUtils.getBoolean(context, KEY_NOTIFICATION, true);
    }
}
