package com.kk.kkfilemanager;

import com.kk.kkfilemanager.util.PrefUtils;

/**
 * App-wide settings, kept in the default SharedPreferences. Show hidden files is the
 * "showDotAndHiddenFiles" key, which the file list menu and the settings screen change.
 */
public class AppSettings {

    private static AppSettings instance;

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isShowHiddenFiles() {
        return PrefUtils.getBoolean(KKFileManagerApplication.getInstance(), "showDotAndHiddenFiles", false);
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        PrefUtils.putBoolean(KKFileManagerApplication.getInstance(), "showDotAndHiddenFiles", showHiddenFiles);
    }
}
