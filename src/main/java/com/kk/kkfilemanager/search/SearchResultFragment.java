/*
 * Runs a recursive file-name search on a background thread and shows the matches as a list with a
 * long-press menu of file operations. search clears results and starts a thread that walks the
 * tree with searchDirectory, then sends message 1 to handler. handler copies results into
 * shownResults, which backs the adapter, and toggles the empty views. Clicks and menu actions
 * index shownResults, and copy and move hand the item to the SearchFileFragment on page 1 of the
 * host activity. Clearing isSearching stops a running walk.
 */
package com.kk.kkfilemanager.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.FileListHost;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.dialog.FileInfoDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * 搜索结果展示
 */
public class SearchResultFragment extends Fragment implements FileListHost {
	private View rootView;
	private Activity activity;
	private ListView listView;
	/**
	 * Filled by the search thread while the UI thread may clear it or remove from it, so its calls
	 * are synchronized and the completion handler copies it under its lock.
	 */
	private List<FileItem> results;
	private SearchResultAdapter adapter;
	private TextView emptyText;
	private ImageView emptyImage;
	private FileListController controller;
	private FileIconProvider dataHelper;
	private String keyword = "";
	/**
	 * Defaults used only when no searchPath argument is given.
	 */
	private String rootPath = "/mnt/sdcard";
	private String startPath = "/mnt/sdcard";
	private FrameLayout progressLayout;
	/**
	 * Snapshot of results taken on the UI thread when a search ends; it backs the adapter and the
	 * menu positions.
	 */
	private ArrayList<FileItem> shownResults = new ArrayList<FileItem>();
	/**
	 * Set by search; cleared by handler when a search ends and by onDestroy. The walker checks it
	 * for every entry.
	 */
	public boolean isSearching = false;
	/**
	 * Bound to the looper of the thread that constructs the fragment, where it copies the finished
	 * results and updates the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 is the only one sent, by the search thread after its walk. progressLayout
			// is null before onCreateView.
			if (msg.what == 1 && progressLayout != null) {
				progressLayout.setVisibility(View.GONE);
				isSearching = false;
				shownResults.clear();
				synchronized (results) {
					for (FileItem item : results) {
						shownResults.add(item);
					}
				}
				adapter.notifyDataSetChanged();
				// Each finished search shows its list from the top.
				listView.setSelection(0);
				if (results.size() > 0) {
					emptyText.setVisibility(View.GONE);
					emptyImage.setVisibility(View.GONE);
				} else {
					emptyText.setVisibility(View.VISIBLE);
					emptyImage.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Keeps the path in the arguments, so onCreateView finds it again when the platform re-creates
	 * the fragment.
	 */
	public static SearchResultFragment newInstance(String path) {
		SearchResultFragment result = new SearchResultFragment();
		Bundle args = new Bundle();
		args.putString("searchPath", path);
		result.setArguments(args);
		return result;
	}

