package com.kk.kkfilemanager.Category.Cleaner.core;

/**
 * Paths of the cleaner.
 */
public class CleanPaths {
    /** A directory to scan besides external storage when there is no SD card; null for none. */
    public static String scanPath;
}
