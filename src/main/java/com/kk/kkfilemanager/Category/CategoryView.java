/*
 * The screen the controller drives: it supplies the items, their count, the context and view
 * lookup, and receives redraw and selection-change calls.
 */
package com.kk.kkfilemanager.Category;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.kk.kkfilemanager.FileItem;

import java.util.ArrayList;

public interface CategoryView {
	ArrayList<FileItem> getItems();
	int     getItemCount();
	Context getContext();
	View    findViewById(int id);
	void    startActivity(Intent i);
	void    refreshView();
	void    runOnUi(Runnable r);
	void    onSelectionChanged();
	FileItem getFileItem(int position);
}
