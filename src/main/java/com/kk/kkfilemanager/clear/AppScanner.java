package com.kk.kkfilemanager.clear;

import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.kk.kkfilemanager.KKFileManagerApplication;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Reads the system cache size of every installed app in the background and frees those caches.
 * Each app found with a cache is added to JunkCleanFragment.systemCacheSize as it is found.
 * API 26+ asks StorageStatsManager (other apps need usage access); older releases use the hidden
 * PackageManager.getPackageSizeInfo. Apps whose size cannot be read are skipped.
 */
public class AppScanner {

    private static final String TAG = "AppScanner";

    public interface AppScanListener {
        void onScanStart();

        void onScanUpdate(int current);

        void onScanProgress(int current, int total);

        /** Always called when a scan that was not cancelled ends, also with an empty list. */
        void onJunkFound(List<AppCacheInfo> apps);

        void onCacheCleared(long size);
    }

    /** Setting it false stops the scan after the current app. */
    public volatile boolean running;

    /** The scan task; set by start(). */
    public AsyncTask<Void, Integer, List<AppCacheInfo>> task;

    private PackageManager packageManager;

    private AppScanListener listener;

    private final List<AppCacheInfo> results = new ArrayList<AppCacheInfo>();

    public AppScanner(PackageManager packageManager) {
        this.packageManager = packageManager;
    }

    public void setListener(AppScanListener listener) {
        this.listener = listener;
    }

    public void start() {
        running = true;
        task = new AsyncTask<Void, Integer, List<AppCacheInfo>>() {
            @Override
            protected void onPreExecute() {
                if (listener != null) {
                    listener.onScanStart();
                }
            }

            @Override
            protected List<AppCacheInfo> doInBackground(Void... params) {
                List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
                int total = apps.size();
                for (int i = 0; i < total && running && !isCancelled(); i++) {
                    ApplicationInfo info = apps.get(i);
                    PackageStats stats = readSizes(info);
                    if (stats != null && stats.cacheSize > 0) {
                        AppCacheInfo item = new AppCacheInfo(info.packageName, info.loadLabel(packageManager).toString(),
                                info.loadIcon(packageManager), stats.cacheSize, stats.dataSize, stats.codeSize);
                        synchronized (results) {
                            results.add(item);
                        }
                        JunkCleanFragment.systemCacheSize += stats.cacheSize;
                        JunkCleanFragment.scanningLabel = item.getAppName();
                    }
                    publishProgress(i + 1, total);
                }
                return getResults();
            }

            @Override
            protected void onProgressUpdate(Integer... values) {
                if (listener != null) {
                    listener.onScanUpdate(values[0]);
                    listener.onScanProgress(values[0], values[1]);
                }
            }

            @Override
            protected void onPostExecute(List<AppCacheInfo> apps) {
                running = false;
                if (listener != null) {
                    listener.onJunkFound(apps);
                }
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The apps found so far, with a cache above 0.
     */
    public List<AppCacheInfo> getResults() {
        synchronized (results) {
            return new ArrayList<AppCacheInfo>(results);
        }
    }

    /**
     * Asks the system to free at least size bytes of app caches, waits for it and reports size
     * through onCacheCleared. Needs CLEAR_APP_CACHE; where the system refuses nothing is reported.
     * Runs on the calling thread, so call it off the main thread.
     */
    public void removeCachedBytes(long size) {
        // The system deletes caches until this much storage is free.
        long wanted = Environment.getDataDirectory().getUsableSpace() + size;
        final boolean[] done = new boolean[1];
        final CountDownLatch latch = new CountDownLatch(1);
        IPackageDataObserver observer = new IPackageDataObserver.Stub() {
            @Override
            public void onRemoveCompleted(String packageName, boolean succeeded) {
                done[0] = succeeded;
                latch.countDown();
            }
        };
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                Method method = packageManager.getClass().getMethod("freeStorageAndNotify", String.class, long.class, IPackageDataObserver.class);
                method.invoke(packageManager, null, wanted, observer);
            } else {
                Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
                method.invoke(packageManager, wanted, observer);
            }
            latch.await(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            Log.w(TAG, "freeStorageAndNotify failed", e);
        }
        if (done[0]) {
            synchronized (results) {
                results.clear();
            }
            if (listener != null) {
                listener.onCacheCleared(size);
            }
        }
    }

    /**
     * Cache, data and code sizes of one app, or null if they cannot be read.
     */
    private PackageStats readSizes(ApplicationInfo info) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                StorageStatsManager manager = (StorageStatsManager) KKFileManagerApplication.getInstance().getSystemService(Context.STORAGE_STATS_SERVICE);
                StorageStats storageStats = manager.queryStatsForPackage(info.storageUuid, info.packageName, Process.myUserHandle());
                PackageStats stats = new PackageStats(info.packageName);
                stats.cacheSize = storageStats.getCacheBytes();
                stats.dataSize = storageStats.getDataBytes();
                stats.codeSize = storageStats.getAppBytes();
                return stats;
            }
            final PackageStats[] stats = new PackageStats[1];
            final CountDownLatch latch = new CountDownLatch(1);
            Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(packageManager, info.packageName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                    if (succeeded) {
                        stats[0] = pStats;
                    }
                    latch.countDown();
                }
            });
            latch.await(2, TimeUnit.SECONDS);
            return stats[0];
        } catch (Exception e) {
            // No permission, or the package went away.
            return null;
        }
    }
}
