package com.kk.kkfilemanager.Category.Cleaner.scanner;

import android.annotation.TargetApi;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.kk.kkfilemanager.Category.Cleaner.CleanerActivity;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.clear.AppCacheInfo;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the cache size of every installed app and clears app caches. Each app with a cache is
 * added to CleanerActivity.systemCacheSize as it is found.
 *
 * The full cache size needs the usage-access grant (API 26+); without it, and below API 26, the
 * app's cache folder on external storage is measured. Clearing uses the system's
 * freeStorageAndNotify where the app may call it, and otherwise deletes those cache folders.
 */
public class PackageCacheScanner {
    public interface ScanListener {
        void onScanStarted(int total);

        void onScanProgressUpdated(int current, int total);

        void onScanCompleted(List<AppCacheInfo> items);

        void onCleanStarted();

        void onCleanCompleted(long cleanedSize);
    }

    /** Clearing it stops the scan after the current app. */
    public boolean running;
    public AsyncTask<Void, Integer, List<AppCacheInfo>> task = new ScanTask();

    private final PackageManager packageManager;
    private final List<AppCacheInfo> cacheItems = new ArrayList<AppCacheInfo>();
    private ScanListener listener;
    /** Cleared once the system refuses the usage-access query, so it is not asked again. */
    private boolean canQueryStats = Build.VERSION.SDK_INT >= 26;

    public PackageCacheScanner(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public void setScanListener(ScanListener listener) {
        this.listener = listener;
    }

    /** Starts the scan on the thread pool, so it runs beside other tasks. */
    public void scan() {
        running = true;
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /** The apps found so far, also while the scan runs. */
    public List<AppCacheInfo> getCacheItems() {
        synchronized (cacheItems) {
            return new ArrayList<AppCacheInfo>(cacheItems);
        }
    }

    /** Clears app caches; size is the total found, which the system is asked to free. */
    public void cleanCache(long size) {
        if (listener != null) {
            listener.onCleanStarted();
        }
        long cleaned = size;
        if (!freeStorage(size)) {
            cleaned = 0;
            for (AppCacheInfo info : getCacheItems()) {
                cleaned += deleteContents(externalCacheDir(info.getPackageName()));
            }
        }
        synchronized (cacheItems) {
            cacheItems.clear();
        }
        if (listener != null) {
            listener.onCleanCompleted(cleaned);
        }
    }

    private class ScanTask extends AsyncTask<Void, Integer, List<AppCacheInfo>> {
        private int total;

        @Override
        protected List<AppCacheInfo> doInBackground(Void... params) {
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
            total = apps.size();
            publishProgress(0);
            for (int i = 0; i < total && running && !isCancelled(); i++) {
                ApplicationInfo app = apps.get(i);
                long size = cacheSize(app);
                if (size > 0) {
                    AppCacheInfo info = new AppCacheInfo(app.packageName,
                            app.loadLabel(packageManager).toString(), app.loadIcon(packageManager), size);
                    synchronized (cacheItems) {
                        cacheItems.add(info);
                    }
                    CleanerActivity.systemCacheSize += size;
                }
                publishProgress(i + 1);
            }
            return getCacheItems();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener == null) {
                return;
            }
            // 0 is sent once the app count is known, before the first app.
            if (values[0] == 0) {
                listener.onScanStarted(total);
            } else {
                listener.onScanProgressUpdated(values[0], total);
            }
        }

        @Override
        protected void onPostExecute(List<AppCacheInfo> items) {
            running = false;
            if (listener != null) {
                listener.onScanCompleted(items);
            }
        }
    }

    private long cacheSize(ApplicationInfo app) {
        if (canQueryStats) {
            try {
                return queryCacheBytes(app);
            } catch (Exception e) {
                // SecurityException: no usage access.
                canQueryStats = false;
            }
        }
        return sizeOf(externalCacheDir(app.packageName));
    }

    @TargetApi(26)
    private long queryCacheBytes(ApplicationInfo app) throws Exception {
        StorageStatsManager stats = (StorageStatsManager) KKFileManagerApplication.getInstance()
                .getSystemService(Context.STORAGE_STATS_SERVICE);
        return stats.queryStatsForUid(app.storageUuid, app.uid).getCacheBytes();
    }

    /**
     * Asks the system to free size bytes more than are free now, which empties app caches.
     * Returns false when the call is not allowed or not there.
     */
    private boolean freeStorage(long size) {
        long wanted = new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes() + size;
        try {
            for (Method method : PackageManager.class.getMethods()) {
                if (!method.getName().equals("freeStorageAndNotify")) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                if (types.length == 2) {
                    method.invoke(packageManager, wanted, null);
                    return true;
                } else if (types.length == 3 && types[0] == String.class) {
                    method.invoke(packageManager, null, wanted, null);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static File externalCacheDir(String packageName) {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/" + packageName + "/cache");
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /** Deletes what is inside dir and returns the bytes deleted. */
    private static long deleteContents(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File child : files) {
                CleanerActivity.currentFileName = child.getName();
                if (child.isDirectory()) {
                    size += deleteContents(child);
                    child.delete();
                } else {
                    long length = child.length();
                    if (child.delete()) {
                        size += length;
                    }
                }
            }
        }
        return size;
    }
}
