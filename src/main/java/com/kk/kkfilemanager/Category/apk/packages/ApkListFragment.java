/*
 * Declares what an app list screen offers: its item list and count, its context, view lookup and a
 * data-changed refresh.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.content.Context;
import android.view.View;

import com.kk.kkfilemanager.clear.AppCacheInfo;

import java.util.ArrayList;

public interface ApkListFragment {
	void notifyDataChanged();
	ArrayList<AppCacheInfo> getItems();
	Context getContext();
	int getItemCount();
	View findViewById(int id);
}
