/*
 * Lets SelectionManager read the host's context and items and ask it to redraw or react after
 * deletion.
 */
package com.kk.kkfilemanager.Category.Encrypt.selection;

import android.content.Context;

import com.kk.kkfilemanager.FileItem;

import java.util.ArrayList;

//可选择的選擇項接口
public interface SelectionHost {
    Context getContext();

    int getItemCount();

    ArrayList<FileItem> getSelectedItems();

    void refreshView();

    void onDeleteFinished();
}
