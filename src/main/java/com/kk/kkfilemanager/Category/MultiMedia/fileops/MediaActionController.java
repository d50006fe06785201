/*
 * Drives the multi-select action mode of a media CategoryView: it keeps the checked and all-files
 * selection lists, starts the action mode, and applies favorite, copy, move, encrypt, delete,
 * rename, share and info actions to the checked files. Deletion splits files into those under the
 * SD card path, handled through FileDeleter on SDK 21 or 23, and the rest, which go to
 * FileOperation's background delete plus MediaStore row removal; both routes then send
 * deletedBroadcastAction. Most actions finish the activity's ActionMode and call clearSelection,
 * which empties both lists and refreshes the view. The context must be a BaseCategoryActivity,
 * since many methods cast it.
 */
package com.kk.kkfilemanager.Category.MultiMedia.fileops;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.blankj.utilcode.util.ConvertUtils;
import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.Category.picture.Activity.ImageActivity;
import com.kk.kkfilemanager.Category.picture.adapter.PictureGridAdapter;
import com.kk.kkfilemanager.Category.video.VideoActivity;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.dialog.FileInfoDialog;
import com.kk.kkfilemanager.dialog.InputDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

public class MediaActionController {
	private CategoryView category;
	/**
	 * Files the user has checked; getCheckedFiles hands out this live list, not a copy.
	 */
	private ArrayList<FileItem> checkedFiles = new ArrayList<FileItem>();
	/**
	 * Snapshot of every category item taken by startSelection; used for counts outside the image
	 * and video screens.
	 */
	private ArrayList<FileItem> allFiles = new ArrayList<FileItem>();

	private FileOperation fileOperation;

	private Context context;

	private ProgressDialog progressDialog;

	/**
	 * Size of the last list passed to removeFilesFromStorage, not a count of files actually
	 * removed from disk.
	 */
	public int deletedCount;
	/**
	 * Sent after each deletion so that other components can reload their media lists.
	 */
	private String deletedBroadcastAction = "android.intent.action.MEDIA_FILE_DELETED_BROADCAST";

	public MediaActionController(CategoryView category) {
		this.category = category;
		context = this.category.getContext();
		// The FileOperation shares this controller's context for its MediaStore cleanup.
		fileOperation = new FileOperation(context);
	}

