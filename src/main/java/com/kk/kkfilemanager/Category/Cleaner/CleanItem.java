/*
 * Holds one selectable row of the cleaner list: its checked flag, size in bytes, display name and
 * file count, plus optional app-cache info and a SizedItem detail. The list adapter flips the
 * checked flag and adds getSize() to the shared selected total or takes it away.
 */
package com.kk.kkfilemanager.Category.Cleaner;

import com.kk.kkfilemanager.Category.Cleaner.model.AppCacheInfo;
import com.kk.kkfilemanager.Category.Cleaner.model.SizedItem;

import java.text.DecimalFormat;

public class CleanItem {
    private boolean checked;
    private long size;
    private SizedItem detail;
    private AppCacheInfo info;
    private String name;
    private int count;

    public AppCacheInfo getInfo() {
        return info;
    }

    public void setInfo(AppCacheInfo info) {
        this.info = info;
    }
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Number of files the entry stands for. The temporary-file rows show it next to getSizeText().
     */
    public int getCount() {

        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    /**
     * Picks the unit by integer division. 500 gives 500/1024 = 0, so the result is "500B". 1536
     * gives 1 in kilobytes but 1536/1048576 = 0, so it prints "1.50KB". 3145728 reaches the last
     * branch and prints "3.00MB". Zero or negative sizes print as raw bytes, and MB is the largest
     * unit however big the size.
     */
    public  String getSizeText() {
        DecimalFormat df = new DecimalFormat("0.00");
        if (size/1024 <= 0) {
            return  size + "B";
        }else if (size/(1024 * 1024)<=0) {
            return df.format(size/1024.0) + "KB";
        } else {
            return df.format(size/1024.0/1024.0)+"MB";
        }
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public SizedItem getDetail() {
        return detail;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
