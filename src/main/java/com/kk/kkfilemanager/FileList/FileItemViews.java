/*
 * Binds file rows and runs the contextual action bar used to act on selected files. bindFileItem
 * fills one row with the file's name (search matches highlighted), modified time, size and icon. A
 * click on a row's checkbox goes to CheckboxClickListener. It flips the FileItem's selected flag
 * and asks the FileListController to accept the change. It then starts an ActionMode on the
 * hosting activity, or invalidates the one already running. OperationCallback builds that mode's
 * menu, hides the single-file actions while several files are selected, and sends clicked actions
 * to the controller. The context is cast to SearchFragmentActivity when the controller reports
 * search mode and to FileViewActivity otherwise, so it must be the matching activity.
 */
package com.kk.kkfilemanager.FileList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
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

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.search.SearchFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Holds only static code and nested listener types; no state lives at this level, so every call
 * works on the views and controller passed in.
 */
public class FileItemViews {

    /**
     * Directories get an empty size text and the fixed folder drawable; other files get their icon
     * from the provider. The file_image view is cast and used without a null check, so the row
     * layout must contain it.
     */
    public static void bindFileItem(Context context, View itemView,
                                    String searchString, FileItem fileItem, FileIconProvider iconProvider) {
        int filenameId = com.kk.kkfilemanager.R.id.file_name;

        // The name is not set directly; FileAssistantUtil writes it into the file_name view and
        // highlights the parts that match searchString.
        FileAssistantUtil.highlightMatches(itemView, filenameId, fileItem.name, searchString);
        FileAssistantUtil.setTextIfPresent(itemView, R.id.modified_time,
                FileAssistantUtil.formatDateTime(context, fileItem.lastModified));
        // A folder's size is left blank because FileItem.size is only shown for plain files.
        FileAssistantUtil.setTextIfPresent(itemView, R.id.file_size,
                fileItem.isDirectory ? "" : FileAssistantUtil.formatFileSize(fileItem.size));

        ImageView fileImage = (ImageView) itemView.findViewById(R.id.file_image);
        if (fileItem.isDirectory) {
            fileImage.setImageResource(R.drawable.folder);
        } else {
            iconProvider.showFileIcon(fileItem, fileImage);
        }
    }

    /**
     * The Menu from onCreateActionMode is kept in a field so updateSelectAllIcon and
     * onPrepareActionMode can change it later. Those two read this.menu, so they rely on
     * onCreateActionMode having run first.
     */
    public static class OperationCallback implements android.view.ActionMode.Callback {
        private Context context;
        private Menu menu;
        private FileListController operations;

        public OperationCallback(Context context, FileListController operations) {
            this.context = context;
            this.operations = operations;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Menus are inflated through the host activity, so the context given to this callback
            // must be an Activity or this cast throws.
            MenuInflater menuInflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            menuInflater.inflate(R.menu.operation_menu, menu);
            // The same button both selects all and cancels. With every file already selected it
            // shows the cancel drawable, and otherwise the select-all drawable.
            boolean isAll = operations.isAllSelected();
            MenuItem item = menu.findItem(R.id.action_select_all);
            item.setIcon(isAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);

            String deleteTitle = context.getResources().getString(R.string.operation_delete);
            String copyTitle = context.getResources().getString(R.string.operation_copy);
            String moveTitle = context.getResources().getString(R.string.operation_move);
            String sendTitle = context.getResources().getString(R.string.operation_send);
            String infoTitle = context.getResources().getString(R.string.operation_info);
            String renameTitle = context.getResources().getString(R.string.operation_rename);
            String favoriteTitle = context.getResources().getString(R.string.operation_favorite);
            String encryptTitle = context.getResources().getString(R.string.operation_encrypt);
            String permissionTitle = context.getResources().getString(R.string.operation_permission);
            String shortcutTitle = context.getResources().getString(R.string.operation_shortcut);

            // Each of the ten titles below gets the same treatment: it is wrapped in a
            // SpannableString with a 14dip size, a fixed dark grey and normal style spanning the
            // whole text, then set on the menu item with the matching id. To add an action, repeat
            // this block with its string and id.
            SpannableString deleteSpan = new SpannableString(deleteTitle);
            deleteSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, deleteTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            deleteSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, deleteTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            deleteSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, deleteTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_delete).setTitle(deleteSpan);

            SpannableString copySpan = new SpannableString(copyTitle);
            copySpan.setSpan(new AbsoluteSizeSpan(14, true), 0, copyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            copySpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, copyTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            copySpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, copyTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_copy).setTitle(copySpan);

