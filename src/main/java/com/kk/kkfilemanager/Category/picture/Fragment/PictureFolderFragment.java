/*
 * Builds the grid of picture folders from the MediaStore image table. loadImages groups every
 * JPEG, GIF, PNG or BMP image with a size above zero by its parent directory into the shared
 * folders list, which the adapter displays. It then posts a message, and the handler hides the
 * scanning view, totals picCount and toggles the empty view. Reloads happen on first view
 * creation, on onSelectionChanged, and when a media-deleted broadcast arrives. The scroll position
 * is kept in two ways: scrollPosition is updated when scrolling stops, and a Bundle is saved into
 * the fragment's arguments on pause and restored on resume. finishWithCount hands picCount back to
 * the host activity as its result.
 */
package com.kk.kkfilemanager.Category.picture.Fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.Category.picture.adapter.PictureFolderAdapter;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class PictureFolderFragment extends Fragment implements CategoryView {
	private Activity activity;
	private View rootView;
	private GridView gridView;
	private PictureFolderAdapter adapter;
	/**
	 * Shared with the adapter and returned by getItems. loadImages clears and refills this same
	 * list object rather than replacing it.
	 */
	private ArrayList<FileItem> folders = new ArrayList<FileItem>();
	private FileSorter sorter = new FileSorter();
	private MediaActionController mediaCallback;
	private View scanningView;
	private MediaDeletedReceiver deleteReceiver;// 记录删除广播接收器，用于注销
	/**
	 * Sum of folder.count across folders, recomputed by the handler after each load; it stays 0
	 * until the first refresh message is handled.
	 */
	private int picCount = 0;
	// 保存当前滚动视图中第一个完整的可见列表项的编号
	private int scrollPosition;

	/**
	 * Registered in onCreateView and unregistered in onDestroy; the instance is kept in
	 * deleteReceiver for that reason.
	 */
	private void registerDeleteReceiver() {
		deleteReceiver = new MediaDeletedReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.MEDIA_FILE_DELETED_BROADCAST");
		getActivity().registerReceiver(deleteReceiver, filter);
	}

	private class MediaDeletedReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Any matching broadcast triggers a full reload of the folder list.
			if (action.equals("android.intent.action.MEDIA_FILE_DELETED_BROADCAST")) {
				loadImages();
			}
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 注销删除广播接收器
		getActivity().unregisterReceiver(deleteReceiver);
		// Activity销毁的时候异步加载图片未完成的任务要移除
		refreshHandler.removeCallbacksAndMessages(null);
	}

	int refreshWhat = 1;
	/**
	 * The Handler is created along with the fragment, so its messages are handled on the thread
	 * that created it. sendEmptyMessage in loadImages therefore defers the refresh until
	 * loadImages has returned.
	 */
	Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == refreshWhat) {
				hideScanning();
				// 遍历每个文件夹下的图片统计图片总数
				picCount = 0;
				// Example: folders with counts 2 and 1 give picCount 3.
				for (Iterator<FileItem> it = folders.iterator(); it.hasNext();) {
					FileItem folder = (FileItem) it.next();
					picCount += folder.count;
				}
				// 没有图片显示
				if (adapter.isEmpty()) {
					// The empty view depends on the adapter's count, not on picCount.
					setEmptyViewVisible(true);
				} else {
					setEmptyViewVisible(false);
				}
			}
		}
	};

	// 下面来写统计图片数量的
	public void finishWithCount() {
		// Returns picCount, which reflects the last refresh, then finishes the hosting activity.
		Intent intent = new Intent();
		// Always RESULT_OK, even when picCount is 0.
		intent.putExtra("pic_count", picCount);
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		// The layout inflated here is expected to contain R.id.folder_grid, R.id.scanning and the
		// empty-view ids used below.
		rootView = inflater.inflate(R.layout.file_grid_view, null);
		gridView = (GridView) rootView.findViewById(R.id.folder_grid);
		mediaCallback = new MediaActionController(this);
		adapter = new PictureFolderAdapter(activity, R.layout.folder_item,
				folders, mediaCallback);
		scanningView = rootView.findViewById(R.id.scanning);
		setHasOptionsMenu(true);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Image loads tagged "FolderFragment" are paused while the grid flings and resumed
				// on every other scroll state.
				if (scrollState == SCROLL_STATE_FLING) {
					Picasso.with(view.getContext()).pauseTag(
							"FolderFragment");
				} else {
					Picasso.with(view.getContext()).resumeTag(
							"FolderFragment");
				}

				// scrollPosition is updated only when scrolling stops. onSelectionChanged jumps
				// back to this position after reloading.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

					scrollPosition = gridView.getFirstVisiblePosition();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(adapter.new ItemClickListener(getActivity(),
				mediaCallback));
		gridView.setOnItemLongClickListener(adapter.new ItemLongClickListener(getActivity(),
				mediaCallback));
		// The first load happens here, synchronously on the calling thread, before the view is
		// returned.
		onSelectionChanged();

		// The receiver is registered after the adapter and grid exist, because its callback
		// reloads through them.
		registerDeleteReceiver();
		return rootView;
	}

	@Override
	public void onResume() {
		// Reapplies any scroll position saved in the arguments by onPause.
		super.onResume();
		// 判断View启动重建
		restoreState();
	}

	private void loadImages() {

		String[] projection = new String[] { Media.DATA,
				Media.DISPLAY_NAME, Media.DATE_MODIFIED,
				Media.MIME_TYPE, Media.SIZE, Media._ID };
		// Matches rows with a size greater than zero and one of four MIME types; the four
		// placeholders are filled from selectionArgs in order.
		String selection = projection[4] + ">0 AND (" + projection[3]
				+ "=? OR " + projection[3] + "=? OR " + projection[3]
				+ "=? OR " + projection[3] + "=?) ";
		String[] selectionArgs = { "image/jpeg", "image/gif", "image/png",
				"image/bmp" };
				
		// Get All data in Cursor by sorting in DESC order
		Cursor cursor = getActivity().getContentResolver().query(
				MediaStore.Images.Media.getContentUri("external"), projection,
				selection, selectionArgs, projection[2] + " desc");
		// The list is cleared before the null check, so a null cursor leaves the grid empty.
		folders.clear();
		if (cursor != null) {
			if (cursor.getCount() > 0) {

				cursor.moveToFirst();
				// Loop through every item in the Cursor
				do {
					String id = cursor.getString(cursor
							.getColumnIndexOrThrow(projection[0]));
					// In a do/while loop, continue jumps to the moveToNext() test, so a skipped
					// row still moves the cursor forward.
					if (id == null || id.length() == 0) {
						continue;
					}
					File file = new File(id);
					String parent = file.getParent();

					// Linear search by path. Example: images /a/x.jpg, /a/y.jpg and /b/z.png give
					// folder /a with count 2 and folder /b with count 1.
					FileItem folder = findFolder(parent);
					if (folder == null) {
						folder = FileAssistantUtil.getFileItem(parent);
						if (folder == null)
							continue;
						// Because rows are ordered by date modified, newest first, the cover is
						// the newest image in each folder.
						folder.cover = FileAssistantUtil.getFileItem(id);
						folders.add(folder);
						folder.count = 1;
					} else {
						folder.count++;
					}
				} while (cursor.moveToNext());

			}
			// Close the cursor
			cursor.close();

			// The display order comes from FileSorter's comparator, not from the query's date
			// order.
			Collections.sort(folders, sorter.getComparator());
		}

	
		adapter.notifyDataSetChanged();
		// The counts and the empty view are updated in the handler, after this method returns.
		refreshHandler.sendEmptyMessage(refreshWhat);
	}

	private FileItem findFolder(String path) {
		if (folders != null) {
			for (FileItem folder : folders) {
				// TextUtils.equals treats two null paths as equal, and one null path as unequal to
				// any non-null path.
				if (TextUtils.equals(folder.path, path)) {
					return folder;
				}
			}
		}
		return null;
	}

	public void hideScanning() {
		if (scanningView != null) {
			scanningView.setVisibility(View.GONE);
		}
	}

	private void setEmptyViewVisible(boolean isVisible) {
		// The three views are updated only when all three are found in rootView.
		View emptyView = rootView.findViewById(R.id.empty_view);
		View emptyView_image = rootView.findViewById(R.id.iv_empty);
		View emptyView_text = rootView.findViewById(R.id.tv_empty);
		if (emptyView != null && emptyView_image != null
				&& emptyView_text != null) {
			emptyView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			emptyView_image.setVisibility(isVisible ? View.VISIBLE : View.GONE);
			emptyView_text.setVisibility(isVisible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void runOnUi(Runnable runnable) {
		// Lets callers outside the main thread post UI work through the host activity.
		activity.runOnUiThread(runnable);
	}

	@Override
	public FileItem getFileItem(int position) {
		// Out-of-range positions return null; with an empty list, size() - 1 is -1, so every
		// position returns null.
		if (position < 0 || position > folders.size() - 1) {
			return null;
		}
		return folders.get(position);
	}

	@Override
	public View findViewById(int resId) {
		return rootView.findViewById(resId);
	}

	@Override
	public void onSelectionChanged() {
		 loadImages();
		// The jump is posted so it runs after the grid has laid out the reloaded data.
		gridView.post(new Runnable() {

			@Override
			public void run() {
				gridView.setSelection(scrollPosition);
			}
		});
	}

	@Override
	public void refreshView() {
		// Notifies the adapter on the UI thread, whatever thread calls refreshView.
		this.runOnUi(new Runnable() {

			@Override
			public void run() {
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public Context getContext() {
		return this.activity;
	}

	@Override
	public ArrayList<FileItem> getItems() {
		return this.folders;
	}

	@Override
	public int getItemCount() {
		return this.folders.size();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Scroll state is saved on every pause so that onResume can restore it.
		saveState();
	}

	Bundle savedState;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (Build.VERSION.SDK_INT > 14) {
			setUserVisibleHint(true);
		}
	}

	private void saveState() {
		// saveScrollState always returns a Bundle, so the null check always passes. getArguments()
		// must be non-null; FolderActivity supplies a Bundle for this.
		savedState = saveScrollState();
		Log.d("FolderFragment", "Saved State:" + savedState);
		if (savedState != null) {
			getArguments().putBundle("savePosition",
					savedState);
		}
	}

	private boolean restoreState() {
		// On the first resume nothing has been saved yet, so this returns false and the grid stays
		// where it is.
		savedState = getArguments()
				.getBundle("savePosition");
		if (savedState != null) {
			restoreScrollPosition();
			return true;
		}
		return false;
	}

	private void restoreScrollPosition() {
		if (gridView != null) {
			// Posted so the selection is applied after the grid is laid out; it reads savedState
			// when the Runnable runs.
			gridView.post(new Runnable() {
				@Override
				public void run() {
					gridView.setSelection(savedState.getInt("FirstVisibleItem"));
				}
			});
		}
	}

	private Bundle saveScrollState() {
		Bundle state = new Bundle();
		// If the last item is fully in view, its position is saved instead of the first visible
		// one, so restoring scrolls all the way to the end.
		if (isLastItemVisible(gridView)) {
			state.putInt("FirstVisibleItem", gridView.getLastVisiblePosition());
		} else {
			state.putInt("FirstVisibleItem", gridView.getFirstVisiblePosition());
		}
		return state;
	}

	public boolean isLastItemVisible(GridView gridView) {
		final int lastItemPosition = gridView.getLastVisiblePosition();
		final int lastElement = gridView.getCount() - 1;
		if (lastItemPosition == lastElement) {
			// getChildAt takes an index among the visible children. Example: first visible 12 and
			// last visible 17 give child 5.
			final View lastChild = gridView.getChildAt(
					lastItemPosition - gridView.getFirstVisiblePosition());
			if (lastChild != null) {
				final int lastItemVisibleY = lastChild.getBottom();
				final int containerHeight = gridView.getHeight();
				// The last item counts as visible only if its bottom edge is within the grid's
				// height.
				return (containerHeight >= lastItemVisibleY);
			}
		}
		return false;
	}
}
