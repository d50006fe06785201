package com.kk.kkfilemanager.FileList.picker;

import com.kk.kkfilemanager.FileItem;

import java.util.List;

/**
 * Receives the files picked in a list's Pick mode, or null when the pick was cancelled.
 */
public interface PickListener {
    void onResult(List<FileItem> files);
}
