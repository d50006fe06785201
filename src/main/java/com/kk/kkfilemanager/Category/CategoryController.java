/*
 * Owns the multi-selection state of a category list and carries out the file operations chosen
 * from the action bar. It registers itself as the list's click and long-click listener. A long
 * press toggles an item and starts the action mode; a plain tap toggles while something is
 * selected and otherwise opens the file. The selectedItems list is shared with CategoryActions
 * through the public methods, and the FileItem.selected flags are kept in step with list
 * membership. Operations such as copy, move and share follow one order: act on the selected paths,
 * clear the selection, finish the activity's action mode, then ask the CategoryView to redraw.
 * Files whose path contains the SD card storage path on API 19, 21 or 23 go through DocumentHelper
 * and FileDeleter instead of java.io.File.
 */
package com.kk.kkfilemanager.Category;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.dialog.FileInfoDialog;
import com.kk.kkfilemanager.dialog.InputDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The Context comes from the view and is cast to BaseCategoryActivity throughout, so the view must
 * live inside that activity.
 */
public class CategoryController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private Context context;

	private CategoryView view;
	private ListView listView;
	/**
	 * Items in selection order; isAllSelected compares only its size with the view's count, so
	 * each item must appear at most once.
	 */
	private ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();

	/**
	 * The view's layout must already contain the R.id.category ListView, since the listeners are
	 * attached to it right away.
	 */
	public CategoryController(CategoryView view) {
		this.view = view;
		context = this.view.getContext();
		listView = (ListView) this.view.findViewById(R.id.category);
		listView.setOnItemLongClickListener(this);
		listView.setOnItemClickListener(this);
	}
	/**
	 * Adds each selected path that is not already a favourite, then sends the custom
	 * FAVORITE_DATABASE_CHANGED broadcast and a toast before finishing the mode.
	 */
	public void addFavorites() {
		final Iterator<FileItem> iterator = selectedItems.iterator();
		while (iterator.hasNext()) {
			final FileItem item = iterator.next();
			addFavorite(item.path);
		}
		clearSelection();
		Intent intent = new Intent();
		intent.setAction("android.intent.action.FAVORITE_DATABASE_CHANGED");
		context.sendBroadcast(intent);
		Toast.makeText(context, R.string.added_favorite, Toast.LENGTH_SHORT).show();
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
	}
	public void addFavorite(String path) {
		FavoriteManager favorite = FavoriteManager.getInstance(context);
		// If getInstance yields null, the path is skipped without any message.
		if (favorite != null) {
			if (!favorite.isFavorite(path)) {
				favorite.addFavorite(FileAssistantUtil.getFileName(path), path);
			}
		}
	}

	/**
	 * Only the paths travel to FileOperationActivity, as the Copy_path string list extra; the
	 * destination is chosen there.
	 */
	public void copySelected() {

		Intent intent = new Intent(context, FileOperationActivity.class);
		final Iterator<FileItem> iterator = getSelectedItems().iterator();
		ArrayList<String> arrayList = new ArrayList<String>();
		while (iterator.hasNext()) {
			final FileItem item = (FileItem) iterator.next();
			arrayList.add(item.path);
		}
		intent.putExtra("Copy_path", arrayList);
		context.startActivity(intent);

		// Clearing before finish() leaves the list empty, so the clear that onDestroyActionMode
		// repeats does nothing further.
		clearSelection();

		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {

			actionMode.finish();
		}
		view.refreshView();

	}

	public void moveSelected() {
		Intent intent = new Intent(context, FileOperationActivity.class);
		ArrayList<String> arrayList = new ArrayList<String>();
		for (FileItem item : selectedItems) {
			arrayList.add(item.path);
		}
		// Same hand-off as copySelected, plus the isMove boolean extra set to true.
		intent.putExtra("isMove", true);
		intent.putExtra("Copy_path", arrayList);
		context.startActivity(intent);
		clearSelection();
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		view.refreshView();
	}

	/**
	 * Walks selectedItems and deletes only the entries also contained in items; for example, with
	 * A, B and C selected and items holding only B, only B is tried. Each successful deletion is
	 * removed through the iterator so the loop stays valid, and items that fail stay selected
	 * until finishing the mode below clears them.
	 */
	private void deleteItems(ArrayList<FileItem> items) {
		final Iterator<FileItem> iterator = selectedItems.iterator();
		int apiLevel = DocumentHelper.getSdkVersion();
		DocumentHelper.showProgress(context, context.getResources().getString(R.string.operation_deleting));
		while (iterator.hasNext()) {
			FileItem item = (FileItem) iterator.next();
			if (!items.contains(item)) {
				continue;
			}
			if (item == null) {
				return;
			}
			// contains rather than startsWith: any path that has the SD card path anywhere inside
			// it takes this branch.
			if (KKFileManagerApplication.sdCardStorage != null
					&& item.path.contains(KKFileManagerApplication.sdCardStorage.path)
					&& (apiLevel == 19 || apiLevel == 21 || apiLevel == 23)) {
				switch (apiLevel) {
				// On API 19 nothing is deleted; a dialog appears for each such item.
				case 19:
					new AlertDialog.Builder(context).setMessage(R.string.not_support)
							.setPositiveButton(R.string.ok, null).create().show();

					break;
				case 21:
				case 23:

					if (DocumentHelper.hasFullUriPermission(context)) {
						FileDeleter deleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
						deleter.deleteDocument(context, item.path);
						iterator.remove();
					} else {
						// Without full URI permission, authorization is requested and the item is
						// left selected for this pass.
						DocumentHelper.requestAuthorization(context);
					}
					break;
				default:
					break;
				}
			} else {
				// Deleted local files are passed to the media scanner so its index drops them.
				if (new File(item.path).delete()) {
					iterator.remove();
					MediaScanner.scanFile(context, item.path);
				}
			}
		}
		DocumentHelper.dismissProgress();
		// Finishing the mode triggers onDestroyActionMode, which clears whatever is still
		// selected.
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}

		view.onSelectionChanged();
		view.refreshView();
		// A scan broadcast with no data URI, sent in addition to the per-file scans above.
		scanMedia();

	}

	/**
	 * Only shows a confirmation dialog; deletion happens later from its Delete button, so nothing
	 * is removed before this method returns.
	 */
	public void deleteSelected() {
		if (selectedItems.size() <= 0) {
			Toast.makeText(context, "Please select at least one item", Toast.LENGTH_SHORT).show();
			return;
		}
		// scale is height over width. For example, 2160/1080 = 2.0 is above 1.8 and picks the
		// larger sizes below; 1920/1080 ≈ 1.78 picks the smaller ones.
		float screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		float scale = context.getResources().getDisplayMetrics().heightPixels / screenWidth;
		View view = View.inflate(context, R.layout.dialog_delete, null);
		final TextView dialogMsgTv = (TextView) view.findViewById(R.id.dialog_msg);
		final Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		final Button delete = (Button) view.findViewById(R.id.btn_delete);
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		Resources res = context.getResources();
		// The platform title divider is looked up by name at runtime; the null check covers the
		// case where no such view is found.
		int dividerId = res.getIdentifier("android:id/titleDivider", null, null);
		View divider = dialog.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}
		// The message format receives the selection count, e.g. 3 for three selected items.
		dialogMsgTv.setText(String.format(context.getString(R.string.operation_delete_confirm_message),
				getSelectedItems().size()));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel resets the is_delete_from_search preference to false and ends the
				// selection; commit writes the preference synchronously.
				PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("is_delete_from_search", false)
						.commit();
				clearSelection();
				ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
				if (actionMode != null) {
					actionMode.finish();
				}
				CategoryController.this.view.refreshView();
				dialog.dismiss();
			}
		});
		delete.setOnClickListener((new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes selectedItems itself, so every selected item is a candidate for deletion.
				deleteItems(selectedItems);
				dialog.dismiss();
			}
		}));
		// Any exception from show() is only logged, and the sizing below still runs.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Sizes are set after show(), with dp converted to pixels: 326 dp wide and raised 20 dp
		// when scale exceeds 1.8, otherwise 306 dp wide and raised 45 dp; a negative y moves the
		// dialog up from the vertical centre.
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		if (scale > 1.8) {
			params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0F));
		} else {
			params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0F));
		}

		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.gravity = Gravity.CENTER_VERTICAL;
		if (scale > 1.8) {
			params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0F));
		} else {
			params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0F));
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Copies each selected file into the .kkfile folder under local storage, using the channel
	 * copy for files isLargeFile accepts, and then deletes the originals whose copy returned a
	 * non-null path; the work runs on the calling thread.
	 */
	public void encryptSelected() {
		String joinedPath = FileAssistantUtil.joinPath(KKFileManagerApplication.localStorage.path, ".kkfile");
		ArrayList<FileItem> itemsToBeDeleted = new ArrayList<FileItem>();
		for (FileItem item : getSelectedItems()) {
			String file = null;
			if (FileAssistantUtil.isLargeFile(item.size)) {
				file = FileAssistantUtil.copyFileByChannel(item.path, joinedPath);
				if (file != null) {
					itemsToBeDeleted.add(item);
				}
			} else {
				file = FileAssistantUtil.copyFile(item.path, joinedPath);
				if (file != null) {
					itemsToBeDeleted.add(item);
				}
			}
		}
		// Items whose copy returned null are left out of this list, so deleteItems skips them and
		// the originals stay.
		deleteItems(itemsToBeDeleted);
	}

	public void shareSelected() {
		if (selectedItems.size() <= 0) {
			Toast.makeText(context, "Please select at least one item", Toast.LENGTH_SHORT).show();
			return;
		}
		// If no share intent is built or no activity handles it, nothing is launched, but the
		// selection is still cleared and the mode finished.
		Intent i = FileIntents.createShareIntent(selectedItems);
		if (i != null) {
			try {
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
		clearSelection();
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		view.refreshView();
	}

	/**
	 * Callers flip item.selected before calling; there is no duplicate check, so each item must be
	 * added only once.
	 */
	public void setItemSelected(FileItem item) {
		if (item.selected) {
			selectedItems.add(item);
		} else {
			selectedItems.remove(item);
		}
	}

	public void refresh() {
		view.refreshView();
	}

	/**
	 * Compares paths without regard to case, so /a/B.txt matches /a/b.txt.
	 */
	public boolean isSelected(String path) {
		synchronized (selectedItems) {
			for (FileItem item : selectedItems) {
				if (item.path.equalsIgnoreCase(path)) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Rebuilds the selection from the view's full item list and flags each item so its row draws
	 * as checked.
	 */
	public void selectAll() {
		selectedItems.clear();
		Iterator<FileItem> iterator = getAllItems().iterator();
		while (iterator.hasNext()) {
			FileItem item = (FileItem) iterator.next();
			item.selected = true;
			selectedItems.add(item);
		}
		view.refreshView();
	}

	/**
	 * Renames only the first selected item; the dialog opens with its current name and passes the
	 * typed text to renameFile.
	 */
	public void renameSelected() {

		try {

			if (selectedItems.size() > 0) {
				final FileItem item = selectedItems.get(0);
				InputDialog dialog = new InputDialog(context, context.getString(R.string.operation_rename),
						context.getString(R.string.operation_rename_message), item.name, new InputDialog.InputCallback() {
							@Override
							public boolean onInput(String input) {
								return renameFile(context, item, input);
							}
						});
				dialog.setCancelable(true);
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only for empty input; every other case returns true, whether or not the rename
	 * happened.
	 */
	private boolean renameFile(Context context, FileItem item, String newName) {
		if (TextUtils.isEmpty(newName)) {
			return false;
		}
		int apiLevel = DocumentHelper.getSdkVersion();
		// Same SD card test as in deleteItems, here routing to FileDeleter.renameItem.
		if (KKFileManagerApplication.sdCardStorage != null
				&& item.path.contains(KKFileManagerApplication.sdCardStorage.path)
				&& (apiLevel == 19 || apiLevel == 21 || apiLevel == 23)) {
			switch (apiLevel) {
			case 19:
				new AlertDialog.Builder(context).setMessage(R.string.not_support)
						.setPositiveButton(R.string.ok, null).create().show();

				break;
			case 21:
			case 23:

				if (DocumentHelper.hasFullUriPermission(context)) {
					FileDeleter deleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
					deleter.renameItem(context, item.path, newName);
					clearSelection();
				} else {
					DocumentHelper.requestAuthorization(context);
				}
				break;
			default:
				break;
			}
			return true;
		} else {

			final File file = new File(item.path);
			final String parent = FileAssistantUtil.getParentDirectory(item.path);
			final String newPath = FileAssistantUtil.joinPath(parent, newName);

			final File dest = new File(newPath);
			// An existing target is never overwritten: the short-circuit skips renameTo when dest
			// already exists.
			boolean success = !dest.exists() && file.renameTo(dest);
			if (success) {
				if (context != null) {
					MediaScanner.scanFile(context, newPath);
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

				clearSelection();
				ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
				if (actionMode != null) {
					actionMode.finish();
				}
				Toast.makeText(context, R.string.rename_complete, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(context, R.string.rename_failed, Toast.LENGTH_SHORT).show();
			}

		}
		// Reached for every outcome, including the SD card branch and a failed rename.
		view.onSelectionChanged();
		return true;
	}

	/**
	 * Shows details for the first selected item only; a null entry produces a toast instead.
	 */
	public void showInfo() {
		if (selectedItems.size() == 0)
			return;
		FileItem item = selectedItems.get(0);
		if (item == null) {
			Toast.makeText(context, context.getResources().getString(R.string.no_file_exist), Toast.LENGTH_SHORT).show();
			return;
		}
		FileInfoDialog fileInfoDialog = new FileInfoDialog(context, item);
		fileInfoDialog.setCancelable(true);
		fileInfoDialog.setCanceledOnTouchOutside(false);
		fileInfoDialog.show();
		clearSelection();
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		view.refreshView();

	}

	/**
	 * Clears every item's flag before emptying the list, so the rows redraw unchecked; null
	 * entries are skipped.
	 */
	public void clearSelection() {

		if (selectedItems.size() > 0) {
			Iterator<FileItem> iterator = selectedItems.iterator();
			while (iterator.hasNext()) {
				FileItem item = (FileItem) iterator.next();
				if (item == null)
					continue;
				item.selected = false;
			}
		}
		selectedItems.clear();
		view.refreshView();
	}

	/**
	 * Returns the live list, so changes made by callers change the controller's selection.
	 */
	public ArrayList<FileItem> getSelectedItems() {
		return selectedItems;
	}

	private void scanMedia() {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));
	}

	private boolean hasSelection() {
		return selectedItems.size() > 0;
	}

	/**
	 * While anything is selected, a tap toggles the item; otherwise it opens the file. The whole
	 * view is redrawn only when the count becomes 1 or 0, and other changes update just the tapped
	 * row's checkbox.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		FileItem item = (FileItem) parent.getAdapter().getItem(position);
		if (item == null) {
			return;
		}
		if (hasSelection()) {
			item.selected = !item.selected;
			boolean isSelected = item.selected;

			ImageView check = (ImageView) view.findViewById(R.id.file_checkbox);
			if (isSelected) {
				selectedItems.add(item);
				check.setBackgroundResource(R.drawable.btn_check_on_holo_light);
				if (selectedItems.size() == 1) {
					this.view.refreshView();
				}
			} else {
				selectedItems.remove(item);
				selectedItems.size();
				check.setBackgroundResource(R.drawable.btn_check_off_holo_light);
				if (selectedItems.size() == 0) {
					this.view.refreshView();
				}
			}
			if (actionMode != null) {
				FileAssistantUtil.setupActionMode(actionMode, context, selectedItems.size(), getAllItems().size());
			}
		} else {
			openFile(item);
		}
		// Sent for every tap on a non-null item, with the same event id and label each time.
		MobclickAgent.onEvent(context, "click_app_para", "apk");
	}

	/**
	 * A long press toggles the item and, when it becomes selected, starts or invalidates the
	 * action mode; returning true consumes the event, so no ordinary click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
		FileItem item = (FileItem) parent.getAdapter().getItem(position);
		if (item == null) {
			return false;
		}
		item.selected = !item.selected;
		boolean isSelected = item.selected;

		ImageView check = (ImageView) view.findViewById(R.id.file_checkbox);
		if (isSelected) {
			selectedItems.add(item);
			check.setBackgroundResource(R.drawable.btn_check_on_holo_light);
			actionMode = ((BaseCategoryActivity) context).getActionMode();
			if (actionMode == null) {
				actionMode = ((BaseCategoryActivity) context)
						.startActionMode(new CategoryActions.ActionModeCallback(context, this));
				((BaseCategoryActivity) context).setActionMode(actionMode);
			} else {
				actionMode.invalidate();
			}
		} else {
			selectedItems.remove(item);
			selectedItems.size();
			check.setBackgroundResource(R.drawable.btn_check_off_holo_light);
		}
		
		// actionMode can still be null here when the press deselected an item with no mode open.
		FileAssistantUtil.setupActionMode(actionMode, context, selectedItems.size(), getAllItems().size());
		this.view.refreshView();
		return true;
	}

	/**
	 * A missing handler for the file is only logged.
	 */
	private void openFile(FileItem file) {

		try {
			FileIntents.openFile(context, file.path);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}

	}

	public ArrayList<FileItem> getAllItems() {
		return view.getItems();
	}

	/**
	 * An empty list is never treated as all selected, so the button keeps its select-all icon.
	 */
	public boolean isAllSelected() {
		return (view.getItemCount() == 0) ? false : (selectedItems.size() == view.getItemCount());
	}

}
