package com.kk.kkfilemanager.clear;

import java.io.File;

/**
 * One per-app cache path from the cache_path provider that exists on storage. The path is relative
 * to the external storage root and starts with "/".
 */
public class JunkCacheEntry {
    private String title;//描述
    private String packageName;//所属应用包名
    private String path;//相对路径
    private long size;//大小

    public JunkCacheEntry(String title, String packageName, String path, long size) {
        this.title = title;
        this.packageName = packageName;
        this.path = path;
        this.size = size;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The last segment of the path, e.g. "cache" for "/tencent/cache".
     */
    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getSize() {
        return size;
    }
}
