/*
 * Walks directory trees to collect cleanable files into per-category lists with counts and byte
 * totals: thumbnails, .tmp and .log files, empty directories, files over 10 MiB, and APK archives.
 * scan resets the non-thumbnail categories, loads the installed-app list and recurses through
 * scanDirectory, while scanThumbnails handles the DCIM/.thumbnails folder on its own. While
 * walking, it feeds static totals and scanningLabel on JunkCleanFragment, and clearing the public
 * scanning flag stops further collection. Deletion goes through cleanCategory or cleanAll, which
 * set JunkCleanFragment.currentFileName for each entry removed.
 */
package com.kk.kkfilemanager.clear;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.kk.kkfilemanager.KKFileManagerApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 *
 * Scan the Junk
 */
public class JunkScanner {
    /**
     * Lowercased name of the entry under test, reused across loop iterations for the big-file
     * check.
     */
    private String currentName;
    public List<File> thumbnailFiles = new ArrayList<>();
    public List<File> tmpFiles = new ArrayList<>();
    public List<File> logFiles = new ArrayList<>();
    public List<File> emptyDirs = new ArrayList<>();
    public List<File> bigFiles = new ArrayList<>();
    /**
     * Checked before every addition and before entering a directory, so setting it to false makes
     * the rest of the walk collect nothing.
     */
    public boolean scanning = true;
    /**
     * Length of the scan root's path, used to cut the root prefix from scanningLabel; it is 0
     * outside scan.
     */
    private int rootPathLength;

    public int thumbnailCount;
    public int tmpCount;
    public int logCount;
    public int emptyDirCount;
    public int bigFileCount;

    public long thumbnailSize;
    public long tmpSize;
    public long logSize;
    public long emptyDirSize;
    public long bigFileSize;

    /**
     * Filled by scan and read by scanApk to mark archives whose package is already installed.
     */
    private List<ApplicationInfo> installedApps;
    private PackageManager packageManager;

    public JunkScanner(Context context) {
        packageManager = context.getPackageManager();
    }


    protected void scanThumbnailDir(File file) {
        String rootPath = file.getAbsolutePath() + "/DCIM/.thumbnails";
        File file1 = new File(rootPath);
        // Root path length, so the label shows the path relative to the root, such as
        // /DCIM/.thumbnails/a.jpg.
        int length = file.getAbsolutePath().length();
        if (file1.isDirectory() && file1.length() > 0) {
            File files[] = file1.listFiles();
            // listFiles returns null on an I/O error or when access is denied, which ends the
            // thumbnail pass.
            if (files == null) {
                return;
            }
            for (File file2 : files) {
                // Subfolders are not descended into, and scan leaves the thumbnail list and totals
                // as they are, so repeated calls add to them.
                if (file2.isFile() && scanning) {
                    thumbnailFiles.add(file2);
                    thumbnailCount += 1;
                    thumbnailSize = thumbnailSize + file2.length();
                    JunkCleanFragment.tempFileSize += file2.length();
                    JunkCleanFragment.scanningLabel = file2.getAbsolutePath().substring(length, file2.getAbsolutePath().length());
                }
            }
        }
    }

    public void scanThumbnails(File file) {
        scanThumbnailDir(file);
    }


