/*
 * Binds video FileItems to grid cells and drives multi-select for them through a shared
 * MediaActionController. getView reads each item from the controller rather than the backing list,
 * and shows checkboxes whenever any file is checked. The click and long-click listeners toggle a
 * file in the controller's checked list, then start or invalidate an action mode. That mode's
 * callback styles the menu, hides info and rename when several files are picked, and sends each
 * menu choice back to the controller. Ending the mode clears both the selection and the activity's
 * stored mode.
 */
package com.kk.kkfilemanager.Category.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class VideoAdapter extends ArrayAdapter<FileItem> {
    /**
     * Holds the last action mode read or started by either listener; it mirrors the activity's own
     * reference, which the listeners read again on each event.
     */
    public ActionMode actionMode;
    /**
     * Set to the view being returned on each getView call.
     */
    private View convertView;
    private Context context;
    private MediaActionController dataManager;
    private LayoutInflater inflater;
    private List<FileItem> items;
    private int layoutResId;

    public VideoAdapter(Context context, int layoutResId, List<FileItem> items, MediaActionController dataManager) {
        super(context, layoutResId, items);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        this.context = context;
        this.dataManager = dataManager;
        this.items = items;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Positions are resolved through the controller, while the listeners resolve them through
        // the adapter's list, so both lists must hold the same items in the same order.
        FileItem fileItem = this.dataManager.getItem(position);
        VideoAdapter.ViewHolder holder;
        // A recycled cell carries its ViewHolder as the tag, so the child lookups run only once
        // per inflated cell.
        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);
            holder = new VideoAdapter.ViewHolder(convertView, this.dataManager);
            convertView.setTag(holder);
        } else {
            holder = (VideoAdapter.ViewHolder) convertView.getTag();
        }

        this.convertView = convertView;
        // A null item returns the cell unbound, so a recycled cell keeps whatever it showed
        // before.
        if (fileItem == null) {
            return this.convertView;
        } else {
            holder.nameView.setText(fileItem.name);
            // The first three parts from splitDate are joined with slashes and followed by two
            // spaces and the formatted size, giving text of the form " a/b/c  size".
            String[] times = FileAssistantUtil.splitDate(fileItem.lastModified);
            holder.dateView.setText(" " + times[0] + "/" + times[1] + "/" + times[2] + "  " + FileAssistantUtil.formatFileSize(fileItem.size));
            // The thumbnail is loaded from the file path itself and center-cropped. The video icon
            // shows while it loads, the broken-image icon shows if loading fails, and the
            // transformed result is cached on disk.
            Glide.with(this.context).load(Uri.fromFile(new File(fileItem.path))).centerCrop().placeholder(R.drawable.file_icon_video).diskCacheStrategy(DiskCacheStrategy.RESULT).error(R.drawable.ic_broken_image_black_48dp).into(holder.imageView);
            // A non-empty checked list means selection mode: each bound cell shows a checkbox, and
            // checked cells also get the mask overlay. With nothing checked, both are hidden.
            if (this.dataManager.getCheckedFiles().size() > 0) {
                holder.checkmarkView.setVisibility(View.VISIBLE);
                if (this.dataManager.getCheckedFiles().contains(fileItem)) {
                    holder.checkmarkView.setImageResource(R.drawable.btn_check_on_holo_light);
                    holder.maskView.setVisibility(View.VISIBLE);
                } else {
                    holder.checkmarkView.setImageResource(R.drawable.btn_check_off_holo_light);
                    holder.maskView.setVisibility(View.GONE);
                }
            } else {
                holder.checkmarkView.setVisibility(View.GONE);
                holder.maskView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Called by both listeners. Membership uses the list's contains and remove, so FileItem
     * equality decides whether a file counts as checked. The notify redraws the visible cells so
     * checkboxes appear or vanish together.
     */
    public void toggleSelection(FileItem file) {
        if (this.dataManager.getCheckedFiles().contains(file)) {
            this.dataManager.getCheckedFiles().remove(file);
        } else {
            this.dataManager.getCheckedFiles().add(file);
        }

        this.notifyDataSetChanged();
    }

    /**
     * Action mode callback for the selection; a new one is built each time a listener has to start
     * a mode.
     */
    private static class SelectionActionCallback implements ActionMode.Callback {
        private Context context;
        private MediaActionController dataManager;
        private Menu menu;

        /**
         * Reads the menu saved in onCreateActionMode, so it must not run before the mode has been
         * created.
         */
        private void updateSelectAllIcon() {
            boolean selectedAll = this.dataManager.isAllSelected();
            this.menu.findItem(R.id.action_select_all).setIcon(selectedAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

        public SelectionActionCallback(Context context, MediaActionController dataManager) {
            this.context = context;
            this.dataManager = dataManager;
        }

        /**
         * Keeps the menu for updateSelectAllIcon and onPrepareActionMode, then gives all eight
         * titles the same style: 14 density-independent pixels (the true flag), colour #4D4D4D and
         * normal weight. Returning true lets the mode start.
         */
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = ((Activity) this.context).getMenuInflater();
            this.menu = menu;
            inflater.inflate(R.menu.category_menu, this.menu);

            String title_delete = this.context.getResources().getString(R.string.operation_delete);
            String title_copy = this.context.getResources().getString(R.string.operation_copy);
            String title_move = this.context.getResources().getString(R.string.operation_move);
            String title_send = this.context.getResources().getString(R.string.operation_send);
            String title_info = this.context.getResources().getString(R.string.operation_info);
            String title_rename = this.context.getResources().getString(R.string.operation_rename);
            String title_favorite = this.context.getResources().getString(R.string.operation_favorite);
            String title_encrypt = this.context.getResources().getString(R.string.operation_encrypt);

            SpannableString s_delete = new SpannableString(title_delete);
            s_delete.setSpan(new AbsoluteSizeSpan(14, true), 0, title_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_delete.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_delete.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_delete.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_delete).setTitle(s_delete);

            SpannableString s_copy = new SpannableString(title_copy);
            s_copy.setSpan(new AbsoluteSizeSpan(14, true), 0, title_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_copy.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_copy.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_copy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_copy).setTitle(s_copy);

            SpannableString s_move = new SpannableString(title_move);
            s_move.setSpan(new AbsoluteSizeSpan(14, true), 0, title_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_move.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_move.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_move.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_move).setTitle(s_move);

            SpannableString s_send = new SpannableString(title_send);
            s_send.setSpan(new AbsoluteSizeSpan(14, true), 0, title_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_send.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_send.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_send.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_send).setTitle(s_send);

            SpannableString s_info = new SpannableString(title_info);
            s_info.setSpan(new AbsoluteSizeSpan(14, true), 0, title_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_info.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_info.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_info).setTitle(s_info);

            SpannableString s_rename = new SpannableString(title_rename);
            s_rename.setSpan(new AbsoluteSizeSpan(14, true), 0, title_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_rename.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_rename.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_rename.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_rename).setTitle(s_rename);

            SpannableString s_favorite = new SpannableString(title_favorite);
            s_favorite.setSpan(new AbsoluteSizeSpan(14, true), 0, title_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_favorite.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_favorite.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_favorite).setTitle(s_favorite);

            SpannableString s_encrypt = new SpannableString(title_encrypt);
            s_encrypt.setSpan(new AbsoluteSizeSpan(14, true), 0, title_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_encrypt.setSpan(new ForegroundColorSpan(Color.parseColor("#4D4D4D")), 0, title_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_encrypt.setSpan(new StyleSpan(Typeface.NORMAL), 0, title_encrypt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_encrypt).setTitle(s_encrypt);

            return true;
        }

        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            this.updateSelectAllIcon();

            // With two or more files checked, info and rename are hidden; with zero or one, both
            // are shown. Invalidating the mode after each toggle reruns this check.
            if(this.dataManager.getCheckedFiles().size() > 1) {
                this.menu.findItem(R.id.action_info).setVisible(false);
                this.menu.findItem(R.id.action_rename).setVisible(false);
            } else {
                this.menu.findItem(R.id.action_info).setVisible(true);
                this.menu.findItem(R.id.action_rename).setVisible(true);
            }
            return true;
        }

        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each menu id maps to one controller operation; the callback itself only handles the
            // select-all icon.
            switch(item.getItemId()) {
                case R.id.action_copy:
                    this.dataManager.copyFiles();
                    break;
                case R.id.action_delete:
                    this.dataManager.showDeleteDialog();
                    break;
                case R.id.action_encrypt:
                    this.dataManager.encryptFiles();
                    break;
                case R.id.action_favorite:
                    this.dataManager.addAllToFavorite();
                    break;
                case R.id.action_info:
                    this.dataManager.showFileInfo();
                    break;
                case R.id.action_move:
                    this.dataManager.moveFiles();
                    break;
                case R.id.action_rename:
                    this.dataManager.rename();
                    break;
                // Select-all toggles: when everything is already selected it clears the selection,
                // otherwise startSelection runs. The icon is then switched to match.
                case R.id.action_select_all:
                    if(this.dataManager.isAllSelected()) {
                        this.dataManager.clearSelection();
                    } else {
                        this.dataManager.startSelection();
                    }
                    this.updateSelectAllIcon();
                    MobclickAgent.onEvent(this.context, "click_video_para", "select_all");
                    break;
                // Send is the last case, so it needs no break.
                case R.id.action_send:
                    this.dataManager.openWith();
            }

            // Whatever item was chosen, the mode is refreshed with the current checked count and
            // the controller's total, for example 2 and 10.
            FileAssistantUtil.setupActionMode(mode, this.context, this.dataManager.getCheckedFiles().size(), this.dataManager.getAllItems().size());
            return false;
        }

        /**
         * Clearing the activity's stored mode makes the next click or long-press start a new mode
         * instead of invalidating this ended one.
         */
        public void onDestroyActionMode(ActionMode mode) {
            this.dataManager.clearSelection();
            ((BaseCategoryActivity) this.context).setActionMode(null);
        }
    }

    /**
     * A long-press enters or updates selection mode whether or not anything is already checked.
     */
    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private Context context;
        private MediaActionController dataManager;

        public ItemLongClickListener(Context context, MediaActionController dataManager) {
            this.context = context;
            this.dataManager = dataManager;
        }

        public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long id) {
            // The item comes from the grid's adapter, that is the backing list, while getView
            // draws from the controller.
            FileItem fileItem = (FileItem) parent.getAdapter().getItem(position);

            actionMode = ((BaseCategoryActivity) context).getActionMode();

            // The toggle runs before the mode is started or invalidated, so onPrepareActionMode
            // sees the new checked count. A long-press on a checked file unchecks it.
            VideoAdapter.this.toggleSelection(fileItem);

            if (actionMode == null) {
                // A new mode builds its menu through onCreateActionMode and is stored on the
                // activity, so later events invalidate it instead of starting another.
                actionMode = ((BaseCategoryActivity) context).startActionMode(new SelectionActionCallback(context, dataManager));
                ((BaseCategoryActivity) context).setActionMode(actionMode);
            } else {
                actionMode.invalidate();
            }

            // The icon shows cancel only when the controller reports every item selected, and
            // select-all otherwise.
            boolean selectedAll = dataManager.isAllSelected();
            actionMode.getMenu().findItem(R.id.action_select_all).setIcon(selectedAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);

            FileAssistantUtil.setupActionMode(actionMode, context, dataManager.getCheckedFiles().size(), dataManager.getAllItems().size());
            return true;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        private Context context;
        private MediaActionController dataManager;

        public ItemClickListener(Context context, MediaActionController dataManager) {
            this.context = context;
            this.dataManager = dataManager;
        }

        /**
         * A plain click toggles selection only while at least one file is checked; with none
         * checked, the click goes to the controller's own item handling.
         */
        public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
            if (dataManager.getCheckedFiles().size() > 0) {
                FileItem fileItem = (FileItem) parent.getAdapter().getItem(position);

                actionMode = ((BaseCategoryActivity) context).getActionMode();

                VideoAdapter.this.toggleSelection(fileItem);

                if (actionMode == null) {
                    actionMode = ((BaseCategoryActivity) context).startActionMode(new SelectionActionCallback(context, dataManager));
                    ((BaseCategoryActivity) context).setActionMode(actionMode);
                } else {
                    actionMode.invalidate();
                }

                boolean selectedAll = dataManager.isAllSelected();
                actionMode.getMenu().findItem(R.id.action_select_all).setIcon(selectedAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);

                // Here the total passed is the size of the adapter's backing list, not of the
                // controller's item list as in the long-press path.
                FileAssistantUtil.setupActionMode(actionMode, context, dataManager.getCheckedFiles().size(), VideoAdapter.this.items.size());
            } else {
                dataManager.onItemClick(parent, arg1, position, id);
            }
        }
    }

    /**
     * Caches a cell's child views so recycled cells skip repeated lookups; getView stores it as
     * the cell's tag.
     */
    private static class ViewHolder {
        ImageView checkmarkView;
        ImageView imageView;
        View maskView;
        TextView nameView;
        TextView dateView;
        MediaActionController dataManager;

        ViewHolder(View rootView, MediaActionController dataManager) {
            this.checkmarkView = (ImageView) rootView.findViewById(R.id.checkmark);
            this.imageView = (ImageView) rootView.findViewById(R.id.image);
            this.maskView = rootView.findViewById(R.id.mask);
            this.nameView = (TextView) rootView.findViewById(R.id.txtName);
            this.dateView = (TextView) rootView.findViewById(R.id.txtDate);
            this.dataManager = dataManager;
        }
    }
}
