package com.kk.kkfilemanager.Category.Cleaner.model;

/**
 * A named file or folder with its size. The path is relative to external storage.
 */
public class SizedItem {
    private final String name;
    private final String path;
    private final long size;

    public SizedItem(String name, String path, long size) {
        this.name = name;
        this.path = path;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }
}