    public void scan(File file) {
        try {
            // Makes scanDirectory label paths relative to this root; resetting it to 0 afterwards
            // makes a direct scanDirectory call fall back to JunkCleanFragment.rootPathLength.
            rootPathLength = file.getAbsolutePath().length();
            // Every category except thumbnails is reset, so results from scanThumbnails survive a
            // new scan.
            tmpFiles.clear();
            tmpCount = 0;
            tmpSize = 0;
            emptyDirs.clear();
            emptyDirCount = 0;
            emptyDirSize = 0;
            logFiles.clear();
            logCount = 0;
            logSize = 0;
            bigFiles.clear();
            bigFileCount = 0;
            bigFileSize = 0;
            apkItems.clear();

            // Loaded once per scan so scanApk can match every archive against it without querying
            // again.
            installedApps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

            scanDirectory(file);
            rootPathLength = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scanDirectory(File file) {
        // The strongbox, ".kkfile" under the local storage root, is left out.
        if (file.isDirectory() && scanning && !file.getPath().equals(KKFileManagerApplication.localStorage.path + "/.kkfile")) {
            if (rootPathLength > 0) {
                JunkCleanFragment.scanningLabel = file.getAbsolutePath().substring(rootPathLength, file.getAbsolutePath().length());
            } else if (JunkCleanFragment.rootPathLength > 0) {
                JunkCleanFragment.scanningLabel = file.getAbsolutePath().substring(JunkCleanFragment.rootPathLength, file.getAbsolutePath().length());
            }
            File[] files = file.listFiles();
            if (files != null) {
                // A directory with no entries counts as empty, and its own length() goes into both
                // the empty-dir total and the fragment's temp total.
                if (files.length == 0 && scanning) {
                    JunkCleanFragment.tempFileSize += file.length();
                    emptyDirs.add(file);
                    emptyDirCount++;
                    emptyDirSize += file.length();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        currentName = files[i].getName().toLowerCase();
                        // Over 10 * 1024 * 1024 = 10,485,760 bytes and not a tmp, log, apk or
                        // thumbnail name: a 12 MB video qualifies, while a 12 MB .log goes only to
                        // the log list.
                        if (files[i].isFile() && (files[i].length() > 10 * 1024 * 1024)
                                && !currentName.endsWith(".tmp") && !currentName.endsWith(".log")
                                && !currentName.endsWith(".apk") && !currentName.endsWith(".thumbnails")
                                && !currentName.startsWith(".thumb") && scanning) {
                            JunkCleanFragment.bigFileSize += files[i].length();
                            bigFiles.add(files[i]);
                            bigFileCount++;
                            bigFileSize += files[i].length();
                        }


                        // endsWith tests the lowercased name but equals tests the original, so
                        // A.TMP counts while a file named exactly .tmp does not; .log works the
                        // same way.
                        if (files[i].getName().toLowerCase().endsWith(".tmp")) {
                            if (!files[i].getName().equals(".tmp") && scanning) {
                                tmpFiles.add(files[i]);
                                tmpCount++;
                                tmpSize += files[i].length();
                                JunkCleanFragment.tempFileSize += files[i].length();
                            }
                        } else if (files[i].getName().toLowerCase().endsWith(".log")) {
                            if (!files[i].getName().equals(".log") && scanning) {
                                logFiles.add(files[i]);
                                logCount++;
                                logSize += files[i].length();
                                JunkCleanFragment.tempFileSize += files[i].length();
                            }
                        } else if (files[i].getName().toLowerCase().endsWith(".apk") && scanning) {
                            scanApk(files[i].getAbsolutePath());
                        } else {
                            // Everything else recurses, and for a plain file the call returns at
                            // once because isDirectory fails, so only subfolders are actually
                            // walked.
                            scanDirectory(files[i]);
                        }


                    }
                }
            }


        }
    }

    private List<ApkMessage> apkItems = new ArrayList<>();

    private void scanApk(String apkPath) {
        final String packageName;
        // Parses the archive without installing it; a null result means it is not a readable
        // package and is skipped.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            // Pointing publicSourceDir at the archive lets the label and icon be loaded from the
            // APK file itself.
            appInfo.publicSourceDir = apkPath;
            packageName = appInfo.packageName;
            String name = packageManager.getApplicationLabel(appInfo).toString();
            long size = new File(apkPath).length();
            JunkCleanFragment.apkFileSize += size;
            try {
                Drawable icon = packageManager.getApplicationIcon(appInfo);
                boolean installed = false;
                // Linear match of the package name against the installed list; installed stays
                // true once any entry matches.
                for (ApplicationInfo applicationInfo : installedApps) {
                    if (packageName.equals(applicationInfo.packageName)) {
                        installed = true;
                    }
                }
                apkItems.add(new ApkMessage(name, packageName, apkPath, size, installed, icon));
            } catch (Exception e) {

            }

        }
    }


