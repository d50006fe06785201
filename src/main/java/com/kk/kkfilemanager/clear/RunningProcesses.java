package com.kk.kkfilemanager.clear;

import android.app.ActivityManager;
import android.content.Context;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * Detects processes that can be killed to free up memory.  Processes are not killed
 * automatically; this is done as a separate step with the list of processes returned by this class.
 */
public class RunningProcesses {
    /**
     * Package name prefixes of system processes.
     */
    private final static String[] SYSTEM_PREFIXES = {
            "com.android", "com.eg.android","com.google", "android", "system", "com.cyanogenmod", "org.cyanogenmod", "com.qualcomm", "in.zhaoj", "com.mediatek"
    };

    /**
     * Gets a list of processes that can be killed.
     *
     * The list excludes this app's own package, and service processes with a system prefix.
     *
     * @param context The calling context.
     * @return A list of process names, or null if the running processes could not be listed.
     */
    public static final List<String> getKillableProcesses(Context context) {
        // Null comes back only when ProcessLister returns null. An exception later returns
        // whatever was collected up to that point.
        List<String> processes = new ArrayList<>();
        try {
            ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);

            // Add the processes that are running on the system.
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ProcessLister.getRunningProcesses(context);
            if (runningAppProcesses == null) {
                return null;
            }
            for (ActivityManager.RunningAppProcessInfo runningProcess : runningAppProcesses) {
                // The part after ":" is stripped so "com.a:remote" and "com.a" collapse into one
                // entry.
                String processName = stripProcessSuffix(runningProcess.processName);
                // App processes are not checked against SYSTEM_PREFIXES; only service processes
                // are.
                if (!processes.contains(processName) && !processName.equals(context.getPackageName())) {
                    processes.add(processName);
                }
            }

            // Add the services; exclude any system processes.
            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(300);
            for (ActivityManager.RunningServiceInfo runningService : runningServices) {
                String processName = stripProcessSuffix(runningService.process);
                // Plain prefix match with no dot boundary, so "android" also matches "androidfoo".
                if (!isSystemProcess(runningService.process) && !processes.contains(processName) &&
                        !processName.equals(context.getPackageName())) {
                    processes.add(processName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return processes;
    }


    /**
     * Checks if a given process is a system process.
     *
     * @param processName The process name.
     * @return true if the process name starts with a system prefix.
     */
    private static boolean isSystemProcess(String processName) {
        for (String processPrefix : SYSTEM_PREFIXES) {
            if (processName.startsWith(processPrefix)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Strips the process suffix from a process name.
     *
     * @param processName The process name.
     * @return The process name with the suffix removed.
     */
    private static String stripProcessSuffix(String processName) {
        // Keeps the text before the first colon: "com.a:b:c" gives "com.a", and ":x" gives "".
        return processName.contains(":") ? processName.split(":")[0] : processName;
    }


    /**
     * A filter that accepts files named "cpu" followed only by digits.
     */
    private static final FileFilter CPU_DIR_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            // Accepts "cpu" alone and names like "cpu0" or "cpu12". Rejects "cpufreq".
            String path = pathname.getName();
            // Check if filename is "cpu", followed only by digits
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * 清理列表中的进程
     */
    public static void killProcesses(Context context, List<AppItem> appItems) {
        // Null or empty lists do nothing, and entries with a null packageName are skipped.
        // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission. Any exception is
        // swallowed and ends the loop, leaving the remaining entries untouched.
        try {
            if (appItems != null) {
                if (appItems.size() > 0) {
                    ActivityManager activityManager = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    for (int i = 0; i < appItems.size(); i++) {
                        if (appItems.get(i).packageName != null)
                            activityManager.killBackgroundProcesses(appItems.get(i).packageName);
                    }
                }

            }
        } catch (Exception localException) {
        }
    }


}
