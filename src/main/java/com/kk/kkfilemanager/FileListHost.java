package com.kk.kkfilemanager;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.Collection;

/**
 * The screen of one file list that a FileListController drives: it owns the views and the
 * items, and the controller asks it to load, sort, redraw and look things up.
 */
public interface FileListHost {
    Context getContext();

    /** A view of the host's layout, or null. */
    View findView(int id);

    /** Lists folder path, sorted by sorter. False if path is not a readable folder. */
    boolean loadPath(String path, FileSorter sorter);

    void applySorter(FileSorter sorter);

    /** The host's own handling of a menu id (3 is "up"); true consumes it. */
    boolean handleMenuItem(int id);

    /** True keeps menu item id out of the options menu. */
    boolean isMenuHidden(int id);

    Collection<FileItem> getAllItems();

    /** Redraws the list; callable from any thread. */
    void refreshView();

    /** Appends an item, such as a folder just made. */
    void addItem(FileItem item);

    /** The item at position, or null out of range. */
    FileItem getItemAt(int position);

    FileIconProvider getFiles();

    void startActivity(Intent intent);

    /** A file tapped in Pick mode. */
    void onItemPicked(FileItem item);

    int getSelectableCount();

    /** Runs runnable on the main thread. */
    void post(Runnable runnable);
}
