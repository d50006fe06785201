/*
 * Turns byte counts into short readable strings and deletes file trees for the cleaner. The
 * formatting methods share the same 1024-based thresholds, so formatSizeValue and getSizeUnit pick
 * a matching number and unit for any given size.
 */
package com.kk.kkfilemanager.Category.Cleaner.dialog;

import com.kk.kkfilemanager.Category.Cleaner.CleanerActivity;

import java.io.File;
import java.text.DecimalFormat;

public class SizeFormatter {
    private static SizeFormatter sizeFormatter = null;

    /**
     * Creates the shared instance on the first call and returns that same instance afterwards.
     */
    public static SizeFormatter getInstance() {
        if (sizeFormatter == null)
            sizeFormatter = new SizeFormatter();
        return sizeFormatter;
    }

    /**
     * The "#.0" pattern keeps one decimal, so 1536 bytes gives 1536 / 1024.0 = 1.5 and "1.5K".
     * Zero is handled first because the pattern alone would print ".0".
     */
    public String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        String item = null;
        if (size == 0)
            item = "0B";
        else if (size < 1024)
            item = df.format((double) size) + "B";
        else if (size < 1024 * 1024)
            item = df.format(size / 1024.0) + "K";
        else if (size < 1024 * 1024 * 1024)
            item = df.format(size / (1024.0 * 1024)) + "M";
        else
            item = df.format(size / (1024.0 * 1024 * 1024)) + "G";

        return item;
    }

    public String formatSizeValue(long size) {
        DecimalFormat df = new DecimalFormat("#.0");
        String item = null;
        if (size == 0)
            item = "0";
        else if (size < 1024)
            item = df.format((double) size);
        else if (size < 1024 * 1024)
            item = df.format(size / 1024.0);
        else if (size < 1024 * 1024 * 1024)
            item = df.format(size / (1024.0 * 1024));
        else
            item = df.format(size / (1024.0 * 1024 * 1024));

        return item;
    }

    /**
     * Deletes depth first: children go before their directory, as File.delete does not remove a
     * non-empty directory. currentFileName records each deleted file and each empty or unlistable
     * directory; delete results are not checked.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            CleanerActivity.currentFileName = file.getName();
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            if (files == null || files.length == 0) {
                CleanerActivity.currentFileName = file.getName();
                file.delete();
            } else {
                for (File file1 : files)
                    deleteRecursively(file1);
                file.delete();
            }
        }
    }

    /**
     * Unlike formatSize this returns two-letter units, and a size of zero falls into "B".
     */
    public String getSizeUnit(long size) {
        String unit = null;
        if (size < 1024)
            unit = "B";
        else if (size < 1024 * 1024)
            unit = "KB";
        else if (size < 1024 * 1024 * 1024)
            unit = "MB";
        else
            unit = "GB";
        return unit;
    }
}
