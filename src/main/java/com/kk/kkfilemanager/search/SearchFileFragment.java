/*
 * Shows one folder as a browsable list on a page of the search activity, and takes copy or move
 * requests as file lists to pass to its controller. The fragment is the FileListHost of a
 * FileListController, which holds the root and current paths and builds the menus. loadPath reads
 * a directory into the shared files list, sorts it, and restores a scroll position that
 * computeScrollPosition works out from a stack of ScrollState entries. A mount/unmount receiver is
 * registered in onCreateView and unregistered in onDestroyView, and it switches between the list
 * and a storage-unavailable page. post runs work on the activity's UI thread.
 */
package com.kk.kkfilemanager.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kk.kkfilemanager.ActivityRegistry;
import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileList.FileListAdapter;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.FileListHost;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class SearchFileFragment extends Fragment implements FileExplorerTabActivity.ActionCallback,
		FileListHost {
	private View rootView;
	private Activity activity;
	private FileFilterProvider filterProvider;
	private FileListController controller;
	private ListView listView;
	private ArrayAdapter<FileItem> adapter;
	private FileIconProvider dataHelper;
	private String startPath;
	/**
	 * Directory passed to the previous computeScrollPosition call; null until the first load, so
	 * the first load always scrolls to row 0.
	 */
	private String lastDir;
	private ArrayList<FileItem> files = new ArrayList<FileItem>();
	/**
	 * When true, isEnabled declines the back step.
	 */
	private boolean isReturning;
	/**
	 * Saved first-visible rows per folder level, pushed when navigation goes below lastDir and
	 * popped when it leaves those levels.
	 */
	private ArrayList<ScrollState> scrollStack = new ArrayList<ScrollState>();
	/**
	 * An instance of BroadcastReceiver for handling media intents
	 */
	private final BroadcastReceiver mediaReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.v("searchFileManage", "received broadcast:" + intent.toString());
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)
					|| action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				// Handled through post because refreshMountState changes view visibility, which
				// must happen on the UI thread.
				post(new Runnable() {

					@Override
					public void run() {
						refreshMountState();
					}
				});

			}
		}
	};

	/**
	 * The platform re-creates fragments through a public no-argument constructor; startPath is
	 * then null.
	 */
	public SearchFileFragment() {
	}

	/**
	 * The path is kept only in a field, not in the arguments, so a re-created instance does not
	 * get it back.
	 */
	@SuppressLint("ValidFragment")
	public SearchFileFragment(String startPath) {
		super();
		this.startPath = startPath;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.file_explorer_list, container,
				false);
		ActivityRegistry.getInstance().register("FileView", activity);
		filterProvider = new FileFilterProvider(activity);
		controller = new FileListController(this);
		Intent i = activity.getIntent();
		i.getAction();
		controller.setViewMode(FileListController.ViewMode.View);
		listView = (ListView) rootView.findViewById(R.id.file_path_list);
		dataHelper = new FileIconProvider(activity);
		adapter = new FileListAdapter(activity, R.layout.file_browser_item,
				files, controller, dataHelper, null);
		String currentPath = this.startPath;
		// Root and current path both start at startPath, so being back at this folder counts as
		// being at the root in isEnabled.
		controller.setRootPath(currentPath);
		currentPath = this.startPath;
		controller.setCurrentPath(currentPath);
		Log.i("searchFileManage", "CurrentDir = " + currentPath);
		listView.setAdapter(adapter);
		controller.refresh();
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_MEDIA_MOUNTED);
		f.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		// The media broadcasts carry a file: data URI, and a filter with no data scheme would
		// match none of them.
		f.addDataScheme("file");
		activity.registerReceiver(mediaReceiver, f);

		// Runs once directly so the right page shows before any broadcast; when storage is mounted
		// this refreshes the list a second time.
		refreshMountState();
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("searchFileManage");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("searchFileManage");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Paired with registerReceiver in onCreateView, which runs again each time the view is
		// recreated.
		activity.unregisterReceiver(mediaReceiver);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		controller.onPrepareMenu(menu);
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		controller.buildOptionsMenu(menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String menuTitle = activity.getResources().getString(
				R.string.menu_item_sort);
		// Only the sort item is matched, by its title text; handling still falls through to super.
		if (item.getTitle().equals(menuTitle)) {
			MobclickAgent.onEvent(activity, "click_search_result_menu_para",
					"menu_sort_by");
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Serves as the back-key handler for the tab activity. It returns false when no step is
	 * possible (returning, storage unmounted, or no controller yet), shows page 0 when already at
	 * the root, and otherwise lets the controller go up a level.
	 */
	@Override
	public boolean isEnabled() {
		if (isReturning || !FileAssistantUtil.isExternalStorageMounted()
				|| controller == null) {
			return false;
		}
		if (controller.getRootPath().equals(controller.getCurrentPath())) {
			((SearchFragmentActivity) activity).selectPage(0);
			return true;
		}
		return controller.onBackPressed();
	}

	/**
	 * Compute the view position to use for the newly selected directory.
	 * 
	 * @param toPath
	 *            the new directory navigated to
	 * @return the new list view position to use
	 */
	private int computeScrollPosition(String toPath) {
		// We save the position if our last refresh was at
		// this view's level.
		int newPosition = 0;
		// Paths are compared as string prefixes. A folder starts with itself, so refreshing the
		// same folder takes the descending branch.
		if (lastDir != null) {
			if (toPath.startsWith(lastDir)) {
				// This is registered as progress away from lastDir
				// so save the info we know, which is the new position
				int topIndex = listView.getFirstVisiblePosition();

				// Only update the stack if the request is for a different lastDir.
				if (scrollStack.size() != 0
						&& lastDir.equals(scrollStack.get(scrollStack.size() - 1).path)) {
					// The top entry is already this folder, so its row is updated and returned,
					// and a refresh keeps the scroll.
					scrollStack.get(scrollStack.size() - 1).position = topIndex;
					newPosition = topIndex;

					Log.i("searchFileManage", "computeScrollPosition: update item: "
								+ lastDir + " " + topIndex + " stack count:"
								+ scrollStack.size());
				} else {

					// Trace: lastDir "/a" at row 7 opening "/a/b" pushes ("/a", 7) and returns 0.
					scrollStack.add(new ScrollState(lastDir, topIndex));

					Log.i("searchFileManage", "computeScrollPosition: add item: "
								+ lastDir + " " + topIndex + " stack count:"
								+ scrollStack.size());
				}
			} else {
				// Leaving nested levels. Find the common prefix (CP) as it may be above or below
				// this level.
				int depth = 0;
				// Counts leading stack entries that are prefixes of toPath. Going back from "/a/b"
				// to "/a" with stack [("/a", 7)] gives depth 1, and row 7 is restored.
				while (depth < scrollStack.size()
						&& toPath.startsWith(scrollStack.get(depth).path)) {
					depth++;
				}
				if (depth > 0) {
					// depth is the first one we don't match
					// so it is one more than we want to
					// keep in the stack
					newPosition = scrollStack.get(depth - 1).position;
				}
				// Pops from the top down to index depth-1, so the restored level is removed too.
				// When depth is 0 the loop reaches -1, the i >= 0 check skips it, and the whole
				// stack is cleared.
				for (int i = scrollStack.size() - 1; i >= (depth - 1); i--) {
					if (i >= 0) {
						scrollStack.remove(i);
					}
				}
			}
		}
		Log.i("searchFileManage"	, "computeScrollPosition: result pos: " + toPath + " "
				+ newPosition + " stack count:" + scrollStack.size());
		// Updated on every call so the next call measures from this folder.
		lastDir = toPath;
		return newPosition;
	}

	@Override
	public boolean loadPath(String path, FileSorter sortOrder) {
		File newDir = new File(path);
		// A missing or non-directory path returns false and leaves the list and the stack
		// untouched.
		if (newDir.exists() && newDir.isDirectory()) {
			// Computed before files is cleared, because it reads the first visible row of the list
			// that is still showing the old folder.
			int newPosition = computeScrollPosition(path);

			files.clear();
			// listFiles returns null on an I/O error or a denied read, so the loop falls back to
			// an empty array.
			final File[] dirFiles = newDir.listFiles(filterProvider.getFilter());
			for (File f : dirFiles != null ? dirFiles : new File[0]) {
				// Do not show a file that is selected for a pending operation
				if (controller.hasPendingOperation()
						&& controller.isPathSelected(f.getPath()))
					continue;
				String fPath = f.getAbsolutePath();
				// An entry is kept only if both path checks pass and buildFileEntry returns
				// non-null.
				if (FileAssistantUtil.isNotSecureDir(fPath)
						&& FileAssistantUtil.canAccessPath(fPath)) {
					FileItem ent = FileAssistantUtil.buildFileEntry(f,
							filterProvider.getFilter(), AppSettings.getInstance().isShowHiddenFiles());
					if (ent != null) {
						files.add(ent);
					}
				}
			}
			// Sorts in place and posts notifyDataSetChanged for the adapter.
			applySorter(sortOrder);
			// An unreadable folder lists empty, and its read flag selects the no-permission tip
			// inside updateEmptyViews.
			updateEmptyViews(files.size() == 0, newDir.canRead());
			final int scrollPos = newPosition;
			// Restore the scroll position once the list has been updated
			listView.post(new Runnable() {

				@Override
				public void run() {
					listView.setSelection(scrollPos);

				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Shows either the storage-unavailable page or the list; the list reloads only when storage is
	 * mounted.
	 */
	private void refreshMountState() {
		boolean mounted = FileAssistantUtil.isExternalStorageMounted();
		rootView.findViewById(R.id.sd_not_available_page).setVisibility(
				mounted ? View.GONE : View.VISIBLE);
		listView.setVisibility(mounted ? View.VISIBLE
				: View.GONE);
		if (mounted) {
			controller.refresh();
		}
	}

	/**
	 * Does nothing unless empty_view, iv_empty and tv_empty all exist. When tips_no_root exists,
	 * the image and text visibility follow enablePermission alone and override isEmpty. For
	 * example, isEmpty=true and enablePermission=false shows empty_view and the tip but hides the
	 * image and text.
	 */
	private void updateEmptyViews(boolean isEmpty, boolean enablePermission) {
		View emptyView = rootView.findViewById(R.id.empty_view);
		View tipsNoRoot = rootView.findViewById(R.id.tips_no_root);
		View imgView = rootView.findViewById(R.id.iv_empty);
		View textView = rootView.findViewById(R.id.tv_empty);
		if (emptyView == null || imgView == null || textView == null) {
			return;
		}
		emptyView.setVisibility(isEmpty ? View.VISIBLE
				: View.GONE);
		imgView.setVisibility(isEmpty ? View.VISIBLE
				: View.GONE);
		textView.setVisibility(isEmpty ? View.VISIBLE
				: View.GONE);
		if (tipsNoRoot != null) {
			tipsNoRoot.setVisibility(!enablePermission ? View.VISIBLE : View.GONE);
			imgView.setVisibility(enablePermission ? View.VISIBLE : View.GONE);
			textView.setVisibility(enablePermission ? View.VISIBLE
					: View.GONE);
		}
	}

	public FileListController getController() {
		return controller;
	}

	@Override
	public View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	@SuppressLint("Override")
	public Context getContext() {
		// Returns the activity field, which is null until onCreateView has run.
		return activity;
	}

	@Override
	public void refreshView() {
		// Can be called from any thread, since the adapter notification is sent through post.
		post(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean handleMenuItem(int index) {
		return false;
	}

	@Override
	public boolean isMenuHidden(int index) {
		return false;
	}

	/**
	 * Makes a file: URI for the picked path and parses it into an Intent carrying that URI as
	 * data. The activity then finishes with RESULT_OK. A parse failure only prints the stack trace
	 * and leaves the activity open.
	 */
	@Override
	public void onItemPicked(FileItem data) {
		try {
			Uri uri = Uri.fromFile(new File(data.path));
			Intent intent = Intent
					.parseUri(uri.toString(), 0);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hands the list to the controller's copy operation; SearchResultFragment calls it with
	 * one-item lists.
	 */
	public void addEntries(ArrayList<FileItem> fs) {
		controller.copyFiles(fs);
	}

	/**
	 * Hands the list to the controller's move operation.
	 */
	public void removeEntries(ArrayList<FileItem> fs) {
		controller.moveFiles(fs);
	}

	@Override
	public FileIconProvider getFiles() {
		return dataHelper;
	}

	/**
	 * Record the state of a scroll position for a navigation level.
	 * 
	 */
	private class ScrollState {
		/**
		 * Create an element in the scroll stack
		 * 
		 * @param path
		 *            the path at this level of the stack (not the prior navigation level)
		 * @param position
		 *            the scroll pointer in the list view for this navigation level
		 */
		ScrollState(String path, int position) {
			this.path = path;
			this.position = position;
		}

		String path;
		int position;
	}

	/**
	 * Changes the root but not the current path, refreshes, then records the path as startPath; it
	 * always returns true.
	 */
	public boolean setPath(String path) {
		controller.setRootPath(path);
		controller.refresh();
		startPath = path;
		return true;
	}

	public String getCurrentPath() {
		if (controller != null) {
			return controller.getCurrentPath();
		}
		// Before onCreateView there is no controller, so "/" is reported.
		return "/";
	}

	@Override
	public FileItem getItemAt(int position) {
		// Returns null outside 0..size-1; with 3 items, position 3 gives null.
		if (position < 0 || position > files.size() - 1) {
			return null;
		}
		return files.get(position);
	}

	@Override
	public void applySorter(FileSorter sorter) {
		Collections.sort(files, sorter.getComparator());
		refreshView();
	}

	@Override
	public Collection<FileItem> getAllItems() {
		// Returns the live list the adapter shows, not a copy.
		return getFileList();
	}

	public ArrayList<FileItem> getFileList() {
		return files;
	}

	@Override
	public void addItem(FileItem item) {
		files.add(item);
		refreshView();
	}

	@Override
	public int getSelectableCount() {
		return files.size();
	}

	@Override
	public void post(Runnable runnable) {
		// runOnUiThread runs the task at once when already on the UI thread and queues it
		// otherwise.
		activity.runOnUiThread(runnable);
	}
}