    /**
     * Splits the archives into installed and not installed, sorts each group by size descending
     * and writes them back in place with the installed ones first: installed 3 MB and 5 MB with
     * uninstalled 8 MB give 5, 3, 8. The returned list is the scanner's own, so a later scan or
     * clearApps changes it.
     */
    public List<ApkMessage> sortedApps() {
        List<ApkMessage> installedList = new ArrayList<>();
        List<ApkMessage> uninstalledList = new ArrayList<>();
        for (ApkMessage apkMessage : apkItems) {
            if (apkMessage.isInstalled()) {
                installedList.add(apkMessage);
            } else {
                uninstalledList.add(apkMessage);
            }
        }
        Collections.sort(installedList, new SizeDescComparator());
        Collections.sort(uninstalledList, new SizeDescComparator());
        apkItems.clear();
        apkItems.addAll(installedList);
        apkItems.addAll(uninstalledList);
        return apkItems;
    }


    /**
     * Maps a category index to its delete step: 0 logs, 1 empty dirs, 2 thumbnails, 3 tmp, 4 big
     * files, and 5 APK entries (the list is cleared but no files are deleted); any other value
     * does nothing.
     */
    public void cleanCategory(int category) {
        switch (category) {
            case 0:
                deleteLogs();
                break;
            case 1:
                deleteEmptyDirs();
                break;
            case 2:
                deleteThumbnails();
                break;
            case 3:
                deleteTmpFiles();
                break;
            case 4:
                deleteBigFiles();
                break;
            case 5:
                clearApps();
                break;
            default:
                break;
        }
    }

    public void clearApps() {
        apkItems.clear();
    }

    private void deleteBigFiles() {
        for (File file : bigFiles) {
            // Entries that are already gone or are not plain files are skipped, and delete's
            // boolean result is not checked.
            if (file.isFile() && file.exists()) {
                JunkCleanFragment.currentFileName = file.getName();
                file.delete();
            }
        }
        // Only this step also empties its list; the other delete steps zero counts and sizes but
        // keep their lists.
        bigFiles.clear();
        bigFileCount = 0;
        bigFileSize = 0;
    }


    private void deleteTmpFiles() {

        for (File file : tmpFiles) {
            if (file != null) {
                JunkCleanFragment.currentFileName = file.getName();
                file.delete();
            }
        }
        tmpCount = 0;
        tmpSize = 0;

    }

    private void deleteThumbnails() {

        for (File file : thumbnailFiles) {
            if (file != null) {
                JunkCleanFragment.currentFileName = file.getName();
                file.delete();
            }
        }
        thumbnailCount = 0;
        thumbnailSize = 0;
    }

    /**
     * Climbs parent by parent while the parent's length() is 1 and returns the last directory
     * reached, whose parent reported a different length.
     */
    private File findTopEmptyDir(File dir) {
        File parent = dir.getParentFile();
        if (parent.length() == 1) {
            return findTopEmptyDir(parent);
        }
        return dir;
    }

    private void deleteEmptyDirs() {
        for (File file : emptyDirs) {
            if (file != null) {
                File topEmpty = findTopEmptyDir(file);
                JunkCleanFragment.currentFileName = topEmpty.getName();
                // File.delete removes a directory only when it is empty; the returned flag is
                // ignored.
                topEmpty.delete();
            }
        }
        emptyDirCount = 0;
        emptyDirSize = 0;
    }


    private void deleteLogs() {
        for (File file : logFiles) {
            if (file != null) {
                JunkCleanFragment.currentFileName = file.getName();
                file.delete();
            }
        }
        logCount = 0;
        logSize = 0;
    }


    /**
     * Runs four delete steps in this order; big files and APK entries are left to cleanCategory.
     */
    public void cleanAll() {
        deleteThumbnails();
        deleteEmptyDirs();
        deleteLogs();
        deleteTmpFiles();
    }

    /**
     * Orders archives by size with the largest first; sortedApps uses it for both groups.
     */
    private class SizeDescComparator implements Comparator<ApkMessage> {
        @Override
        public int compare(ApkMessage lhs, ApkMessage rhs) {
            return compareBySize(lhs, rhs);
        }

        public int compareBySize(ApkMessage a, ApkMessage b) {
            // The larger size sorts first.
            return Long.compare(b.getSize(), a.getSize());
        }
    }

}
