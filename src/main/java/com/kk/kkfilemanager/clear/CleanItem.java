/*
 * One row of the clean list. It holds a title, an item count, a byte size and a selection flag,
 * plus AppCacheInfo, ApkMessage and JunkCacheEntry references that stay null until set.
 */
package com.kk.kkfilemanager.clear;

import java.text.DecimalFormat;

public class CleanItem {
    private AppCacheInfo cacheInfo;
    private String title;//标题
    private int count;//个数
    private long size;//大小
    private ApkMessage apkMessage = null;
    private JunkCacheEntry task;
    private boolean selected;//是否选中
    
    public CleanItem() {
    	
    }
    
    /**
     * The only way to set task, since it has no setter; rows built with the empty constructor keep
     * it null.
     */
    public CleanItem(JunkCacheEntry task) {
    	this.task = task;
    }

    public AppCacheInfo getCacheInfo() {
        return cacheInfo;
    }

    public void setCacheInfo(AppCacheInfo cacheInfo) {
        this.cacheInfo = cacheInfo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ApkMessage getApkMessage() {
        return apkMessage;
    }

    public void setApkMessage(ApkMessage apkMessage) {
        this.apkMessage = apkMessage;
    }

    /**
     * Same rule as ApkMessage. Under 1024 bytes it prints bytes, e.g. 800 → "800B". Under 1 MiB it
     * prints KB, e.g. 5120 → "5.00KB". Larger sizes print MB.
     */
    public String getFormattedSize() {
        DecimalFormat format = new DecimalFormat("0.00");
        if(size / 1024 <=  0){  //B
            return size + "B";
        }else if(size / (1024 * 1024) <= 0){  //KB
            return format.format(1.0 * size / 1024) + "KB";
        }else {  //MB
            return format.format(1.0 * size / 1024 / 1024) + "MB";
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public JunkCacheEntry getTask() {
        return task;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
