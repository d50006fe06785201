package com.kk.kkfilemanager;

import com.kk.kkfilemanager.util.PrefUtils;

/**
 * App-wide settings. Show hidden files is saved under "showDotAndHiddenFiles" by FileListController.
 */
public class AppSettings {

    private static AppSettings instance;

    private boolean showHiddenFiles;

    private AppSettings() {
        showHiddenFiles = PrefUtils.getBoolean2(KKFileManagerApplication.getInstance(), "showDotAndHiddenFiles", false);
    }

    public static synchronized AppSettings getInstance() {
        if (instance == null) {
            instance = new AppSettings();
        }
        return instance;
    }

    public boolean isShowHiddenFiles() {
        return showHiddenFiles;
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }
}
