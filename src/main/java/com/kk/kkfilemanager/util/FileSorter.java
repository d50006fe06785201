package com.kk.kkfilemanager.util;

import android.widget.ArrayAdapter;

import com.kk.kkfilemanager.FileItem;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileSorter {

    /**
     * Collator gives locale-aware ordering instead of raw char order. Collections.sort is stable,
     * so equal names keep their previous order.
     */
    public static void sortByName(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        /*
        Sort by -> Name.
        No matter is it a directory or a file, only sort by filename.
         */
        Collections.sort(data, new Comparator() {
            private final Collator collator=Collator.getInstance();

            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((FileItem) o1,(FileItem) o2);
            }

            public int compareItems(FileItem f1,FileItem f2){
                return collator.compare(f1.name,f2.name);
            }
        });

        // The list is sorted in place, so the adapter has to be told to redraw.
        adapter.notifyDataSetChanged();
    }

    public static void sortBySize(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        /*
        Sort by -> File Size
        No matter is it a directory or a file, sort by filesize.
         */
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((FileItem) o1,(FileItem) o2);
            }

            public int compareItems(FileItem f1,FileItem f2){
                long thisSize=f1.size;
                long otherSize=f2.size;

                // Arguments are swapped so the largest item comes first.
                return Long.compare(otherSize,thisSize);
            }
        });
        adapter.notifyDataSetChanged();
    }

    public static void sortByTime(ArrayList<FileItem> data, ArrayAdapter<FileItem> adapter){
        /*
        Sort by -> Last Modified Time.
        No matter is it a directory or a file, sort by the last time modification.
         */
        Collections.sort(data, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareItems((FileItem) o1,(FileItem) o2);
            }

            public int compareItems(FileItem f1,FileItem f2){
                //Doesn't use the max precision.
                int t1= Long.valueOf(f1.lastModified/1000).intValue();
                int t2=Long.valueOf(f2.lastModified/1000).intValue();

                return Integer.valueOf(t2).compareTo(t1);
            }
        });
        adapter.notifyDataSetChanged();
    }
}
