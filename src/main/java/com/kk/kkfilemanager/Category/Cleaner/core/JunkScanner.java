package com.kk.kkfilemanager.Category.Cleaner.core;

import android.content.Context;

import com.kk.kkfilemanager.Category.Cleaner.CleanerActivity;
import com.kk.kkfilemanager.Category.Cleaner.dialog.BigFileDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks directories for temp files (log files, empty folders, thumbnails, .tmp files) and big
 * files, and deletes what it found. While scanning it shows its progress through the statics of
 * CleanerActivity: the path it is in, and the running temp and big-file totals.
 */
public class JunkScanner {
    /** Clearing it stops a running walk; what was found so far stays. */
    public boolean scanning = true;

    public int logFiles, emptyFiles, preFiles, tmpFiles;
    public long logFilesSize, emptyFilesSize, preFilesSize, tmpFilesSize;
    /** Files over BigFileDialogs.threshold megabytes. */
    public List<File> bigFiles = new ArrayList<File>();

    /** Temp files by kind, in the row order of cleanFiles: log, empty, pre, tmp. */
    private final List<List<File>> tempFiles = new ArrayList<List<File>>();
    /** Paths already counted, so a directory scanned twice counts once. */
    private final Set<String> found = new HashSet<String>();

    public JunkScanner(Context context) {
        for (int i = 0; i < 4; i++) {
            tempFiles.add(new ArrayList<File>());
        }
    }

    public void scanTempFiles(File dir) {
        if (!dir.isDirectory() || !scanning) {
            return;
        }
        showPath(dir);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        if (files.length == 0) {
            addTemp(1, dir);
            return;
        }
        boolean thumbnails = dir.getName().equalsIgnoreCase(".thumbnails");
        for (File file : files) {
            if (!scanning) {
                return;
            }
            if (file.isDirectory()) {
                scanTempFiles(file);
                continue;
            }
            String name = file.getName().toLowerCase();
            if (thumbnails) {
                addTemp(2, file);
            } else if (name.endsWith(".log")) {
                addTemp(0, file);
            } else if (name.endsWith(".tmp") || name.endsWith(".temp")) {
                addTemp(3, file);
            }
        }
    }

    /** Starts the big-file list over with the files under root. */
    public void scanBigFiles(File root) {
        bigFiles.clear();
        scanBigFilesInDir(root);
    }

    /** Adds the big files under dir to the list, skipping those already in it. */
    public void scanBigFilesInDir(File dir) {
        if (!dir.isDirectory() || !scanning) {
            return;
        }
        showPath(dir);
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long threshold = BigFileDialogs.threshold * 1024L * 1024L;
        for (File file : files) {
            if (!scanning) {
                return;
            }
            if (file.isDirectory()) {
                scanBigFilesInDir(file);
            } else if (file.length() > threshold && !bigFiles.contains(file)) {
                bigFiles.add(file);
                CleanerActivity.bigFileSize += file.length();
            }
        }
    }

    /** Deletes the temp files of every kind. */
    public void cleanTempFiles() {
        for (int i = 0; i < 4; i++) {
            cleanFiles(i);
        }
    }

    /**
     * Deletes one kind: 0 log files, 1 empty folders, 2 thumbnails, 3 .tmp files, 4 all big
     * files. Its count and size drop to 0 and its list empties.
     */
    public void cleanFiles(int kind) {
        List<File> files = kind == 4 ? bigFiles : tempFiles.get(kind);
        for (File file : files) {
            CleanerActivity.currentFileName = file.getName();
            file.delete();
            found.remove(file.getAbsolutePath());
        }
        files.clear();
        switch (kind) {
            case 0:
                logFiles = 0;
                logFilesSize = 0;
                break;
            case 1:
                emptyFiles = 0;
                emptyFilesSize = 0;
                break;
            case 2:
                preFiles = 0;
                preFilesSize = 0;
                break;
            case 3:
                tmpFiles = 0;
                tmpFilesSize = 0;
                break;
        }
    }

    private void addTemp(int kind, File file) {
        if (!found.add(file.getAbsolutePath())) {
            return;
        }
        tempFiles.get(kind).add(file);
        long size = file.length();
        switch (kind) {
            case 0:
                logFiles++;
                logFilesSize += size;
                break;
            case 1:
                emptyFiles++;
                emptyFilesSize += size;
                break;
            case 2:
                preFiles++;
                preFilesSize += size;
                break;
            case 3:
                tmpFiles++;
                tmpFilesSize += size;
                break;
        }
        CleanerActivity.tempFileSize += size;
    }

    /** The path shown while scanning, without the first scanDirPrefixLength characters. */
    private void showPath(File dir) {
        String path = dir.getAbsolutePath();
        CleanerActivity.scanningPath = path.substring(Math.min(CleanerActivity.scanDirPrefixLength, path.length()));
    }
}