	public void addAllToFavorite() {
		// Each checked path is added unless it is already a favorite, so repeated calls create no
		// duplicates.
		for (FileItem file : getCheckedFiles()) {
			addFavorite(file.path);
		}
		// 此刻应该清空当前的选择集。
		clearSelection();

		// The broadcast lets favorite lists reload after the batch rather than after each file.
		Intent intent = new Intent();
		intent.setAction("android.intent.action.FAVORITE_DATABASE_CHANGED");
		context.sendBroadcast(intent);

		Toast.makeText(context, R.string.added_favorite, Toast.LENGTH_SHORT)
				.show();
		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}

	}

	public void addFavorite(String path) {
		FavoriteManager fm = FavoriteManager.getInstance(context);
		// With no FavoriteManager the path is skipped silently.
		if (fm == null) {
			return;
		}

		if (!fm.isFavorite(path)) {
			fm.addFavorite(FileAssistantUtil.getFileName(path), path);
		}
	}

	/**
	 * Select-all: fills both lists with every current item, then starts or updates the action
	 * mode.
	 */
	public void startSelection() {

		checkedFiles.clear();
		for (FileItem item : category.getItems()) {
			checkedFiles.add(item);
		}

		allFiles.clear();
		for (FileItem item : category.getItems()) {
			allFiles.add(item);
		}

		// 在选择到所有之后，告知页面需要显示全选按钮的状态为checked
		BaseCategoryActivity activity = (BaseCategoryActivity) context;

		ActionMode mode = activity.getActionMode();
		// A new action mode gets the PictureGridAdapter callback and a title showing selected and
		// total counts; an existing one is invalidated so its menu is prepared again.
		if (mode == null) {

			mode = activity
					.startActionMode(new PictureGridAdapter.ActionModeCallback(
							context, this));
			activity.setActionMode(mode);

			// 区分分类和播放器的逻辑判断
			if ((context instanceof ImageActivity)
					|| (context instanceof VideoActivity)) {
				FileAssistantUtil.setupActionMode(mode, context,
						getCheckedFiles().size(), getCheckedFiles().size());
			} else {
				FileAssistantUtil.setupActionMode(mode, context,
						getAllFiles().size(), getAllFiles().size());
			}

		} else {
			mode.invalidate();
		}

		category.refreshView();

	}

	public void showDeleteDialog() {
		// dm is the height-to-width ratio in pixels: 2340x1080 gives 2.17, above 1.8, so the
		// dialog is 326dp wide and raised 20dp; 1920x1080 gives 1.78, so it is 306dp wide and
		// raised 45dp.
		float dmWidth = context.getResources().getDisplayMetrics().widthPixels * 1f;
		final float dmHeight = context.getResources().getDisplayMetrics().heightPixels * 1f;

		final float dm = dmHeight / dmWidth;
		View view = View.inflate(context, R.layout.dialog_delete, null);
		TextView tvMemory = (TextView) view.findViewById(R.id.dialog_msg);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button delete = (Button) view.findViewById(R.id.btn_delete);
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(view);
		dialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		// Looks up the framework title divider by name and makes it transparent only when a view
		// is found.
		int dividerId = context.getResources().getIdentifier(
				"android:id/titleDivider", null, null);
		View divider = dialog.findViewById(dividerId);
		if (divider != null) {
			divider.setBackgroundColor(Color.TRANSPARENT);
		}

		tvMemory.setText(String.format(
				context.getString(R.string.operation_delete_confirm_message),
				getCheckedFiles().size()));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Cancel drops the selection, resets the is_delete_from_search preference and ends
				// the action mode.
				clearSelection();

				SharedPreferences oPreferences = PreferenceManager
						.getDefaultSharedPreferences(MediaActionController.this.context);
				oPreferences.edit().putBoolean("is_delete_from_search", false)
						.commit();
				ActionMode mode = ((BaseCategoryActivity) context).getActionMode();
				if (mode != null) {
					mode.finish();
				}

				dialog.dismiss();
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the current checked list; deleteFiles ends by clearing the selection.
				deleteFiles(getCheckedFiles());
				dialog.dismiss();
			}
		});

		// Failures of show are printed and the layout is still adjusted below.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Window attributes are changed after show and written back at the end with setAttributes.
		WindowManager.LayoutParams layoutParams = dialog.getWindow()
				.getAttributes();

		if (dm > 1.8d) {
			layoutParams.width = Math.round(ConvertUtils.dp2px(326f));
		} else {
			layoutParams.width = Math.round(ConvertUtils.dp2px(306f));
		}

		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		if (dm > 1.8d) {
			layoutParams.y = -Math.round(ConvertUtils.dp2px(20f));
		} else {
			layoutParams.y = -Math.round(ConvertUtils.dp2px(45f));
		}

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setAttributes(layoutParams);

	}

	public void copyFiles() {

		if (getCheckedFiles() != null) {
			Intent intent = new Intent(context, FileOperationActivity.class);
			ArrayList<String> paths = new ArrayList<>();
			// Null items are skipped, so the activity receives only real paths under the
			// "Copy_path" extra.
			for (FileItem item : getCheckedFiles()) {
				if (item != null) {
					paths.add(item.path);
				}
			}
			intent.putExtra("Copy_path", paths);
			context.startActivity(intent);
		}
		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}

		MobclickAgent.onEvent(context, "click_photo_para", "copy");
	}

	public void moveFiles() {

		if (getCheckedFiles() != null) {
			Intent intent = new Intent(context, FileOperationActivity.class);
			ArrayList<String> paths = new ArrayList<>();
			for (FileItem item : getCheckedFiles()) {
				if (item != null) {
					paths.add(item.path);
				}
			}
			// Same extras as copyFiles plus isMove, which the operation activity reads to move
			// instead of copy.
			intent.putExtra("isMove", true);
			intent.putExtra("Copy_path", paths);
			context.startActivity(intent);
		}
		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}

		MobclickAgent.onEvent(context, "click_photo_para", "move");

	}

	/**
	 * Copies each checked file into the hidden ".kkfile" folder of internal storage. Only files
	 * whose copy returned non-null are then deleted. Any exception ends the method with a short
	 * message and skips the remaining delete and the analytics event.
	 */
	public void encryptFiles() {
		try {
			ArrayList<FileItem> files = getCheckedFiles();
			ArrayList<FileItem> deletedFiles = new ArrayList<>();

			// The target is the ".kkfile" folder under the internal storage root.
			String path = FileAssistantUtil.joinPath(
					KKFileManagerApplication.localStorage.path, ".kkfile");
			for (FileItem file : files) {
				// Large files use the channel copy and the rest use the ordinary copy; a null
				// result keeps the source file.
				if (FileAssistantUtil.isLargeFile(file.size)) {
					if (FileAssistantUtil.copyFileByChannel(file.path, path) != null) {
						deletedFiles.add(file);
					}
				} else {
					if (FileAssistantUtil.copyFile(file.path, path) != null) {
						deletedFiles.add(file);
					}
				}
			}

			deleteFiles(deletedFiles);

			MobclickAgent.onEvent(context, "click_photo_para", "encrypt");
		} catch (Exception e) {
			e.printStackTrace();
			dismissProgress();
			Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows a progress dialog, splits the files by location and removes each group; every route
	 * ends by finishing the action mode and clearing the selection.
	 */
	private void deleteFiles(ArrayList<FileItem> files) {
		showProgress(context.getString(R.string.operation_deleting));

		ArrayList<String> docPathList = new ArrayList<>();
		ArrayList<FileItem> docFileList = new ArrayList<>();
		ArrayList<FileItem> otherFileList = new ArrayList<>();
		if (KKFileManagerApplication.sdCardStorage != null) {
			for (int i = 0; i < files.size(); i++) {
				FileItem file = files.get(i);
				if (file == null || file.path == null) {
					continue;
				}
				// A path is an SD card file when it contains the SD card root, e.g.
				// "/storage/X/DCIM/a.jpg" with root "/storage/X".
				if (file.path.contains(KKFileManagerApplication.sdCardStorage.path)) {
					docPathList.add(file.path);
					docFileList.add(file);
				} else {
					otherFileList.add(file);
				}
			}

		} else {

			// Without an SD card every file, nulls included, goes to the ordinary route; the later
			// steps skip null entries.
			otherFileList.addAll(files);
		}

		// Only SDK 19, 21 and 23 route SD card files through document access; on other levels they
		// go through removeFilesFromStorage like the rest.
		if ((KKFileManagerApplication.sdCardStorage != null)
				&& !docPathList.isEmpty()
				&& ((DocumentHelper.getSdkVersion() == 19)
						|| (DocumentHelper.getSdkVersion() == 21)
						|| (DocumentHelper.getSdkVersion() == 23))) {
			switch (DocumentHelper.getSdkVersion()) {
			// On SDK 19 SD card files are not deleted; the user only sees a not-supported message.
			case 19:
				AlertDialog nDialog = new AlertDialog.Builder(context)
						.setMessage(R.string.not_support)
						.setPositiveButton(R.string.ok, null).create();
				nDialog.show();

				dismissProgress();
				break;

			case 21:
			case 23:
				// Without full URI permission nothing is deleted and authorization is requested
				// instead.
				if (DocumentHelper.hasFullUriPermission(context)) {
					FileDeleter fd = new FileDeleter(
							KKFileManagerApplication.sdCardStorage.path);
					fd.deleteAll(context, docPathList);

					// Both image and video rows are removed for each path, because the file type
					// is not checked here.
					for (int i = 0; i < docPathList.size(); i++) {
						context.getContentResolver().delete(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { docPathList
										.get(i) });
						context.getContentResolver().delete(
								MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
								"_data=?", new String[] { docPathList
										.get(i) });
					}

					Intent intent = new Intent(deletedBroadcastAction);
					context.sendBroadcast(intent);

					category.onSelectionChanged();
					// 将选择取消掉。
					clearSelection();

				} else {
					DocumentHelper.requestAuthorization(context);
				}

				dismissProgress();
				break;
			}
		} else {
			// Runs even when docFileList is empty, which still sends the broadcast, dismisses
			// progress and sets deletedCount to 0.
			removeFilesFromStorage(docFileList);
		}

		// Runs after the SD card route, so deletedCount ends as the size of this list when it is
		// not empty.
		if (!otherFileList.isEmpty()) {
			removeFilesFromStorage(otherFileList);
		}

		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		clearSelection();

	}

	private void removeFilesFromStorage(ArrayList<FileItem> files) {

		// Disk deletion runs in the background, so the MediaStore rows below are removed without
		// waiting for it.
		deletedCount = files.size();
		fileOperation.deleteFiles(files);
		ContentResolver contentResolver = context.getContentResolver();
		for (FileItem file : files) {

			if (file != null) {
				contentResolver.delete(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"_data=?", new String[] { file.path });
				contentResolver.delete(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						"_data=?", new String[] { file.path });
			}
		}
		Intent intent = new Intent(deletedBroadcastAction);
		context.sendBroadcast(intent);

		// dismissProgress also posts a selection clear and category refresh to the UI thread.
		dismissProgress();
		// 删除完成后，将所有选中的置于未存活状况。
		clearSelection();
		category.onSelectionChanged();
	}

	public ArrayList<FileItem> getCheckedFiles() {
		return checkedFiles;
	}

	public ArrayList<FileItem> getAllFiles() {
		return allFiles;
	}

	/**
	 * Reads straight from the category, independent of both selection lists.
	 */
	public Collection<FileItem> getAllItems() {

		return category.getItems();

	}

	/**
	 * Indeterminate and not cancelable; only dismissProgress closes it.
	 */
	private void showProgress(String message) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	public void refreshCategory() {

		category.onSelectionChanged();

	}

	public void openWith() {
		Intent intent = FileIntents.createShareIntent(getCheckedFiles());
		// A null share intent skips the launch, but the action mode is still finished and the
		// selection cleared.
		if (intent != null) {
			try {
				category.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		clearSelection();
	}

	public void showFileInfo() {
		// Only the first checked file is shown; with nothing checked the method returns without
		// finishing the action mode.
		if (getCheckedFiles().size() == 0) {
			return;
		}

		final FileItem file = getCheckedFiles().get(0);
		if (file == null) {
			Toast.makeText(
					this.context,
					this.context.getResources().getString(R.string.no_file_exist),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FileInfoDialog fsDialog = new FileInfoDialog(context, file);
		fsDialog.setCancelable(true);
		fsDialog.setCanceledOnTouchOutside(false);
		fsDialog.show();

		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		clearSelection();
	}

	public void showFirstFileInfo() {
		if (getAllFiles().size() == 0) {
			return;
		}

		// Rebuilds the item from the path of the first entry in allFiles; a null result means no
		// file exists there, and the user gets a toast.
		final FileItem file = FileAssistantUtil.getFileItem(getAllFiles().get(0).path);
		if (file == null) {
			Toast.makeText(
					this.context,
					this.context.getResources().getString(R.string.no_file_exist),
					Toast.LENGTH_SHORT).show();
			return;
		}
		FileInfoDialog fsDialog = new FileInfoDialog(context, file);
		fsDialog.setCancelable(true);
		fsDialog.setCanceledOnTouchOutside(false);
		fsDialog.show();

		ActionMode actionMode = ((BaseCategoryActivity) context)
				.getActionMode();
		if (actionMode != null) {
			actionMode.finish();
		}
		clearSelection();
	}

	/**
	 * Requires at least one checked file; get(0) throws on an empty list.
	 */
	public void rename() {
		showRenameDialog(getCheckedFiles().get(0));
	}

	public void showRenameDialog(final FileItem item) {
		// The dialog starts with the current name and passes the entered text to renameFile.
		InputDialog dialog = new InputDialog(context,
				context.getString(R.string.operation_rename),
				context.getString(R.string.operation_rename_message), item.name,
				new InputDialog.InputCallback() {
					@Override
					public boolean onInput(String text) {
						return renameFile(item, text);
					}
				});
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private boolean renameFile(FileItem file, String name) {
		// An empty or null name is rejected without any dialog.
		if (TextUtils.isEmpty(name)) {
			return false;
		}

		// SD card files on SDK 19, 21 or 23 are renamed through FileDeleter, and true is returned
		// even when renaming is unsupported or authorization was only requested.
		if ((KKFileManagerApplication.sdCardStorage != null)
				&& file.path.contains(KKFileManagerApplication.sdCardStorage.path)
				&& ((DocumentHelper.getSdkVersion() == 19)
						|| (DocumentHelper.getSdkVersion() == 21)
						|| (DocumentHelper.getSdkVersion() == 23))) {
			switch (DocumentHelper.getSdkVersion()) {
			case 19:
				AlertDialog nDialog = new AlertDialog.Builder(context)
						.setMessage(R.string.not_support)
						.setPositiveButton(R.string.ok, null).create();
				nDialog.show();

				// No progress dialog is open here, but the call still posts a selection clear and
				// category refresh.
				dismissProgress();
				break;

			case 21:
			case 23:
				if (DocumentHelper.hasFullUriPermission(context)) {
					FileDeleter fd = new FileDeleter(
							KKFileManagerApplication.sdCardStorage.path);
					fd.renameItem(context, file.path, name);

					ActionMode actionMode = ((BaseCategoryActivity) context)
							.getActionMode();
					if (actionMode != null) {
						actionMode.finish();
					}
					clearSelection();

					refreshCategory();

				} else {
					DocumentHelper.requestAuthorization(context);
				}
				break;
			}
			return true;
		}

		if (fileOperation.renameFile(file, name)) {
			// Builds the new path from the old file's parent and the new name, matching
			// FileOperation.renameFile.
			String newFilePath = FileAssistantUtil.joinPath(new File(file.path)
					.getParent(), name);
			if ((context != null) && (newFilePath != null)) {
				MediaScanner.scanFile(context, newFilePath);
			}

			try {
				// Blocks the calling thread for 500 ms after the scan request, before the toast
				// and removal of the old image row.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			Toast.makeText(context, R.string.rename_complete,
					Toast.LENGTH_SHORT).show();

			ContentResolver contentResolver = context.getContentResolver();

			// Removes the image row still pointing at the old path; the scans add the new path.
			contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					"_data=?", new String[] { file.path });

			refreshCategory();

			ActionMode actionMode = ((BaseCategoryActivity) context)
					.getActionMode();
			if (actionMode != null) {
				actionMode.finish();
			}
			clearSelection();
			MediaScanner.scanStorage(context);
			return true;
		}
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.fail_to_rename))
				.setPositiveButton(R.string.confirm, null).create();
		dialog.show();
		// Failure shows a dialog and returns false, leaving the selection and action mode
		// unchanged.
		return false;

	}

	/**
	 * "全选"和"取消全选"判断状态是根据，根据当前页展示的数据和 选中的区域。
	 */
	public boolean isAllSelected() {
		// Image and video categories compare checkedFiles with the item count; other contexts
		// compare allFiles, matching the counts used in startSelection.
		if (category.getItemCount() == 0) {
			// An empty category never counts as fully selected.
			return false;
		}
		boolean isCategory = (context instanceof ImageActivity)
				|| (context instanceof VideoActivity);
		if ((isCategory ? checkedFiles.size() : allFiles.size()) == category.getItemCount()) {
			return true;
		} else {
			return false;
		}

	}

	public void clearSelection() {
		// Both branches clear checkedFiles, so a refresh happens whenever either list had entries,
		// and twice when both did.
		if (checkedFiles.size() > 0) {
			for (FileItem item : checkedFiles) {
			}

			checkedFiles.clear();

			category.refreshView();

		}

		if (allFiles.size() > 0) {
			for (FileItem item : allFiles) {
			}

			checkedFiles.clear();
			category.refreshView();
		}

		// allFiles is emptied last and unconditionally, so the second check above sees its old
		// contents.
		allFiles.clear();
	}

	public void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// The posted clear and refresh run on every call, even when no dialog was open.
		category.runOnUi(new Runnable() {
			public void run() {

				clearSelection();
				refreshCategory();
			}
		});
	}

	/**
	 * Delegates to the category by list position.
	 */
	public FileItem getItem(int paramInt) {
		return category.getFileItem(paramInt);
	}

	public void onItemClick(AdapterView<?> a, View v, int paramInt, long id) {

		FileItem item = category.getFileItem(paramInt);

		openFile(item);

	}

	/**
	 * A null item is ignored, and a missing handler app is only printed.
	 */
	private void openFile(FileItem item) {
		if (item != null) {
			try {
				FileIntents.openFile(context, item.path);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}

	}

}
