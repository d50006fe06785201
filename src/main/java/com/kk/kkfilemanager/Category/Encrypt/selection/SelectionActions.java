/*
 * Drives multi-select on the encrypt screen. ItemClickListener flips a file's selected flag from
 * its checkbox tag and starts the activity's ActionMode or invalidates the open one. It then
 * records the change in the SelectionManager and refreshes the checkbox, the select-all icon and
 * the count title. ActionCallback builds the action menu and routes restore, select-all and delete
 * to the manager. Both classes cast their context to EncryptActivity, so they work only inside
 * that activity.
 */
package com.kk.kkfilemanager.Category.Encrypt.selection;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.kk.kkfilemanager.Category.Encrypt.Activity.EncryptActivity;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

//関数選択触発時の模式
public class SelectionActions {
    //選択時のCallback实装
    private static class ActionCallback implements ActionMode.Callback {

        private SelectionManager selection;
        /**
         * The menu is kept from onCreateActionMode so that onPrepareActionMode and
         * updateSelectAllIcon can look up the select-all item.
         */
        private Menu menu;
        private Context context;

        public ActionCallback(Context context, SelectionManager selection) {
            this.context = context;
            this.selection = selection;

        }

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            inflater.inflate(R.menu.encrypt_menu, menu);
            String restoreString = context.getResources().getString(R.string.operation_restore_file);
            SpannableString spanString = new SpannableString(restoreString);
            // The restore title is styled across its whole length: 14dp text (dip flag true),
            // opaque dark grey and normal weight.
            spanString.setSpan(new AbsoluteSizeSpan(14, true), 0, restoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, restoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, restoreString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_restore_file).setTitle(spanString);
            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // can be called multiple times
            // 多重選択时の選択肢表示更新
            boolean selectAll = selection.isAllSelected();
            MenuItem item = this.menu.findItem(R.id.action_select_all);
            // The icon shows cancel when every item is selected, and select-all otherwise.
            item.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_restore_file:
                    selection.openFileOperation();
                    break;
                case R.id.action_select_all:
                    // Select-all acts as a toggle; isAllSelected is false for an empty list, so
                    // that case goes to selectAll.
                    if (selection.isAllSelected()) {
                        selection.clearSelection();
                    } else {
                        selection.selectAll();
                    }
                    updateSelectAllIcon();
                    // The title count is redrawn after the selection changes, so it shows the new
                    // totals.
                    FileAssistantUtil.setupActionMode(mode, context, selection.getSelectedItems().size(), selection.getAllItems().size());
                    break;
                case R.id.action_delete:
                    // Delete only opens the confirmation dialog; files are removed in its confirm
                    // handler.
                    selection.deleteSelected();
                    break;
            }
            return true;
        }

        public void onDestroyActionMode(ActionMode mode) {
            // Ending the mode resets every item flag, and nulling the stored mode makes the next
            // click start a fresh one.
            selection.clearSelection();
            ((EncryptActivity) context).setActionMode(null);
        }

        private void updateSelectAllIcon() {
            boolean selectAll = selection.isAllSelected();
            MenuItem item = this.menu.findItem(R.id.action_select_all);
            item.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

    }

    //選択時のイベントリスナー
    public static class ItemClickListener implements View.OnClickListener {
        private SelectionManager selection;
        private Context context;

        public ItemClickListener(Context context, SelectionManager selection) {
            this.context = context;
            this.selection = selection;
        }

        @Override
        public void onClick(View view) {
            ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
            assert (checkBox != null && checkBox.getTag() != null);
            // The checkbox tag must hold the row's FileItem.
            FileItem item = (FileItem) checkBox.getTag();

            ActionMode actionMode = null;

            // 現在のアイテム選択状態を反転

            item.selected = !item.selected;

            // 多重選択モードを開始する(ActionModeを表示する)

            actionMode = ((EncryptActivity) context).getActionMode();
            if (actionMode == null) {
                // Starting the mode runs onCreateActionMode and then onPrepareActionMode, so the
                // menu exists before the icon is set below.
                actionMode = ((EncryptActivity) context).startActionMode(new ActionCallback(context, selection));
                ((EncryptActivity) context).setActionMode(actionMode);
            } else {

                // this will call the callback's onPrepareActionMode()
                actionMode.invalidate();
            }

            // The flag was flipped above, so this adds the item when it is now selected and
            // removes it otherwise.
            selection.updateSelection(item); // 选择或去选择
            checkBox.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);

            selection.notifyChanged();
            // startActionMode can return null, so the icon update is guarded.
            if (actionMode != null) {
                boolean selectAll = selection.isAllSelected();
                Menu menu = actionMode.getMenu();
                MenuItem menuItem = menu.findItem(R.id.action_select_all);
                menuItem.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            }
            FileAssistantUtil.setupActionMode(actionMode, context, selection.getSelectedItems().size(), selection.getAllItems().size());
        }
    }
}