            SpannableString moveSpan = new SpannableString(moveTitle);
            moveSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, moveTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            moveSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, moveTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            moveSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, moveTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_move).setTitle(moveSpan);

            SpannableString sendSpan = new SpannableString(sendTitle);
            sendSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, sendTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            sendSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sendTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            sendSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, sendTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_send).setTitle(sendSpan);

            SpannableString infoSpan = new SpannableString(infoTitle);
            infoSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, infoTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            infoSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, infoTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            infoSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, infoTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_info).setTitle(infoSpan);

            SpannableString renameSpan = new SpannableString(renameTitle);
            renameSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, renameTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            renameSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, renameTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            renameSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, renameTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_rename).setTitle(renameSpan);

            SpannableString favoriteSpan = new SpannableString(favoriteTitle);
            favoriteSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, favoriteTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            favoriteSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, favoriteTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            favoriteSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, favoriteTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_favorite).setTitle(favoriteSpan);

            SpannableString encryptSpan = new SpannableString(encryptTitle);
            encryptSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, encryptTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            encryptSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, encryptTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            encryptSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, encryptTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_encrypt).setTitle(encryptSpan);

            SpannableString permissionSpan = new SpannableString(permissionTitle);
            permissionSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, permissionTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            permissionSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, permissionTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            permissionSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, permissionTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_permission).setTitle(permissionSpan);

            SpannableString shortcutSpan = new SpannableString(shortcutTitle);
            shortcutSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, shortcutTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//dip 为单位
            shortcutSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, shortcutTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字颜色
            shortcutSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, shortcutTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//设置常规字体
            menu.findItem(R.id.action_shortcut).setTitle(shortcutSpan);


            // Returning true lets the framework go on and show the action mode.
            return true;
        }


        /**
         * Reads the same isAllSelected state as onCreateActionMode and updates the icon in place,
         * because clicking select-all does not rebuild the menu.
         */
        public void updateSelectAllIcon() {
            boolean isAll = operations.isAllSelected();
            MenuItem item = menu.findItem(R.id.action_select_all);
            item.setIcon(isAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

        /**
         * Runs when the mode is created and again on every invalidate() from
         * CheckboxClickListener. Info, rename, shortcut and permission act on one file, so with 2
         * or more files selected they are hidden. With 0 or 1 selected they are shown again.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            List<FileItem> selectedFiles = operations.getSelectedFiles();
            int selectedCount = selectedFiles.size();

            if (selectedCount > 1) {
                this.menu.findItem(R.id.action_info).setVisible(false);
                this.menu.findItem(R.id.action_rename).setVisible(false);
                this.menu.findItem(R.id.action_shortcut).setVisible(false);
                this.menu.findItem(R.id.action_permission).setVisible(false);
            } else {
                this.menu.findItem(R.id.action_info).setVisible(true);
                this.menu.findItem(R.id.action_rename).setVisible(true);
                this.menu.findItem(R.id.action_shortcut).setVisible(true);
                this.menu.findItem(R.id.action_permission).setVisible(true);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each case hands the work to the controller, then records an analytics event under
            // "file_operation_para" with a short label for the action. Ids with no case fall
            // through and only reach the count refresh below.
            switch (item.getItemId()) {
                case R.id.action_delete:
                    operations.deleteSelectedFiles();
                    MobclickAgent.onEvent(context, "file_operation_para", "delete");
                    break;
                case R.id.action_copy:
                    operations.copySelected();
                    MobclickAgent.onEvent(context, "file_operation_para", "copy");
                    break;
                case R.id.action_move:
                    operations.moveSelected();
                    MobclickAgent.onEvent(context, "file_operation_para", "move");
                    break;
                case R.id.action_send:
                    operations.sendFiles();
                    MobclickAgent.onEvent(context, "file_operation_para", "send");
                    break;
                case R.id.action_info:
                    operations.showDetails();
                    MobclickAgent.onEvent(context, "file_operation_para", "detail");
                    break;
                case R.id.action_rename:
                    operations.renameSelected();
                    MobclickAgent.onEvent(context, "file_operation_para", "rename");
                    break;
                case R.id.action_favorite:
                    operations.addToFavorites();
                    MobclickAgent.onEvent(context, "file_operation_para", "favorite");
                    break;
                // If everything is already selected, the selection is cleared; otherwise
                // enterSelectMode is called. The icon is refreshed right away so it matches the
                // new state without rebuilding the menu.
                case R.id.action_select_all:
                    if (operations.isAllSelected()) {
                        operations.clearSelection();
                    } else {
                        operations.enterSelectMode();
                    }
                    updateSelectAllIcon();
                    MobclickAgent.onEvent(context, "file_operation_para", "select_all");
                    break;
                case R.id.action_encrypt:
                    operations.moveSelectedToPrivateFolder();
                    MobclickAgent.onEvent(context, "file_operation_para", "strongbox");
                    break;
                case R.id.action_shortcut:
                    operations.createShortcut();
                    MobclickAgent.onEvent(context, "file_operation_para", "create_short_cut");
                    break;
                case R.id.action_permission:
                    operations.showPermissions();
                    MobclickAgent.onEvent(context, "file_operation_para", "permission");
                    break;
                default:
                    break;
            }

            // Runs after every action, whatever the case. It refreshes the mode with the selected
            // and total counts taken after the action, for example 3 selected out of 20 listed
            // files.
            FileAssistantUtil.setupActionMode(mode, context,
                    operations.getSelectedFiles().size(),
                    operations.getAllFiles().size());

            return false;
        }

        /**
         * Clears the selection and drops the host activity's reference to the mode. The next
         * checkbox click then finds getActionMode() null and starts a fresh mode instead of
         * invalidating a finished one.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            operations.clearSelection();
            if (operations.isSearchMode()) {
                ((SearchFragmentActivity) context).setActionMode(null);
            }else
            {
                ((FileViewActivity) context).setActionMode(null);
            }
        }
    }

    /**
     * FileListAdapter attaches one to each row's checkbox area. The FileItem is read back from the
     * checkbox's tag, so the adapter must have tagged the checkbox before the row can be clicked.
     */
    public static class CheckboxClickListener implements View.OnClickListener {
        private Context context;
        private FileListController operations;

        public CheckboxClickListener(Context context,
                                     FileListController operations) {
            this.context = context;
            this.operations = operations;
        }

        /**
         * 切换条目的勾选状态，并启动或刷新操作栏
         */
        @Override
        public void onClick(View view) {
            ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
            FileItem file = (FileItem) checkBox.getTag();
            // The flag is flipped before toggleSelection so the controller sees the new state. If
            // the controller refuses, the else branch below flips it back, leaving the item as it
            // was.
            file.selected = !file.selected; // toggle
            ActionMode actionMode;
            // The first selection starts the action mode and stores it on the host activity. Later
            // clicks only invalidate it, which makes onPrepareActionMode re-evaluate which actions
            // to show for the new count.
            if (operations.isSearchMode()) {
                actionMode = ((SearchFragmentActivity) context).getActionMode();
                if (actionMode == null) {
                    actionMode = ((SearchFragmentActivity) context).startActionMode(new OperationCallback(context, operations));
                    ((SearchFragmentActivity) context).setActionMode(actionMode);
                } else {
                    actionMode.invalidate();
                }
            } else {
                actionMode = ((FileViewActivity) context).getActionMode();
                if (actionMode == null) {
                    actionMode = ((FileViewActivity) context).startActionMode(new OperationCallback(context, operations));
                    ((FileViewActivity) context).setActionMode(actionMode);
                }
                else {
                    actionMode.invalidate();
                }
            }
            // The checkbox image and the search-result cleanup run only when toggleSelection
            // accepts the change, so a refused toggle leaves the row's image untouched.
            if (operations.toggleSelection(file, view)) {
                int checkId = file.selected ? R.drawable.btn_check_on_holo_light
                        : R.drawable.btn_check_off_holo_light;

                if (!file.selected) {
                    operations.getSelectedFiles().size();
                }
                checkBox.setImageResource(checkId);
                operations.deleteSelectedFromSearch();
            } else {
                file.selected = !file.selected; //switch back
            }

            // The select-all icon is reached through the mode's own menu, and a missing item is
            // skipped rather than dereferenced.
            if (actionMode != null) {
                boolean isAll = operations.isAllSelected();
                MenuItem item = actionMode.getMenu().findItem(R.id.action_select_all);
                if (item != null) {
                    item.setIcon(isAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
                }
            }
            // The mode is refreshed with the counts after this toggle, for example 1 of 12 right
            // after the first checkbox in a 12-file list.
            FileAssistantUtil.setupActionMode(actionMode, context,
                    operations.getSelectedFiles().size(),
                    operations.getAllFiles().size());

            // While searching, the search bar is hidden as long as any file is selected and comes
            // back once the selection is empty.
            if (operations.isSearchMode()) {
                ((SearchFragmentActivity) context).setSearchBarVisible(!operations.hasSelection());
            }
        }
    }
}
