package com.kk.kkfilemanager;

/**
 * One entry of a file list: a file or a folder and what the lists show of it.
 */
public class FileItem {

    public String path;

    public String name;

    public String parentPath;

    public long size;

    public long lastModified;

    public boolean isDirectory;

    public boolean canRead;

    public boolean canWrite;

    public boolean isHidden;

    /** Children of a folder. */
    public int count;

    /** Set by the factories for an entry that exists on the storage. */
    public boolean valid;

    public boolean selected;

    /** MediaStore row id, for entries read from it. */
    public long id;

    /** First picture of a picture folder, shown as its cover. */
    public FileItem cover;

    /** For an APK: 1 when its package is installed, 0 when not. */
    public int installed;
}
