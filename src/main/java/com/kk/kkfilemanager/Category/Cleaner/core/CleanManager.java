package com.kk.kkfilemanager.Category.Cleaner.core;

import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.util.FileAssistantUtil;

/**
 * Tells the cleaner which storage to scan besides the primary one.
 */
public class CleanManager {
    private static CleanManager instance;

    public static synchronized CleanManager getInstance() {
        if (instance == null) {
            instance = new CleanManager();
        }
        return instance;
    }

    /**
     * The SD card, or null when there is none.
     */
    public ScanInfo getScanInfo() {
        FileAssistantUtil.FileSummary sdCard = KKFileManagerApplication.sdCardStorage;
        return sdCard != null ? new ScanInfo(sdCard.path) : null;
    }

    public static class ScanInfo {
        private final String path;

        public ScanInfo(String path) {
            this.path = path;
        }

        /** Root directory to scan. */
        public String getPath() {
            return path;
        }
    }
}
