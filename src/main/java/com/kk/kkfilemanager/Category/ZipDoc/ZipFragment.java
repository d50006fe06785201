/*
 * Lists the rar, zip and 7z archives that the media store knows of on external storage, and lets
 * the user sort them by name, size or date from the options menu. onCreateView builds the list and
 * calls onSelectionChanged, which runs the query on a background thread and posts the result to
 * handler. On the UI thread, handler replaces the contents of zipFiles, re-sorts it and shows or
 * hides the empty view. The adapter, the controller and the CategoryView accessors all read that
 * one zipFiles list, so it is changed in place and never reassigned.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.kkfilemanager.Category.CategoryController;
import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.FileSorter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ZipFragment extends Fragment implements CategoryView {
	
	public View scanningView;
	/**
	 * Shared by reference with the adapter and returned by getItems, so new results are copied in
	 * with clear and addAll rather than by assigning a new list.
	 */
	private ArrayList<FileItem> zipFiles = new ArrayList<FileItem>();
	private ListView listView;
	private FileListAdapter adapter;
	
	private Activity activity;
	/**
	 * True only after a scan result has been copied into zipFiles; it is reset to false when a new
	 * scan starts, so sort picks made in between are only recorded in sortId.
	 */
	private boolean loaded;
	/**
	 * Holds a menu item id, not an order code; handler passes it to FileSorter.sortByMenuItem with
	 * each scan result.
	 */
	private int sortId = R.id.action_sort_by_date;
	
	private CategoryController actionHandler;
	private View rootView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Cached because getContext, the media query and finishWithZipCount all use it later.
		activity = getActivity();
        setHasOptionsMenu(true);
		rootView = inflater.inflate(R.layout.category_layout, null);
		listView = (ListView) rootView.findViewById(R.id.category);
		scanningView = rootView.findViewById(R.id.scanning);
		// The controller gets this fragment as its CategoryView and is also given to the adapter,
		// so item actions reach the list through the accessors below.
		actionHandler = new CategoryController(this);
		adapter = new FileListAdapter(activity, R.layout.file_browser_item,
                this.zipFiles, actionHandler);
		listView.setAdapter(adapter);
		// Starts the first scan; the list stays empty until handler receives the result and hides
		// the scanning view.
		onSelectionChanged();
		return rootView;
	}
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ZipFragment");
    }
	
	@Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ZipFragment");
    }
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.apk_sort_menu, menu);
		// Group 0 is made exclusive-checkable, so checking one sort item unchecks the others.
		menu.setGroupCheckable(0, true, true);
		String sortNameStr = getResources().getString(R.string.sort_by_name);
		String sortSizeStr = getResources().getString(R.string.sort_by_size);
		String sortTimeStr = getResources().getString(R.string.sort_by_date);
		SpannableString sortNameSpanStr = new SpannableString(sortNameStr);
		// Flag 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE; each title gets a 14dip size, a dark grey
		// colour and StyleSpan(0), the normal style, over its whole length.
		sortNameSpanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, sortNameStr.length(), 33);
		sortNameSpanStr.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortNameStr.length(), 33);
		sortNameSpanStr.setSpan(new StyleSpan(0), 0, sortNameStr.length(), 33);
		menu.findItem(R.id.action_sort_by_name).setTitle(sortNameSpanStr);
		
		SpannableString sortSizeSpanStr = new SpannableString(sortSizeStr);
		sortSizeSpanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, sortSizeStr.length(), 33);
		sortSizeSpanStr.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortSizeStr.length(), 33);
		sortSizeSpanStr.setSpan(new StyleSpan(0), 0, sortSizeStr.length(), 33);
		menu.findItem(R.id.action_sort_by_size).setTitle(sortSizeSpanStr);
		
		SpannableString sortTimeSpanStr = new SpannableString(sortTimeStr);
		sortTimeSpanStr.setSpan(new AbsoluteSizeSpan(14, true), 0, sortTimeStr.length(), 33);
		sortTimeSpanStr.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortTimeStr.length(), 33);
		sortTimeSpanStr.setSpan(new StyleSpan(0), 0, sortTimeStr.length(), 33);
		menu.findItem(R.id.action_sort_by_date).setTitle(sortTimeSpanStr);
		super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.action_sort_by_name:
			sortId = R.id.action_sort_by_name;
			// Before the first result arrives the list is still empty, so only sortId is stored
			// and handler applies that sort when the data comes in.
			if (loaded) {
				FileSorter.sortByName(zipFiles, adapter);
			}
            item.setChecked(true);
            return true;
        case R.id.action_sort_by_date:
            sortId = R.id.action_sort_by_date;
            if (loaded) {
            	FileSorter.sortByTime(zipFiles, adapter);
            }
            item.setChecked(true);
            return true;
        case R.id.action_sort_by_size:
			sortId = R.id.action_sort_by_size;
			if (loaded) {
				FileSorter.sortBySize(zipFiles, adapter);
			}
            item.setChecked(true);
            return true;
        // Items other than the three sort entries fall through to the superclass.
        default:
        }
        return super.onOptionsItemSelected(item);
    }
	
	private List<FileItem> queryZipFiles() {
		Log.i("ZipFragment", "getZipsFromMediaStore~~~~");
		List<FileItem> items = new ArrayList<FileItem>();
		Uri uri = MediaStore.Files.getContentUri("external");
		String[] columns = { "_id", "_data", "_size",
				MediaStore.Audio.Media.DATE_MODIFIED };
		// Matches paths ending in .rar, .zip or .7z; the date order requested here is replaced by
		// the sort that handler applies afterwards.
		String whereClause = "_data LIKE '%.rar'" + " OR "
				+ "_data LIKE '%.zip'" + " OR " + "_data LIKE '%.7z'";
		String orderBy = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
		Cursor c = activity.getContentResolver().query(uri, columns, whereClause, null, orderBy);

		// A null cursor skips the loop and yields an empty list, which handler then shows as the
		// empty view.
		while (c != null && c.moveToNext()) {
			String filePath = c.getString(1);
			// Rows for which FileAssistantUtil gives no item are dropped, so the result can be
			// shorter than the cursor.
			FileItem fileItem = FileAssistantUtil.getFileItem(filePath);
			if (fileItem == null)
				continue;
			items.add(fileItem);
		}
		if (c != null)
			c.close();
		return items;
	}
	
	public void finishWithZipCount() {
		Intent data = new Intent();
        // Reports the current list size, so finishing before a scan completes returns 0.
        data.putExtra("zipCount", zipFiles.size());
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
	
	private void setEmptyViewVisible(boolean visible) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		View emptyIconView = rootView.findViewById(R.id.iv_empty);
		View emptyTextView = rootView.findViewById(R.id.tv_empty);
		// Does nothing if the layout lacks any one of the three views.
		if (emptyView == null || emptyIconView == null || emptyTextView == null)
			return;
		emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
		emptyIconView.setVisibility(visible ? View.VISIBLE : View.GONE);
		emptyTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public void hideScanningView() {
		if (scanningView != null) {
			scanningView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any scan result still queued, so handler does not touch the list or views after
		// the fragment is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is the list built by queryZipFiles; a null obj leaves zipFiles and loaded as
			// they were, but the scanner is still hidden and the list re-sorted.
			if (msg.what == 1) {
				if (msg.obj != null) {
					zipFiles.clear();
					zipFiles.addAll((ArrayList<FileItem>) msg.obj);
					loaded = true;
				}
				hideScanningView();
				// Every scan result re-applies the sort last picked from the menu, by time until
				// one is picked.
				FileSorter.sortByMenuItem(sortId, zipFiles, adapter);
				adapter.notifyDataSetChanged();
				
				// The empty view shows whenever the filtered result is empty, for example when
				// there are no matching rows or every row was dropped by FileAssistantUtil.
				if (zipFiles.size() == 0) {
					setEmptyViewVisible(true);
				} else {
					setEmptyViewVisible(false);
				}
			}
		}
	};
	
	@Override
	public Context getContext() {
		return activity;
	}
	
	@Override
	public void onSelectionChanged() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Cleared on the worker thread before querying, so sort picks made during the scan
				// are only recorded.
				loaded = false;
				List<FileItem> listItems = queryZipFiles();
				Message msg = new Message();
				msg.what = 1;
				msg.obj = listItems;
				// Sending through handler moves the list onto the UI thread, where zipFiles and
				// the adapter are changed.
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void refreshView() {
		// Callers may be on any thread; the adapter notification is always run on the UI thread.
		runOnUi(new Runnable() {
			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void runOnUi(Runnable runnable) {
		activity.runOnUiThread(runnable);
	}

	@Override
	public FileItem getFileItem(int position) {
		// Indexes the live list, so positions follow the current sort order.
		return zipFiles.get(position);
	}

	@Override
	public ArrayList<FileItem> getItems() {
		return zipFiles;
	}

	@Override
	public int getItemCount() {
		return zipFiles.size();
	}

	@Override
	public View findViewById(int id) {
		return rootView.findViewById(id);
	}
}
