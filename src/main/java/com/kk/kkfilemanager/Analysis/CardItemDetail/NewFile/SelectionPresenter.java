/*
 * Keeps the multi-selection for a file list and carries out the operations its action mode offers.
 * The host supplies the items, the count and the Context, which must be a NewFileActivity because
 * the operations cast it to reach the action mode. selectedItems is the shared state, kept in step
 * with each FileItem.selected flag by toggleSelection, selectAll and clearSelection. Delete and
 * encrypt remove originals directly or through FileDeleter for SD-card paths, copy and move hand
 * paths to FileOperationActivity, and share, favorite, info and rename use intents or dialogs.
 * Most operations end by clearing the selection, finishing the action mode and refreshing the
 * host.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.dialog.FileInfoDialog;
import com.kk.kkfilemanager.dialog.InputDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectionPresenter {

    private SelectionHost host;
    private Context context;
    private RecentFileStore recordStore;
    /**
     * Holds the same FileItem objects as the host's list, so flags set here change the rows the
     * host draws; getSelectedItems hands out this list itself.
     */
    private ArrayList<FileItem> selectedItems = new ArrayList<>();

    public SelectionPresenter(SelectionHost host) {
        this.host = host;
        // The context is read once here, so the host must already return it when the presenter is
        // built; RecentFileStore is created from it.
        this.context = this.host.getContext();
        this.recordStore = new RecentFileStore(context);
    }

    /**
     * Expects the caller to have flipped item.selected already: true appends, false removes by
     * equals. There is no duplicate check, so a second call with selected true adds the item
     * again.
     */
    public void toggleSelection(FileItem item) {
        if (item.selected) {
            selectedItems.add(item);
        } else {
            selectedItems.remove(item);
        }
    }

    /**
     * Compares paths rather than object identity, so a separate FileItem for the same file still
     * counts as selected.
     */
    public boolean isSelected(FileItem fileItem) {
        for (final FileItem item : selectedItems) {
            if (item.path.equals(fileItem.path)) {
                return true;
            }
        }
        return false;
    }

    public void showDeleteDialog() {
        // Height over width in pixels: a 1080 by 2160 portrait screen gives 2.0, above the 1.8
        // cut-off that picks the dialog size below.
        float screenWidth = context.getResources().getDisplayMetrics().widthPixels * 1f;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1f;
        float aspectRatio = screenHeight / screenWidth;

        TextView txt_text;
        Button btn_cancel;
        Button btn_delete;

        View dialogView = View.inflate(context, R.layout.dialog_delete, null);
        txt_text = (TextView) dialogView.findViewById(R.id.dialog_msg);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_delete = (Button) dialogView.findViewById(R.id.btn_delete);

        var dialog = new android.app.Dialog(context);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        // The platform title divider is looked up by resource name and may not exist on every
        // theme, hence the null check before recolouring it.
        View dialog_title_divider = dialog.findViewById(context.getResources().getIdentifier("android:id/titleDivider", null, null));
        if (null != dialog_title_divider) {
            dialog_title_divider.setBackgroundColor(Color.TRANSPARENT);
        }

        // The confirmation text is formatted with the selection count, so three selected files
        // fill the format argument with 3.
        txt_text.setText(String.format(context.getString(R.string.operation_delete_confirm_message), selectedItems.size()));
        // Cancel leaves selection entirely: it clears the selection and finishes the action mode
        // as well as closing the dialog.
        btn_cancel.setOnClickListener((e) -> {
            clearSelection();
            ActionMode actionMode = ((NewFileActivity) context).getActionMode();
            if (actionMode != null) {
                actionMode.finish();
            }
            dialog.dismiss();
        });

        btn_delete.setOnClickListener((e) -> {
            // Passes the live selection list itself, so deleteItems removes entries from it as it
            // goes.
            deleteItems(this.selectedItems);
            dialog.dismiss();
        });

        // show() is wrapped because it can throw, for instance when the activity's window is no
        // longer valid; the layout parameters below are applied either way.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The attributes are changed after show() and written back by setAttributes at the end; a
        // 16:9 screen, ratio about 1.78, gets 306 dp and y of minus 45 dp, and a negative y shifts
        // the dialog upward from the vertical centre.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        // taller screens get a wider dialog placed closer to the centre
        if (aspectRatio > 1.8) {
            lp.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0F));
        } else {
            lp.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0F));
        }
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER_VERTICAL;

        if (aspectRatio > 1.8) {
            lp.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0F));
        } else {
            lp.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0F));
        }

        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(lp);
    }

    /**
     * Uses an explicit iterator so entries can be removed while looping; an item the SD-card
     * branch does not delete stays in the list, and a null entry returns at once, before
     * dismissProgress and the host refresh run.
     */
    private void deleteItems(List<FileItem> itemsForOperation) {

        FileItem item;
        Iterator iterator = itemsForOperation.iterator();
        DocumentHelper.showProgress(context, context.getResources().getString(R.string.operation_deleting));
        while (iterator.hasNext()) {
            item = (FileItem) iterator.next();
            if (itemsForOperation.contains(item)) {
                // 删除文件
                if (item == null) return;

                recordStore.deleteRecentFile(item.path);

                // SD-card paths on API 19, 21 or 23 take the storage-access route: 19 only shows a
                // not-supported message, while 21 and 23 delete through FileDeleter once full URI
                // permission is held and otherwise request it, keeping the item.
                if ((KKFileManagerApplication.sdCardStorage != null) && item.path.contains(KKFileManagerApplication.sdCardStorage.path) && (DocumentHelper.getSdkVersion() == 19 ||
                        DocumentHelper.getSdkVersion() == 21 || DocumentHelper.getSdkVersion() == 23)) {
                    switch (DocumentHelper.getSdkVersion()) {
                        case 19:
                            new android.app.AlertDialog.Builder(((context))).setMessage(R.string.not_support).setPositiveButton(R.string.ok, null).create().show();
                            break;
                        case 21:
                        case 23:
                            if (DocumentHelper.hasFullUriPermission(context)) {
                                FileDeleter fileDeleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
                                fileDeleter.deleteDocument(context, item.path);
                                iterator.remove();
                            } else {
                                DocumentHelper.requestAuthorization(context);
                            }
                            break;
                    }
                } else {
                    // Other paths use File.delete, and the entry leaves the list whatever that
                    // call returns.
                    new File(item.path).delete();
                    iterator.remove();
                }
                // Every visited path is passed to MediaScanner, whichever branch ran.
                MediaScanner.scanFile(context, item.path);
            }
        }

        DocumentHelper.dismissProgress();

        // Finishing the action mode runs onDestroyActionMode, which clears what is left of the
        // selection, before the host reloads and redraws.
        ActionMode actionMode = ((NewFileActivity) context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }

        host.reloadItems();
        host.refreshView();
        notifyMediaScanner();

    }

    private void notifyMediaScanner() {
        // Broadcasts the scan action with no data URI attached.
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        context.sendBroadcast(intent);
    }

    public List<FileItem> getAllItems() {
        return host.getAllItems();
    }

    /**
     * False for an empty list even though 0 equals 0, so the select-all button does not turn into
     * cancel when there is nothing to select.
     */
    public boolean isAllSelected() {
        return host.getItemCount() != 0 && selectedItems.size() == host.getItemCount();
    }

    public List<FileItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Flags are reset before the list is emptied, so rows holding the same FileItem objects redraw
     * unchecked on refreshView; null entries are skipped.
     */
    public void clearSelection() {
        if (selectedItems.size() > 0) {
            for (final FileItem item : selectedItems) {
                if (item == null) {
                    continue;
                }
                item.selected = false;
            }
        }

        selectedItems.clear();

        host.refreshView();
    }


    /**
     * Rebuilds from the host's list instead of appending, so already-selected items are not added
     * twice; with 5 host items the list ends holding exactly those 5.
     */
    public void selectAll() {
        selectedItems.clear();
        List<FileItem> allItems = getAllItems();
        for (final FileItem item : allItems) {
            item.selected = true;
            selectedItems.add(item);
        }

        host.refreshView();
    }

    public void copySelected() {
        // Paths go to FileOperationActivity under the Copy_path extra; moveSelected sends the same
        // extra plus isMove set to true, so both use one screen.
        Intent intent = new Intent(context, FileOperationActivity.class);
        ArrayList<String> paths = new ArrayList<>();

        for (FileItem item : getSelectedItems()) {
            paths.add(item.path);
        }

        intent.putExtra("Copy_path", paths);
        context.startActivity(intent);

        // The selection is cleared only after the paths were read into the intent, since
        // clearSelection empties the list they came from.
        clearSelection();

        ActionMode actionMode = ((NewFileActivity) context).getActionMode();

        if (actionMode != null) {
            actionMode.finish();
        }

        host.refreshView();
    }

    /**
     * Adds each path, clears the selection, then broadcasts FAVORITE_DATABASE_CHANGED for other
     * components; the toast shows even when every path was already a favorite.
     */
    public void favoriteSelected() {
        for (FileItem item : getSelectedItems()) {
            addFavorite(item.path);
        }
        clearSelection();

        Intent intent = new Intent();
        intent.setAction("android.intent.action.FAVORITE_DATABASE_CHANGED");
        context.sendBroadcast(intent);
        Toast.makeText(context, R.string.added_favorite, Toast.LENGTH_SHORT).show();

        ActionMode actionMode = ((NewFileActivity) context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }

        host.refreshView();
    }

    /**
     * Skips paths already in favorites and a null manager, so repeated taps add no duplicates; the
     * stored name is the file-name part of the path.
     */
    public void addFavorite(String path) {
        FavoriteManager favoriteManager = FavoriteManager.getInstance(context);
        if (favoriteManager != null && !favoriteManager.isFavorite(path)) {
            String name = FileAssistantUtil.getFileName(path);
            favoriteManager.addFavorite(name, path);
        }
    }

    public void moveSelected() {
        Intent intent = new Intent(context, FileOperationActivity.class);
        ArrayList<String> paths = new ArrayList<String>();

        for (FileItem item : selectedItems) {
            paths.add(item.path);
        }

        intent.putExtra("isMove", true);
        intent.putExtra("Copy_path", paths);
        context.startActivity(intent);

        clearSelection();

        ActionMode actionMode = ((NewFileActivity) context).getActionMode();

        if (actionMode != null) {
            actionMode.finish();
        }

        host.refreshView();
    }

    /**
     * With an empty selection only a toast appears and the mode stays open; otherwise the share
     * intent is built from the selection, a missing target app is only logged, and the selection
     * then ends as in the other operations.
     */
    public void shareSelected() {
        if (selectedItems.size() <= 0) {
            Toast.makeText(context, "请至少选择一个项目", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = FileIntents.createShareIntent(selectedItems);

            if (intent != null) {
                try {
                    context.startActivity(intent);
                } catch (final ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            clearSelection();

            ActionMode actionMode = ((NewFileActivity) context).getActionMode();

            if (actionMode != null) {
                actionMode.finish();
            }

            host.refreshView();
        }
    }

    public void showInfo() {
        // Only the first selected item is shown; an empty selection returns without closing the
        // mode.
        if (selectedItems.size() == 0) return;

        FileItem fileItem = selectedItems.get(0);

        if (fileItem == null) {
            Toast.makeText(context, context.getResources().getString(R.string.no_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }

        FileInfoDialog dialog = new FileInfoDialog(context, fileItem);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        clearSelection();

        ActionMode actionMode = ((NewFileActivity) context).getActionMode();

        if (actionMode != null) {
            actionMode.finish();
        }

        host.refreshView();
    }


    /**
     * Renames the first selected item, so it needs a non-empty selection or get(0) throws; the
     * dialog starts from the current name and hands the entered text to renameItem.
     */
    public void renameSelected() {
        FileItem item = selectedItems.get(0);
        InputDialog input = new InputDialog(context, context.getString(R.string.operation_rename), context.getString(R.string.operation_rename_message), item.name, new InputDialog.InputCallback() {

            @Override
            public boolean onInput(String newName) {
                // The boolean goes back to InputDialog; renameItem returns false only for empty
                // input.
                return renameItem(context, item, newName);
            }
        });
        input.setCancelable(true);
        input.setCanceledOnTouchOutside(false);
        input.show();
    }

    private boolean renameItem(Context context, FileItem item, String name) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }

        // SD-card paths on API 19, 21 or 23 use the same branching as deletion and return true at
        // once, skipping the host reload that the local route ends with.
        if ((KKFileManagerApplication.sdCardStorage != null) && item.path.contains(KKFileManagerApplication.sdCardStorage.path) && (DocumentHelper.getSdkVersion() == 19 ||
                DocumentHelper.getSdkVersion() == 21 || DocumentHelper.getSdkVersion() == 23)) {
            switch (DocumentHelper.getSdkVersion()) {
                case 19:
                    new android.app.AlertDialog.Builder(((context))).setMessage(R.string.not_support).setPositiveButton(R.string.ok, null).create().show();
                    break;
                case 21:
                case 23:
                    if (DocumentHelper.hasFullUriPermission(context)) {
                        FileDeleter fileDeleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
                        fileDeleter.renameItem(context, item.path, name);
                        clearSelection();
                    } else {
                        DocumentHelper.requestAuthorization(context);
                    }
                    break;
            }
            return true;
        }

        File oldItem = new File(item.path);
        // The new path keeps the parent directory: renaming /sdcard/a/x.txt to y.txt targets
        // /sdcard/a/y.txt.
        String newPath = FileAssistantUtil.joinPath(FileAssistantUtil.getParentDirectory(item.path), name);

        // An existing target is refused before renameTo, so nothing is overwritten; only on
        // success are the recent-file record, the media scan and the selection updated.
        if (!new File(newPath).exists() && oldItem.renameTo(new File(newPath))) {
            recordStore.updateRecentFile(item.path, newPath);
            if (context != null) {
                MediaScanner.scanFile(context, newPath);
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            clearSelection();
            ActionMode actionMode = ((NewFileActivity) context).getActionMode();
            if (actionMode != null) {
                actionMode.finish();
            }
            Toast.makeText(context, R.string.rename_complete, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, R.string.rename_failed, Toast.LENGTH_SHORT).show();
        }

        // The host reloads whether the rename succeeded or failed, and true is returned in both
        // cases.
        host.reloadItems();
        host.refreshView();
        return true;
    }

    public void encryptSelected() {
        // Copies go into the hidden ".kkfile" folder under the local storage root.
        // FileAssistantUtil.isLargeFile(item.size) chooses which copy routine runs.
        String kkfilePath = FileAssistantUtil.joinPath(KKFileManagerApplication.localStorage.path, ".kkfile");

        // Local list, shadowing the field, collecting only the items whose copy returned non-null;
        // just these have their originals deleted.
        ArrayList<FileItem> selectedItems = new ArrayList<>();

        for (FileItem item : getSelectedItems()) {

            if (FileAssistantUtil.isLargeFile(item.size)) {
                if (FileAssistantUtil.copyFileByChannel(item.path, kkfilePath) != null) {
                    selectedItems.add(item);
                }
            } else {
                if (FileAssistantUtil.copyFile(item.path, kkfilePath) != null) {
                    selectedItems.add(item);
                }
            }

        }

        deleteSelectedItems(selectedItems);
    }

    // removes the originals of the items that were copied into the hidden folder
    private void deleteSelectedItems(ArrayList<FileItem> selectedItems) {

        FileItem item;
        // Iterates and removes from the field list, while the parameter only filters through
        // contains, so items whose copy failed stay in the selection.
        Iterator iterator = this.selectedItems.iterator();
        DocumentHelper.showProgress(context, context.getResources().getString(R.string.operation_deleting));
        while (iterator.hasNext()) {
            item = (FileItem) iterator.next();
            if (selectedItems.contains(item)) {
                // 删除文件
                if (item == null) return;

                recordStore.deleteRecentFile(item.path);

                // Same SD-card branching as deleteItems: on API 19 the original is kept and only a
                // message is shown.
                if ((KKFileManagerApplication.sdCardStorage != null) && item.path.contains(KKFileManagerApplication.sdCardStorage.path) && (DocumentHelper.getSdkVersion() == 19 ||
                        DocumentHelper.getSdkVersion() == 21 || DocumentHelper.getSdkVersion() == 23)) {
                    switch (DocumentHelper.getSdkVersion()) {
                        case 19:
                            new android.app.AlertDialog.Builder(((context))).setMessage(R.string.not_support).setPositiveButton(R.string.ok, null).create().show();
                            break;
                        case 21:
                        case 23:
                            if (DocumentHelper.hasFullUriPermission(context)) {
                                FileDeleter fileDeleter = new FileDeleter(KKFileManagerApplication.sdCardStorage.path);
                                fileDeleter.deleteDocument(context, item.path);
                                iterator.remove();
                            } else {
                                DocumentHelper.requestAuthorization(context);
                            }
                            break;
                    }
                } else {
                    new File(item.path).delete();
                    iterator.remove();
                }
                MediaScanner.scanFile(context, item.path);
            }
        }

        DocumentHelper.dismissProgress();

        ActionMode actionMode = ((NewFileActivity) context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }

        // Reload and redraw come after the action mode has finished, so the host shows the list
        // without the deleted originals.
        host.reloadItems();
        host.refreshView();
        notifyMediaScanner();
    }

}
