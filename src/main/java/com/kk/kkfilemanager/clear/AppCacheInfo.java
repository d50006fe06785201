/*
 * Describes one installed app's package, name, icon, APK path, selection flag and cache, data,
 * code and other sizes. Every size starts at -1, which the text getters show as "Calculating..."
 * until a real value is stored. The overloaded value constructors chain into the four-argument
 * one, and each fills one more size or the source path; the rest stay at -1.
 */
package com.kk.kkfilemanager.clear;

import android.graphics.drawable.Drawable;

import java.text.DecimalFormat;

/**
 * 应用缓存信息
 *
 */
public class AppCacheInfo {

    public String packageName;//应用包名
    public String appName;//应用名称
    public Drawable icon;//应用图标
    public long cacheSize = -1;//应用缓存
    public long dataSize = -1;//用户数据
    public long codeSize = -1;//应用大小
    public long otherSize = -1;//其他大小
    public String sourceDir;//安装包路径
    private boolean selected;//是否选中

    /**
     * Base constructor that the other value constructors chain into; dataSize, codeSize and
     * otherSize stay -1.
     */
    public AppCacheInfo(String packageName, String appName, Drawable icon, long cacheSize) {
        this.cacheSize = cacheSize;
        this.packageName = packageName;
        this.appName = appName;
        this.icon = icon;
    }

    public AppCacheInfo(String packageName, String appName, Drawable icon, long cacheSize, long dataSize) {
        this(packageName, appName, icon, cacheSize);
        this.dataSize = dataSize;
    }

    public AppCacheInfo(String packageName, String appName, Drawable icon, long cacheSize, long dataSize, long codeSize) {
        this(packageName, appName, icon, cacheSize, dataSize);
        this.codeSize = codeSize;
    }

    public AppCacheInfo(String packageName, String appName, String sourceDir, Drawable icon, long cacheSize) {
        this(packageName, appName, icon, cacheSize);
        this.sourceDir = sourceDir;
    }

    /**
     * Leaves every size at -1 and every reference null, so the public fields must be filled in
     * afterwards.
     */
    public AppCacheInfo() {

    }

    public Drawable getIcon() {
        return icon;
    }

    public String getAppName() {
        return appName;
    }

    public long getDataSize() {
        return dataSize;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Unlike ApkMessage, bytes are shown only for exactly 0. Any positive size below 1 MiB is
     * given in KB, e.g. 300 → "0.29KB", and 2097152 → "2.00MB".
     */
    public String getFormattedCacheSize() {
        DecimalFormat format = new DecimalFormat("0.00");
        if (1.0 * cacheSize / 1024 < 0) {
            return "Calculating...";
        } else if (1.0 * cacheSize / 1024 == 0) {
            return cacheSize + "B";
        }
        if (cacheSize / (1024 * 1024) <= 0) {  //KB
            return format.format(1.0 * cacheSize / 1024) + "KB";
        } else {  //MB
            return format.format(1.0 * cacheSize / 1024 / 1024) + "MB";
        }
    }

    public String getAppSizeText() {
        return formatSize(codeSize);
    }

    public String getDataSizeText() {
        return formatSize(dataSize);
    }

    /**
     * Same rule as getFormattedCacheSize: "Calculating..." while negative, then B, KB or MB.
     */
    private static String formatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 0) {
            return "Calculating...";
        } else if (size == 0) {
            return size + "B";
        } else if (size / (1024 * 1024) <= 0) {  //KB
            return format.format(1.0 * size / 1024) + "KB";
        } else {  //MB
            return format.format(1.0 * size / 1024 / 1024) + "MB";
        }
    }

    @Override
    public String toString() {
        // Each size is printed raw and also in MiB as a double. The "all" total adds the three
        // sizes and divides as longs, so it is cut to whole MiB, e.g. a total of 1.9 MiB prints 1.
        return "mPackageName:" + packageName + "\nmApplicationName:" + appName + "\nmCacheSize:" + cacheSize + "||" + 1.0 * cacheSize
                / (1024 * 1024) + "\nmDataSize:" + dataSize + "||" + 1.0 * dataSize / (1024 * 1024) + "\nmCodeSize:" + codeSize + "||"
                + 1.0 * codeSize / (1024 * 1024) + "\nall:" + (cacheSize + dataSize + codeSize) / (1024 * 1024);
    }

}
