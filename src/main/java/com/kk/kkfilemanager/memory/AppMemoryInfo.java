package com.kk.kkfilemanager.memory;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Debug;

import java.text.DecimalFormat;
import java.util.List;

public class AppMemoryInfo {

    private List<ActivityManager.RunningAppProcessInfo> processes;
    private ApplicationInfo appInfo;
    private boolean flagged;
    private boolean checked;
    private ActivityManager activityManager;
    private String label;
    private Drawable icon;
    public String sizeText;
    private long pssTotal;


    public AppMemoryInfo(ApplicationInfo appInfo, List<ActivityManager.RunningAppProcessInfo> processes, boolean flagged, ActivityManager activityManager, PackageManager packageManager) {
        this.appInfo = appInfo;
        this.processes = processes;
        this.flagged = flagged;
        this.checked = flagged;
        this.activityManager = activityManager;
        this.label = appInfo.loadLabel(packageManager).toString();
        this.icon = appInfo.loadIcon(packageManager);
        this.sizeText = "loading";
    }


    public void killProcesses() {
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            activityManager.killBackgroundProcesses(p.processName);
        }
    }

    public void killProcessesAndRecord() {
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            RootShell.forceStop(p.processName);
            activityManager.killBackgroundProcesses(p.processName);
        }
    }

    public String computeMemorySize() {
        DecimalFormat df = new DecimalFormat("0.00");
        int mem = 0;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            int[] pids = new int[]{p.pid};
            Debug.MemoryInfo meminfo = activityManager.getProcessMemoryInfo(pids)[0];
            int processMem = meminfo.getTotalPss();
            mem += processMem;
            pssTotal += meminfo.getTotalPss();
        }

        return df.format((double) mem / 1024) + "MB";
    }

    public String getSizeText() {
        if (sizeText.equals("loading")) {
            sizeText = computeMemorySize();
        }
        return sizeText;
    }

    public long getTotalPss() {
        return pssTotal;
    }

    public String getLabel() {
        return label;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }


}
