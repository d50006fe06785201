package com.kk.kkfilemanager;

import android.widget.ArrayAdapter;

import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The sort order of a file list and its comparators. The static methods sort a list in place and
 * tell its adapter; an instance holds the order chosen in a list's menu.
 */
public class FileSorter {

    /** toString() of each is stored under the "SortMethod" preference and compared back. */
    public enum SortMethod { name, size, date, type }

    /**
     * Collator gives locale-aware ordering instead of raw char order. Collections.sort is stable,
     * so equal names keep their previous order.
     * No matter is it a directory or a file, only sort by filename.
     */
    private static final Comparator<FileItem> BY_NAME = new Comparator<FileItem>() {
        private final Collator collator=Collator.getInstance();

        @Override
        public int compare(FileItem f1,FileItem f2){
            return collator.compare(f1.name,f2.name);
        }
    };

    /** No matter is it a directory or a file, sort by filesize, the largest first. */
    private static final Comparator<FileItem> BY_SIZE = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem f1,FileItem f2){
            // Arguments are swapped so the largest item comes first.
            return Long.compare(f2.size,f1.size);
        }
    };

    /** No matter is it a directory or a file, sort by the last modification, the newest first. */
    private static final Comparator<FileItem> BY_DATE = new Comparator<FileItem>() {
        @Override
        public int compare(FileItem f1,FileItem f2){
            //Doesn't use the max precision.
            int t1= Long.valueOf(f1.lastModified/1000).intValue();
            int t2=Long.valueOf(f2.lastModified/1000).intValue();

            return Integer.valueOf(t2).compareTo(t1);
        }
    };

    /** By extension, then by name within one extension. */
    private static final Comparator<FileItem> BY_TYPE = new Comparator<FileItem>() {
        private final Collator collator=Collator.getInstance();

        @Override
        public int compare(FileItem f1,FileItem f2){
            int c=collator.compare(FileAssistantUtil.getFileExtension(f1.name),FileAssistantUtil.getFileExtension(f2.name));
            return c!=0 ? c : BY_NAME.compare(f1,f2);
        }
    };

    private SortMethod method=SortMethod.name;

    public SortMethod getMethod(){
        return method;
    }

    public void setMethod(SortMethod method){
        this.method=method;
    }

    public Comparator<FileItem> getComparator(){
        switch (method){
            case size:
                return BY_SIZE;
            case date:
                return BY_DATE;
            case type:
                return BY_TYPE;
            default:
                return BY_NAME;
        }
    }

    /** The comparator for a stored "SortMethod" text; an unknown text gives the name order. */
    public Comparator<FileItem> getComparator(String sortMethod){
        for (SortMethod m : SortMethod.values()){
            if (m.toString().equals(sortMethod)){
                FileSorter sorter=new FileSorter();
                sorter.setMethod(m);
                return sorter.getComparator();
            }
        }
        return getDefaultComparator();
    }

    public Comparator<FileItem> getDefaultComparator(){
        return BY_NAME;
    }

    public static void sortByName(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        Collections.sort(data, BY_NAME);

        // The list is sorted in place, so the adapter has to be told to redraw.
        adapter.notifyDataSetChanged();
    }

    public static void sortBySize(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        Collections.sort(data, BY_SIZE);
        adapter.notifyDataSetChanged();
    }

    public static void sortByTime(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        Collections.sort(data, BY_DATE);
        adapter.notifyDataSetChanged();
    }

    /** Sorts as the sort item menuId of a category list's menu does; any other id sorts by time. */
    public static void sortByMenuItem(int menuId, ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        if (menuId == R.id.action_sort_by_name) {
            sortByName(data, adapter);
        } else if (menuId == R.id.action_sort_by_size) {
            sortBySize(data, adapter);
        } else {
            sortByTime(data, adapter);
        }
    }
}
