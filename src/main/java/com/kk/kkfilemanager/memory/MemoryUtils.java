package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

public class MemoryUtils {

    public static void killBackgroundApps(Context context) {

        try {

            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            PackageManager pm = context.getPackageManager();

            List<ActivityManager.RunningAppProcessInfo> procList = ProcessLister.getRunningAppProcesses(context);
            if (procList == null) {
                return;
            }
            if (procList.size() == 0) {
                return;
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                if (procInfo != null) {
                    if (procInfo.processName.startsWith(context.getPackageName())) {
                        continue;
                    }
                    if (procInfo.pkgList != null) {
                        if (procInfo.pkgList.length == 0) {
                            activityManager.killBackgroundProcesses(procInfo.processName);
                            continue;
                        }
                        for (String pkgName : procInfo.pkgList) {
                            if (pkgName != null) {
                                if (!TextUtils.equals("com.sand.airdroid", pkgName)) {
                                    ApplicationInfo appInfo = null;
                                    boolean killable = true;
                                    try {
                                        appInfo = pm.getApplicationInfo(pkgName, 0);
                                        killable = isKillable(appInfo);
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    if (killable) {
                                        activityManager.killBackgroundProcesses(pkgName);
                                    }

                                }
                            }
                        }
                    }
                }
            }

            if (Build.VERSION.SDK_INT >= 23) {
                List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(64);
                if (serviceList != null) {
                    for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
                        ApplicationInfo appInfo = null;
                        if (serviceInfo.service != null) {
                            String pkgName = serviceInfo.service.getPackageName();
                            if (pkgName.startsWith(context.getPackageName())) {
                                continue;
                            }
                            if (TextUtils.equals("com.sand.airdroid", pkgName)) {
                                continue;
                            }
                            boolean killable = false;
                            try {
                                appInfo = pm.getApplicationInfo(serviceInfo.service.getPackageName(), 0);
                                killable = isKillable(appInfo);
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                            if (killable) {
                                activityManager.killBackgroundProcesses(pkgName);
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    public static long getTotalMemory() {
        long mTotalMem = 0;
        String memInfoPath = "/proc/meminfo";
        String firstLine;
        String[] parts;
        try {
            FileReader fileReader = new FileReader(memInfoPath);
            BufferedReader bufferedReader = new BufferedReader(
                    fileReader, 8192);
            firstLine = bufferedReader.readLine();

            parts = firstLine.split("\\s+");
            for (String num : parts) {
                Log.i(firstLine, num + "\t");
            }

            mTotalMem = Integer.valueOf(parts[1]).intValue() * 1024L;

            bufferedReader.close();

        } catch (IOException e) {
        }
        return mTotalMem;
    }

    public static boolean isKillable(ApplicationInfo appInfo) {
        if ((appInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
            // Updated system applications may be killed
            return true;
        } else if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
            // We don't kill system applications
            return false;
        } else {
            // All other types of apps may be killed
            return true;
        }
    }

}
