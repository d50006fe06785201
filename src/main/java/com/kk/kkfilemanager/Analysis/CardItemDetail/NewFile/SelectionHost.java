/*
 * Contract a list screen gives SelectionPresenter: its items, count, context, and reload and
 * redraw hooks.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

import android.content.Context;

import com.kk.kkfilemanager.FileItem;

import java.util.List;

public interface SelectionHost {

    List<FileItem> getAllItems();

    void reloadItems();

    void refreshView();

    int getItemCount();

    Context getContext();

}
