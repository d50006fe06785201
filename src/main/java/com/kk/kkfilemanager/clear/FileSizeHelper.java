/*
 * Reads file sizes, totals directory trees, formats byte counts for display and deletes files
 * recursively, all through one lazily created shared instance. During deletion, each deleted
 * file's name is written to JunkCleanFragment.currentFileName as it goes.
 */
package com.kk.kkfilemanager.clear;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileSizeHelper {
    private static FileSizeHelper instance;

    public static FileSizeHelper getInstance(){
        if (instance==null) {
            instance=new FileSizeHelper();
        }
        return instance;
    }

    /**
     * Reports the byte count the stream gives as available for an existing file. A missing file is
     * created empty and reported as 0.
     */
    public  long readFileSize(File file) throws IOException {
        long size =0;
        if (file.exists()) {
            FileInputStream fis=new FileInputStream(file);
            size= fis.available();
            fis.close();
        }else {
            file.createNewFile();
        }
        return size;
    }

    /**
     * A directory that cannot be listed counts as 0. Only file lengths are added; directory
     * entries add nothing.
     */
    public  long getDirectorySize(File root){
        File[] list=root.listFiles();
        long size=0;
        if (list==null) {
            return size;
        }
        for (int i = 0; i < list.length; i++) {
            if (list[i].isDirectory()) {
                size+=getDirectorySize(list[i]);
            }else {
                size+=list[i].length();
            }
        }
        return size;
    }
    /**
     * The unit is chosen by thresholds of powers of 1024, with one decimal digit kept. For
     * example, 1536 is 1.5 in the second band and gives "1.5K", 512 gives "512.0B", and 1048576
     * gives "1.0M".
     */
    public  String formatSize(long byteValue) {
        DecimalFormat sizeFormatDigit = new DecimalFormat("#.0");
        String sizeInfo = "0B";
        if (byteValue == 0) {
            return sizeInfo;
        }
        else if (byteValue < 1024) {
            sizeInfo = sizeFormatDigit.format((double)byteValue) + "B";
        }
        else if (byteValue < 1048576) {
            sizeInfo = sizeFormatDigit.format((double)byteValue / 1024) + "K";
        }
        else if (byteValue < 1073741824) {
            sizeInfo = sizeFormatDigit.format((double)byteValue / 1048576) + "M";
        }
        else {
            sizeInfo = sizeFormatDigit.format((double)byteValue / 1073741824) + "G";
        }
        return sizeInfo;
    }

    /**
     * Deletes children depth-first and then the directory itself. Files and empty or unlistable
     * directories set currentFileName before deletion; a non-empty directory does not.
     */
    public void deleteRecursively(File file) {
        if (file.isFile()) {
            JunkCleanFragment.currentFileName = file.getName();
            file.delete();
            return;
        }
        else if (file.isDirectory())
        {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                JunkCleanFragment.currentFileName = file.getName();
                file.delete();
                return;
            }
            for (int i = 0; i < childFiles.length; i++) {
                deleteRecursively(childFiles[i]);
            }
            file.delete();
        }
    }
}