	public SearchResultFragment() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		rootView = inflater.inflate(R.layout.search_activity, null);
		progressLayout = (FrameLayout) rootView.findViewById(R.id.search_layout);
		listView = (ListView) rootView.findViewById(R.id.file_path_list);
		emptyText = (TextView) rootView.findViewById(R.id.no_search_file);
		emptyImage = (ImageView) rootView.findViewById(R.id.no_search_file_img);
		results = Collections.synchronizedList(new ArrayList<FileItem>());
		// The folder searched in, also where page 1 opens for a copy or move.
		if (getArguments() != null && getArguments().getString("searchPath") != null) {
			rootPath = startPath = getArguments().getString("searchPath");
		}
		controller = new FileListController(this);
		controller
				.setViewMode(FileListController.ViewMode.View);
		// Only the root is set; this host never lists a folder itself, because loadPath does
		// nothing.
		controller.setRootPath(startPath);
		dataHelper = new FileIconProvider(activity);
		// The adapter holds the shownResults list itself, so later copies into it show after
		// notifyDataSetChanged; the keyword is updated through setKeyword.
		adapter = new SearchResultAdapter(activity, shownResults, controller,
				dataHelper, keyword);
		listView.setAdapter(adapter);
		listView.setLongClickable(true);
		listView.setOnCreateContextMenuListener(contextMenuListener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position indexes the shown snapshot. A directory opens on page 1; a file
				// that fails to open is only logged.
				FileItem item = shownResults.get(position);
				if (item.isDirectory) {
					((SearchFragmentActivity) activity).setSearchPath(item.path);
					((SearchFragmentActivity) activity).selectPage(1);
				} else {
					try {
						FileIntents.openFile(activity, item.path);
					} catch (Exception e) {
						Log.e("SearchResultFragment", "fail to view file: "
								+ e.toString());
					}
				}
			}

		});
		return rootView;
	}

	private View.OnCreateContextMenuListener contextMenuListener = new View.OnCreateContextMenuListener() {

		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			int title;
			AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			FavoriteManager fm = FavoriteManager.getInstance(activity);
			FileItem aItem = shownResults.get(adapterMenuInfo.position);
			// Offer favorite or unfavorite depending on the item's current state
			if (fm != null && aItem != null) {
				title = fm.isFavorite(aItem.path) ? R.string.operation_unfavorite
						: R.string.operation_favorite;
				// These ids are the cases handled in menuItemListener.
				addMenuItem(menu, 101, 0,
						title);
			}
			addMenuItem(menu, 104, 0,
					R.string.operation_copy);
			addMenuItem(menu, 118, 0,
					R.string.operation_copy_path);
			addMenuItem(menu, 106, 0,
					R.string.operation_move);
			addMenuItem(menu, 200, 0,
					R.string.operation_send);
			addMenuItem(menu, 201, 0,
					R.string.operation_rename);
			addMenuItem(menu, 202, 0,
					R.string.operation_delete);
			addMenuItem(menu, 203, 0,
					R.string.operation_info);

		}
	};

	/**
	 * Each item gets menuItemListener, so clicks are handled there rather than by the fragment's
	 * context-item callback.
	 */
	private void addMenuItem(Menu menu, int command, int order, int title) {
		MenuItem item = menu.add(0, command, order, title);
		item.setOnMenuItemClickListener(menuItemListener);
	}

	/**
	 * Adapter position of the last clicked item, or -1 when the item carries no menu info.
	 */
	private int contextPosition;
	private MenuItem.OnMenuItemClickListener menuItemListener = new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			String path;
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
					.getMenuInfo();
			contextPosition = info != null ? info.position : -1;

			int command = item.getItemId();

			if (contextPosition == -1) {
				return false;
			}
			FileItem item2 = shownResults.get(contextPosition);
			if (item2 == null) {
				Toast.makeText(
						activity,
						activity.getResources().getString(R.string.no_file_exist),
						Toast.LENGTH_SHORT).show();
				return false;
			}
			switch (command) {

			case 203:
				new FileInfoDialog(activity, item2).show();
				break;
			case 104:
			case 118:
				// Copy opens page 1 at the searched folder before handing the item to that page's
				// fragment; copy path puts the full path on the clipboard.
				if (command == 104) {
					((SearchFragmentActivity) activity).setSearchPath(rootPath);
					((SearchFragmentActivity) activity).selectPage(1);
					((SearchFileFragment) ((SearchFragmentActivity) activity)
							.getPageFragment(1)).addEntries(toList(item2));
				} else if (command == 118) {
					ClipboardManager cmb = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(item2.path);
				}
			break;
			case 202:
				// Deletion goes through the controller using the same index as shownResults.
				controller.deleteAt(contextPosition);
				break;
			// Move works like copy but passes the item to removeEntries.
			case 106:
				((SearchFragmentActivity) activity).setSearchPath(rootPath);
				((SearchFragmentActivity) activity).selectPage(1);
				((SearchFileFragment) ((SearchFragmentActivity) activity)
						.getPageFragment(1)).removeEntries(toList(item2));
				break;
			case 201:
				controller.showRenameDialog(contextPosition, item2);
				break;
			case 200:
				controller.sendFile(item2);
				break;
			case 101:
				path = item2.path;
				// Removal is done directly and announced by a broadcast; adding goes through the
				// controller.
				if (FavoriteManager.getInstance(activity).isFavorite(path)) {
					FavoriteManager.getInstance(activity).removeFavorite(path);
					activity.sendBroadcast(new Intent("android.intent.action.FAVORITE_DATABASE_CHANGED"));
				} else {
					controller.addFavorite(path);
				}
				break;

			default:
				break;
			}
			return true;
		};
	};

	/**
	 * Must run on the UI thread after onCreateView, since it changes views and the adapter. Each
	 * call starts a new thread and clears results first.
	 */
	public void search(final String keyword, final String path) {
		this.keyword = keyword;
		adapter.setKeyword(keyword);
		progressLayout.setVisibility(View.VISIBLE);
		isSearching = true;
		results.clear();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The completion message is sent even when the walk was abandoned, so the progress
				// view is hidden either way.
				searchDirectory(path, keyword);
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Depth-first walk that searches a folder's contents before testing the folder's own name.
	 * With keyword "doc" and /s/docs/doc1.txt, results become [/s/docs/doc1.txt, /s/docs].
	 */
	private void searchDirectory(String path, String keyword) {
		if (path == null) {
			return;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File item : files) {
			// An abandoned walk clears results and returns from this level only; each parent level
			// returns when it checks its next entry.
			if (!isSearching) {
				results.clear();
				return;
			}
			String fPath = item.getAbsolutePath();
			if (FileAssistantUtil.isNotSecureDir(fPath)
					&& FileAssistantUtil.canAccessPath(fPath)) {
				if (item.isDirectory() && item.canRead()) {
					searchDirectory(fPath, keyword);
				}
				// Case-sensitive substring match on the name only.
				if (item.getName().contains(keyword)) {
					FileItem result = FileAssistantUtil.getFileItem(fPath);
					if (result != null) {
						results.add(result);
					}
				}
			}
		}
	}

	/**
	 * Removes the same index from both lists; an index out of range is skipped for that list.
	 */
	public void removeResult(int position) {
		if (results != null && results.size() > position) {
			results.remove(position);
			adapter.notifyDataSetChanged();
		}
		if (shownResults != null && shownResults.size() > position) {
			shownResults.remove(position);
		}
	}

	/**
	 * Wraps one item for the list-based copy and move calls; a null item gives an empty list.
	 */
	private ArrayList<FileItem> toList(FileItem item) {
		ArrayList<FileItem> list = new ArrayList<FileItem>();
		if (item != null) {
			list.add(item);
		}
		return list;
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SearchResultFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SearchResultFragment");
	}

	/**
	 * Stops the walk and drops any pending completion message, so handler no longer updates views
	 * after the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isSearching = false;
		if (results != null) {
			results.clear();
		}
		if (shownResults != null) {
			shownResults.clear();
		}
		handler.removeCallbacksAndMessages(null);

	}

	@Override
	public void onItemPicked(FileItem data) {

	}

	@Override
	public FileIconProvider getFiles() {
		return dataHelper;
	}

	@Override
	public boolean loadPath(String path, FileSorter sortOrder) {
		// Reports success without loading anything, because the list is filled only by search.
		return true;
	}

	@Override
	public View findView(int id) {
		return rootView.findViewById(id);
	}

	@Override
	@SuppressLint("Override")
	public Context getContext() {
		return activity;
	}

	@Override
	public void refreshView() {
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

	@Override
	public FileItem getItemAt(int position) {
		// Indexes shownResults, unlike getAllItems and getSelectableCount, which use results.
		if (position < 0 || position > shownResults.size() - 1) {
			return null;
		}
		return shownResults.get(position);
	}

	@Override
	public void applySorter(FileSorter sortOrder) {
		// Sorts the search results in place, not the shown snapshot, then posts an adapter
		// refresh.
		Collections.sort(results, sortOrder.getComparator());
		refreshView();
	}

	@Override
	public Collection<FileItem> getAllItems() {
		return results;
	}

	@Override
	public void addItem(FileItem item) {
	}

	@Override
	public int getSelectableCount() {
		return results.size();
	}

	@Override
	public void post(Runnable runnable) {
		// Runs the task at once on the UI thread or queues it from another thread; activity is set
		// in onCreateView.
		activity.runOnUiThread(runnable);
	}

}
