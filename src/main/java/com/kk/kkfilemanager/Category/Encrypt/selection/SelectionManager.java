/*
 * Holds the selected FileItems for the encrypt screen and keeps each item's selected flag in step
 * with the list. It carries out the action-menu commands: select all, clear, restore through
 * FileOperationActivity, and delete after a confirmation dialog. The host's getSelectedItems is
 * treated as the full item list. Each change ends with the host's refreshView, and the context is
 * cast to EncryptActivity to finish the action mode.
 */
package com.kk.kkfilemanager.Category.Encrypt.selection;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.blankj.utilcode.util.ConvertUtils;
import com.kk.kkfilemanager.Category.Encrypt.Activity.EncryptActivity;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class SelectionManager {
    private SelectionHost callback;
    private Context context;
    /**
     * Holds the same objects whose selected flag is true; updateSelection, clearSelection and
     * selectAll change both together.
     */
    private ArrayList<FileItem> selectedItems = new ArrayList<FileItem>();

    public SelectionManager(SelectionHost callback) {
        this.callback = callback;
        this.context = callback.getContext();
    }

    public ArrayList<FileItem> getSelectedItems() {
        return selectedItems;
    }

    /**
     * The caller must flip item.selected first, because the flag decides whether the item is added
     * or removed.
     */
    public void updateSelection(FileItem item) {
        if (item.selected) selectedItems.add(item);
        else selectedItems.remove(item);
    }

    public boolean isAllSelected() {

        // With zero items it returns false; otherwise it compares counts, so 3 selected of 3 gives
        // true.
        return callback.getItemCount()==0?false:(selectedItems.size() == callback.getItemCount());
    }

    // clear selection list
    public void clearSelection() {
        // unselect all previous selected items
        if (selectedItems.size() > 0) {
            for (FileItem item : selectedItems) {
                if (item == null) continue;
                item.selected = false; //将所有文件变为未选中
            }
        }

        // Flags are reset before the list is emptied; refreshView then redraws the checkboxes.
        selectedItems.clear();
        callback.refreshView();
    }

    // delete selected files
    public void deleteSelected() {
        // The live list is passed, so the dialog's iterator removes deleted items from the
        // selection itself.
        showDeleteDialog(getSelectedItems());
    }

    //多重選択のダイアログ生成部分
    private void showDeleteDialog(final ArrayList<FileItem> paths) {

        // The iterator is taken now and used later on confirm, so the list must not change
        // structurally in between, or next() throws ConcurrentModificationException.
        final Iterator iterator = paths.iterator();
        float screenWidth = (float) context.getResources().getDisplayMetrics().widthPixels;
        float screenHeight = context.getResources().getDisplayMetrics().heightPixels * 1.0F;
        // For example, a 1080x2160 screen gives 2.0, above 1.8, so the dialog is 326dp wide and
        // lifted 20dp; 1080x1920 gives about 1.78, so 306dp and 45dp.
        float aspectRatio = screenHeight / screenWidth;
        View dialogView = null;
        TextView dialog_msg = null;
        Button btn_cancel = null;
        Button btn_sure = null;
        final Dialog dialog = new Dialog(context);
        dialogView = View.inflate(context, R.layout.dialog_delete, null);
        dialog_msg = (TextView) dialogView.findViewById(R.id.dialog_msg);
        btn_cancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        btn_sure = (Button) dialogView.findViewById(R.id.btn_delete);
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();

        window.setBackgroundDrawableResource(android.R.color.transparent);
        Resources r = context.getResources();
        // getIdentifier returns 0 when the platform has no title divider, and the lookup then
        // yields null, so the divider is tinted only if it exists.
        View titleDivider = dialog.findViewById(r.getIdentifier("android:id/titleDivider", null, null));
        if (titleDivider != null) {
            titleDivider.setBackgroundColor(Color.TRANSPARENT);
        }
        // The message is formatted with the number of selected files.
        dialog_msg.setText(String.format(context.getString(R.string.operation_delete_confirm_message), paths.size()));
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelection();
                ActionMode actionMode = ((EncryptActivity) context).getActionMode();
                if (actionMode != null)
                    actionMode.finish();
                dialog.dismiss();
            }
        });
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each file that is deleted leaves the selection; files that fail stay until
                // clearSelection below empties the list.
                while (iterator.hasNext()) {
                    FileItem f = (FileItem) iterator.next();
                    if (new File(f.path).delete())
                        iterator.remove();
                }
                ActionMode actionMode = ((EncryptActivity) context).getActionMode();
                if (actionMode != null)
                    actionMode.finish();
                clearSelection();
                callback.onDeleteFinished();
                // The storage is rescanned after deletion.
                MediaScanner.scanStorage(context);
                dialog.dismiss();
            }
        }); //确定按钮
        try {
            // Failures while showing are only logged, and the layout below is applied even then.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        } //显示dialog
        // Width, height, gravity and offset are set after show and then written back with
        // setAttributes.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (aspectRatio > 1.8) {
            params.width = Math.round(ConvertUtils.dp2px(326)); //设置dialog的宽度

        } else {
            params.width = Math.round(ConvertUtils.dp2px(306)); //设置dialog的宽度
        }
        params.height = LayoutParams.WRAP_CONTENT; //设置dialog的高度
        params.gravity = Gravity.CENTER_VERTICAL;
        if (aspectRatio > 1.8)
            params.y = -Math.round(ConvertUtils.dp2px(20)); //设置dialog 在布局中的位置
        else
            params.y = -Math.round(ConvertUtils.dp2px(45)); //设置dialog 在布局中的位置
        dialog.setCancelable(true); //用户可以点击后退键关闭dialog

        dialog.setCanceledOnTouchOutside(false); //用户不可以点击外部来关闭dialog

        dialog.getWindow().setAttributes(params);
    }


    public void selectAll() {
        // The list is cleared first so items already selected are not added twice.
        selectedItems.clear();
        ArrayList<FileItem> items = callback.getSelectedItems();
        for (FileItem item : items) {
            item.selected = true;
            selectedItems.add(item);
        }
        callback.refreshView();
    }

    public void openFileOperation() {
        ArrayList<String> temppath = new ArrayList<String>();
        Intent i = new Intent(context, FileOperationActivity.class);
        ArrayList<FileItem> selectedItems = getSelectedItems();
        for (FileItem item : selectedItems) {
            temppath.add(item.path);
        }
        // Paths go under "Copy_path" with isEncrypt true; the selection is cleared after
        // startActivity, and the intent keeps its own path list.
        i.putExtra("isEncrypt", true);
        i.putExtra("Copy_path", temppath);
        context.startActivity(i);
        clearSelection();
        ActionMode actionMode = ((EncryptActivity) context).getActionMode();
        if (actionMode != null)
            actionMode.finish();
        callback.refreshView();
    }

    public boolean isSelected(String path) {
        synchronized (selectedItems) {
            for (FileItem item : selectedItems) {
                // Paths match ignoring case, so "/a/B.txt" matches "/A/b.txt".
                if (item.path.equalsIgnoreCase(path)) {
                    return true;
                }
            }
            return false;
        }
    }

    public void notifyChanged() {
        callback.refreshView();
    }

    public ArrayList<FileItem> getAllItems() {
        // Returns the host's getSelectedItems, which serves here as the full item list.
        return callback.getSelectedItems();
    }
}
