/*
 * Connects row checkbox taps to the contextual action bar of a category screen. CheckClickListener
 * flips the tapped item's selected flag and starts the action mode on the first selection, or
 * invalidates the mode that is already open. It does this through the hosting
 * BaseCategoryActivity, then pushes the change into CategoryController. ActionModeCallback
 * inflates the category menu, restyles each operation title, keeps the select-all icon in step
 * with the controller and routes each menu item to a controller operation. The activity stores the
 * current ActionMode, so both classes read it back from there. Destroying the mode clears the
 * controller's selection and resets that stored mode to null.
 */
package com.kk.kkfilemanager.Category;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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

public class CategoryActions {
    /**
     * Handles clicks on a row; the row's FileItem must be the tag of its R.id.file_checkbox image,
     * and the context must be a BaseCategoryActivity because it is cast to one to reach the shared
     * action mode.
     */
    public static class CheckClickListener implements View.OnClickListener {
        private CategoryController controller;
        private Context            context;

        public CheckClickListener(Context context, CategoryController controller) {
            this.context = context;
            this.controller = controller;
        }

        @Override
        public void onClick(View v) {
            final View view = v;
            ImageView check = (ImageView) view.findViewById(R.id.file_checkbox);
            // Java assertions are off unless enabled, so a missing checkbox or tag usually
            // surfaces as a NullPointerException on the following lines instead.
            assert (check != null && check.getTag() != null);
            FileItem item = (FileItem) check.getTag();

            // The flag is flipped before the controller is told, because setItemSelected reads it
            // to decide between adding and removing the item.
            item.selected = !item.selected;
            ActionMode actionMode = ((BaseCategoryActivity) context).getActionMode();
            // First selection: no mode exists yet, so one is started with a fresh callback and
            // stored in the activity, where later taps and the controller look for it.
            if (actionMode == null) {
                actionMode = ((BaseCategoryActivity) context)
                        .startActionMode(new ActionModeCallback(context, controller));
                ((BaseCategoryActivity) context).setActionMode(actionMode);
            } else {
                // An existing mode is invalidated so that onPrepareActionMode runs again and
                // recomputes the select-all icon.
                actionMode.invalidate();
            }
            controller.setItemSelected(item);
            check.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light
                    : R.drawable.btn_check_off_holo_light);
            if (item.selected) {
            } else {
                controller.getSelectedItems().size();
            }

            controller.refresh();
            // startActionMode can return null when no mode is started, hence the guard before
            // touching its menu.
            if (actionMode != null) {
                boolean isAllSelected = controller.isAllSelected();
                MenuItem selectAllItem = actionMode.getMenu().findItem(R.id.action_select_all);
                // When everything is selected the button shows the cancel icon, since the next
                // press clears; otherwise it shows select-all.
                selectAllItem.setIcon(isAllSelected ? R.drawable.operation_cancel
                        : R.drawable.operation_button_selectall);

            }

            // The counts are read after setItemSelected, so they already include this tap, e.g. 3
            // selected of 10; actionMode can still be null here if it could not be started.
            FileAssistantUtil.setupActionMode(actionMode, context, controller.getSelectedItems()
                    .size(), controller.getAllItems().size());

        }
    }

    /**
     * Callback for the contextual action mode; it keeps the inflated menu in a field so
     * updateSelectAllIcon can reach it outside the framework callbacks.
     */
    public static class ActionModeCallback implements ActionMode.Callback {
        private Context            context;
        private CategoryController controller;
        /**
         * Set in onCreateActionMode; onPrepareActionMode and updateSelectAllIcon dereference it,
         * so they rely on creation having run first.
         */
        private Menu               menu;

        public ActionModeCallback(Context context, CategoryController controller) {
            this.context = context;
            this.controller = controller;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = ((Activity) context).getMenuInflater();

            this.menu = menu;
            // Inflating into the supplied menu populates the bar; every findItem below assumes
            // category_menu defines that id, otherwise setTitle is called on null.
            inflater.inflate(R.menu.category_menu, this.menu);

            String delete = context.getResources().getString(R.string.operation_delete);
            String text_cpy = context.getResources().getString(R.string.operation_copy);
            String text_move = context.getResources().getString(R.string.operation_move);
            String text_send = context.getResources().getString(R.string.operation_send);
            String text_info = context.getResources().getString(R.string.operation_info);
            String text_rename = context.getResources().getString(R.string.operation_rename);
            String text_favorite = context.getResources().getString(R.string.operation_favorite);
            String text_encrypt = context.getResources().getString(R.string.operation_encrypt);

            // Each title gets the same three spans over its whole length: size 14 with dip set to
            // true so it scales with density, the fixed colour, and normal style;
            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the spans from spreading to text inserted at either
            // end.
            SpannableString ss = new SpannableString(delete);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_delete).setTitle(ss);

            ss = new SpannableString(text_cpy);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_cpy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_cpy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_cpy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_copy).setTitle(ss);

            ss = new SpannableString(text_move);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_move).setTitle(ss);

            ss = new SpannableString(text_send);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_send).setTitle(ss);


            ss = new SpannableString(text_info);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_info).setTitle(ss);


            ss = new SpannableString(text_rename);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_rename).setTitle(ss);


            ss = new SpannableString(text_favorite);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_favorite).setTitle(ss);

            ss = new SpannableString(text_encrypt);
            ss.setSpan(new AbsoluteSizeSpan(14, true), 0, text_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, text_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, text_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_encrypt).setTitle(ss);

            // Returning true lets the mode be created; false would abort it.
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Runs after creation and after each invalidate, so the icon follows selection changes
            // made from the list as well as from this bar.
            boolean isAllSelected = controller.isAllSelected();
            this.menu.findItem(R.id.action_select_all).setIcon(
                    isAllSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each case delegates to the controller, which for operations such as copy, move and
            // share clears the selection and finishes the mode itself; this method never finishes
            // it.
            switch (item.getItemId()) {
                case R.id.action_copy:
                    controller.copySelected();
                    break;
                case R.id.action_delete:
                    controller.deleteSelected();
                    break;
                case R.id.action_send:
                    controller.shareSelected();
                    break;

                // Select-all toggles: when everything is already selected it clears instead. The
                // mode stays open either way, so the icon and counts are refreshed by hand here.
                case R.id.action_select_all:
                    if (controller.isAllSelected()) {
                        controller.clearSelection();
                    } else {
                        controller.selectAll();
                    }
                    updateSelectAllIcon();
                    FileAssistantUtil.setupActionMode(mode, context, controller.getSelectedItems()
                            .size(), controller.getAllItems().size());
                    break;
                case R.id.action_info:
                    controller.showInfo();
                    break;
                case R.id.action_rename:
                    controller.renameSelected();
                    break;
                case R.id.action_favorite:
                    controller.addFavorites();
                    break;
                case R.id.action_encrypt:
                    controller.encryptSelected();
                    break;
                case R.id.action_move:
                    controller.moveSelected();
                    break;
                default:

                    break;
            }
            // Returning true for every id, including unknown ones, reports the click as handled.
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, whether by back, the done button or finish(); the
            // selection is dropped and the stored mode reset to null so that the next selection
            // starts a new one.
            controller.clearSelection();
            ((BaseCategoryActivity) context).setActionMode(null);
        }

        /**
         * Same choice as onPrepareActionMode, but callable directly after a select-all toggle
         * without invalidating the mode.
         */
        private void updateSelectAllIcon() {
            boolean isAllSelected = controller.isAllSelected();
            this.menu.findItem(R.id.action_select_all).setIcon(
                    isAllSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

    }

}
