/*
 * Drives the contextual action bar for a selectable file list. CheckClickListener flips a row's
 * FileItem.selected flag, then starts a SelectionCallback action mode on NewFileActivity if none
 * is stored, or invalidates the stored one, and reports the toggle to the shared
 * SelectionPresenter. SelectionCallback inflates the menu, restyles each operation title and
 * forwards each menu tap to that presenter, whose selection list is the state both classes read.
 * After a toggle or a menu tap, FileAssistantUtil.setupActionMode gets the selected and total
 * counts. Destroying the mode clears the activity's stored mode and the presenter's selection.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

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

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

public class NewFileActions {

    /**
     * Action-mode callback tied to one presenter; the context must be a NewFileActivity, because
     * it is cast to Activity for the menu inflater and to NewFileActivity on destroy.
     */
    public static class SelectionCallback implements ActionMode.Callback {
        private Context context;
        /**
         * Menu captured in onCreateActionMode; updateSelectAllIcon and onPrepareActionMode read
         * this field, so they rely on onCreateActionMode having run first.
         */
        private Menu menu;
        private SelectionPresenter presenter;

        public SelectionCallback(Context context, SelectionPresenter presenter) {
            this.context = context;
            this.presenter = presenter;
        }

        /**
         * Shows the cancel icon when every item is selected and the select-all icon otherwise, so
         * the one button always shows what tapping it will do next.
         */
        private void updateSelectAllIcon() {
            boolean allSelected = presenter.isAllSelected();
            menu.findItem(R.id.action_select_all).setIcon(allSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            // Inflate before restyling, because the findItem calls below look up ids that only
            // exist once category_menu has been added to this menu.
            inflater.inflate(R.menu.category_menu, menu);

            String str_delete = context.getResources().getString(R.string.operation_delete);
            String str_copy = context.getResources().getString(R.string.operation_copy);
            String str_move = context.getResources().getString(R.string.operation_move);
            String str_send = context.getResources().getString(R.string.operation_send);
            String str_info = context.getResources().getString(R.string.operation_info);
            String str_rename = context.getResources().getString(R.string.operation_rename);
            String str_favorite = context.getResources().getString(R.string.operation_favorite);
            String str_encrypt = context.getResources().getString(R.string.operation_encrypt);

            // Each title gets three spans over its whole length: 14 dp text (the true flag makes
            // the size device-independent), opaque dark grey 0xFF4D4D4D and normal style. The same
            // pattern repeats for all eight items, and an id absent from the menu would make
            // findItem return null before setTitle.
            SpannableString ss1 = new SpannableString(str_delete);
            ss1.setSpan(new AbsoluteSizeSpan(14, true), 0, str_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss1.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_delete).setTitle(ss1);

            SpannableString ss2 = new SpannableString(str_copy);
            ss2.setSpan(new AbsoluteSizeSpan(14, true), 0, str_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss2.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss2.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_copy).setTitle(ss2);

            SpannableString ss3 = new SpannableString(str_move);
            ss3.setSpan(new AbsoluteSizeSpan(14, true), 0, str_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss3.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_move).setTitle(ss3);

            SpannableString ss4 = new SpannableString(str_send);
            ss4.setSpan(new AbsoluteSizeSpan(14, true), 0, str_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss4.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss4.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_send).setTitle(ss4);

            SpannableString ss5 = new SpannableString(str_info);
            ss5.setSpan(new AbsoluteSizeSpan(14, true), 0, str_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss5.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss5.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_info).setTitle(ss5);

            SpannableString ss6 = new SpannableString(str_rename);
            ss6.setSpan(new AbsoluteSizeSpan(14, true), 0, str_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss6.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss6.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_rename).setTitle(ss6);

            SpannableString ss7 = new SpannableString(str_favorite);
            ss7.setSpan(new AbsoluteSizeSpan(14, true), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss7.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss7.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_favorite).setTitle(ss7);

            SpannableString ss8 = new SpannableString(str_encrypt);
            ss8.setSpan(new AbsoluteSizeSpan(14, true), 0, str_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss8.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, str_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss8.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_encrypt).setTitle(ss8);

            // Returning true lets the action mode start.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // Runs when the mode is invalidated, which CheckClickListener does on each toggle
            // while the mode is active; it writes to the stored menu field rather than the
            // parameter.
            boolean allSelected = presenter.isAllSelected();
            this.menu.findItem(R.id.action_select_all).setIcon(allSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {

            switch (menuItem.getItemId()) {
                case R.id.action_delete:
                    presenter.showDeleteDialog();
                    break;
                case R.id.action_copy:
                    presenter.copySelected();
                    break;
                case R.id.action_move:
                    presenter.moveSelected();
                    break;
                case R.id.action_send:
                    presenter.shareSelected();
                    break;
                case R.id.action_info:
                    presenter.showInfo();
                    break;
                case R.id.action_rename:
                    presenter.renameSelected();
                    break;
                case R.id.action_favorite:
                    presenter.favoriteSelected();
                    break;
                case R.id.action_encrypt:
                    presenter.encryptSelected();
                    break;
                // Select-all also deselects: with 3 of 3 items selected a tap clears them all,
                // with 2 of 3 it selects all 3, and the icon is then refreshed from the new state.
                case R.id.action_select_all:
                    if (presenter.isAllSelected()) {
                        presenter.clearSelection();
                    } else {
                        presenter.selectAll();
                    }
                    updateSelectAllIcon();
                    break;
                default:
                    break;
            }

            // Runs after every item id, unknown ones included, with the counts as they are after
            // the action; most actions have already cleared the selection by now, so the selected
            // count passed is then 0.
            FileAssistantUtil.setupActionMode(actionMode, context, presenter.getSelectedItems().size(), presenter.getAllItems().size());

            // Returning false tells the framework this callback did not handle the click.
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {

            // The activity's stored mode is cleared first so the next checkbox tap starts a fresh
            // mode instead of invalidating a finished one; then the presenter resets every
            // selected item's flag.
            var activity = (NewFileActivity) context;
            activity.setActionMode(null);

            presenter.clearSelection();

        }

    }

    /**
     * Row click handler: the clicked view must contain an ImageView with id file_checkbox whose
     * tag is that row's FileItem.
     */
    public static class CheckClickListener implements View.OnClickListener {

        private Context context;
        private SelectionPresenter presenter;

        public CheckClickListener(Context context, SelectionPresenter presenter) {
            this.context = context;
            this.presenter = presenter;
        }

        @Override
        public void onClick(View view) {

            ImageView togglerView = (ImageView) view.findViewById(R.id.file_checkbox);
            // The assert only runs when assertions are enabled; otherwise a missing view or tag
            // shows up as a NullPointerException on the lines below.
            assert togglerView != null && togglerView.getTag() != null;
            FileItem item = (FileItem) togglerView.getTag();
            // The flag is flipped before toggleSelection, which reads it to decide between adding
            // and removing the item.
            item.selected = !item.selected;

            // The first tap starts the mode and stores it on the activity; later taps invalidate
            // the stored mode so the select-all icon is recomputed.
            ActionMode mode = ((NewFileActivity) context).getActionMode();
            if (mode == null) {
                mode = ((NewFileActivity) context).startActionMode(new SelectionCallback(context, presenter));
                ((NewFileActivity) context).setActionMode(mode);
            } else {
                mode.invalidate();
            }


            presenter.toggleSelection(item);

            togglerView.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);

            // The icon is set again here because startActionMode or invalidate above ran before
            // toggleSelection, so it could reflect the old count; with 2 items and one selected,
            // tapping the other makes isAllSelected true only after toggleSelection.
            if (mode != null) {
                boolean allSelected = presenter.isAllSelected();
                mode.getMenu().findItem(R.id.action_select_all).setIcon(allSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            }


            FileAssistantUtil.setupActionMode(mode, context, presenter.getSelectedItems().size(), presenter.getAllItems().size());
            // Logs a Umeng analytics event through MobclickAgent on every checkbox tap.
            MobclickAgent.onEvent(context, "click_browser_tab_feature_para", "recent files");

        }

    }

}
