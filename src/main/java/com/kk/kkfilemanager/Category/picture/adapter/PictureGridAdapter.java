/*
 * Fills a picture grid with square thumbnails and drives multi-select on it through a shared
 * MediaActionController and the activity's contextual action bar. getView sizes each cell from the
 * screen width and loads the file with Picasso, and ViewHolder shows a checkmark and mask from the
 * controller's checked set. A long press always toggles the item and starts or refreshes the
 * action mode. A short tap toggles only while something is already checked, and otherwise opens
 * PhotoActivity at that picture. ActionModeCallback builds the styled menu, hides single-item
 * actions when more than one file is checked, forwards each action to the controller, and clears
 * the selection when the mode ends.
 */
package com.kk.kkfilemanager.Category.picture.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.Category.picture.Activity.PhotoActivity;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

/**
 * Selection state lives in the MediaActionController, not in this adapter; the adapter only reads
 * and edits its checked list and redraws.
 */
public class PictureGridAdapter extends ArrayAdapter<FileItem> {

    private Context context;
    private LayoutInflater inflater;
    private MediaActionController selectionManager;
    /**
     * Same list that backs the ArrayAdapter; the click listeners use its size as the total and its
     * paths to open the pager.
     */
    private ArrayList<FileItem> items;

    /**
     * Mirrors the activity's action mode; both listeners reread it from the BaseCategoryActivity
     * before use, so the activity's copy is the one that counts.
     */
    public ActionMode actionMode ;

    /**
     * Used only as a Picasso tag, which groups every thumbnail request from this adapter under one
     * object.
     */
    private Object lock = new Object();



    public PictureGridAdapter(Context context, int textViewResourceId,
                              ArrayList<FileItem> items, MediaActionController selectionManager) {
        super(context, textViewResourceId, items);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectionManager = selectionManager;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        final int size;

        // each cell is a quarter of the screen width
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point outSize = new Point();
            display.getSize(outSize);
            // Example: a screen 1080 px wide gives size 270, and that square is the size each
            // image is resized to.
            size = outSize.x / 4;
        } else {
            size = display.getWidth() / 4;
        }

        // Reuses the holder stored in a recycled cell's tag; new cells get a holder bound to the
        // same controller.
        ViewHolder holder = null;

        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.image_item, parent, false);
            holder = new ViewHolder(convertView, selectionManager);
            convertView.setTag(holder);
        }


        ImageView imageview = (ImageView) convertView.findViewById(R.id.image);
        
        // The item is taken from the controller by position, so the controller's list must be in
        // the same order as the grid.
        FileItem file = selectionManager.getItem(position);
        if (file != null) {
            // Resizing to the cell and decoding as RGB_565 (2 bytes per pixel instead of 4) keeps
            // memory down. A null item leaves the recycled image view unchanged.
            Picasso.with(context).load(new File(file.path)).resize(size, size)
                    .placeholder(R.drawable.ic_photo_black_48dp).config(Bitmap.Config.RGB_565).tag(lock).centerCrop().into(imageview);
        }

        // Called even for a null item, so the checkmark and mask still follow the current
        // selection state.
        holder.updateSelection(file);


        return convertView;
    }

    /**
     * Membership uses the list's contains and remove, so it depends on FileItem equality. The full
     * redraw is needed because each cell shows a checkmark only while at least one file is
     * checked.
     */
    private void toggleSelection(FileItem item) {
        if(selectionManager.getCheckedFiles().contains(item))
            selectionManager.getCheckedFiles().remove(item);
        else {
            selectionManager.getCheckedFiles().add(item);
        }

        notifyDataSetChanged();

    }
    private static class ViewHolder {
        ImageView checkmark;
        ImageView image;
        View mask;
        MediaActionController selectionManager;

        ViewHolder(View v, MediaActionController controller) {
            checkmark = (ImageView) v.findViewById(R.id.checkmark);
            image = (ImageView) v.findViewById(R.id.image);
            mask = v.findViewById(R.id.mask);
            selectionManager = controller;
        }

        /**
         * Three states. With nothing checked, the checkmark and mask are both hidden. With some
         * files checked, every cell shows a checkmark, on or off. The mask is shown only on
         * checked cells.
         */
        void updateSelection(FileItem item) {

            if (selectionManager.getCheckedFiles().size() > 0) {
                checkmark.setVisibility(View.VISIBLE);
                if (selectionManager.getCheckedFiles().contains(item)) {
                    checkmark.setImageResource(R.drawable.btn_check_on_holo_light);
                    mask.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.btn_check_off_holo_light);
                    mask.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
                mask.setVisibility(View.GONE);
            }

        }
    }

    /**
     * A tap means toggle while any file is checked, and open the photo pager otherwise. Inner
     * rather than static because it writes the adapter's actionMode field and calls toggleSelection. The
     * context must be a BaseCategoryActivity or the casts throw.
     */
    public class ItemClickListener implements  AdapterView.OnItemClickListener{
        private Context context;
        private MediaActionController selectionManager;
        public ItemClickListener(Context context , MediaActionController selectionManager){
            this.context = context;
            this.selectionManager = selectionManager;
        }
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // The item is read from the AdapterView's own adapter at the tapped index, not from
            // the controller.
            FileItem file = (FileItem) adapterView.getAdapter().getItem(i);
            if (selectionManager.getCheckedFiles().size() > 0) {
                // Selection mode is on, so the tap toggles this item instead of opening it.
                actionMode = ((BaseCategoryActivity)context).getActionMode();
                PictureGridAdapter.this.toggleSelection(file);
                if (actionMode == null) {
                    // No mode is active yet, so one is started and handed back to the activity.
                    // That lets later taps and onDestroyActionMode find the same instance.
                    actionMode = ((BaseCategoryActivity) context).startActionMode(new ActionModeCallback(context, selectionManager));
                    ((BaseCategoryActivity)context).setActionMode(actionMode);
                } else {
                    // invalidate reruns onPrepareActionMode, which refreshes the select-all icon
                    // and the visibility of info and rename for the new count.
                    actionMode.invalidate();
                }
                boolean isAllSelected = selectionManager.isAllSelected();
                actionMode.getMenu().findItem(R.id.action_select_all).setIcon(isAllSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
                // Passes the checked count and the total item count, for example 3 and 12, to the
                // shared helper for this mode.
                FileAssistantUtil.setupActionMode(actionMode, context, selectionManager
                        .getCheckedFiles().size(), items.size());

            } else {
                // Opens the pager over the album's pictures at the tapped one.
                ArrayList<String> photos = new ArrayList<String>();
                for (FileItem item : items) {
                    photos.add(item.path);
                }
                Intent intent = new Intent(context, PhotoActivity.class);
                intent.putStringArrayListExtra("photos", photos);
                // The index is valid in photos because that list is built from items in the same
                // order as the grid positions.
                intent.putExtra("current_item", i);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Same steps as a selecting short tap, but without the check that something is already
     * selected, so a long press is what begins a selection.
     */
    public class LongClickListener implements AdapterView.OnItemLongClickListener {
        private Context context;
        private MediaActionController selectionManager;
        public LongClickListener(Context context , MediaActionController selectionManager){
            this.context = context;
            this.selectionManager = selectionManager;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
            FileItem file = (FileItem) adapterView.getAdapter().getItem(i);
            actionMode = ((BaseCategoryActivity)context).getActionMode();
            PictureGridAdapter.this.toggleSelection(file);
            if (actionMode == null) {
                actionMode = ((BaseCategoryActivity) context).startActionMode(new ActionModeCallback(context, selectionManager));
                ((BaseCategoryActivity)context).setActionMode(actionMode);
            } else {
                actionMode.invalidate();
            }
            boolean isAllSelected = selectionManager.isAllSelected();
            actionMode.getMenu().findItem(R.id.action_select_all).setIcon(isAllSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            FileAssistantUtil.setupActionMode(actionMode, context, selectionManager
                    .getCheckedFiles().size(), items.size());

            // Returning true consumes the long press, so the item-click listener doesn't also fire
            // for it.
            return true;
        }
    }
    /**
     * Static, so it holds its own context and controller; the context must be an Activity that is
     * also a BaseCategoryActivity. onCreateActionMode must run before the other callbacks, because
     * they use the menu it saves.
     */
    public static class ActionModeCallback implements ActionMode.Callback {

        private Context context;
        private MediaActionController selectionManager;
        private Menu menu;

        public ActionModeCallback(Context context, MediaActionController selectionManager) {
            this.context = context;
            this.selectionManager = selectionManager;
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            // Saved so that onPrepareActionMode and updateSelectAllIcon can reach the items later.
            this.menu = menu;
            inflater.inflate(com.kk.kkfilemanager.R.menu.category_menu, this.menu);
            String picture_delete = context.getResources().getString(R.string.operation_delete);
            String picture_copy = context.getResources().getString(R.string.operation_copy);
            String picture_move = context.getResources().getString(R.string.operation_move);
            String picture_send = context.getResources().getString(R.string.operation_send);
            String picture_info = context.getResources().getString(R.string.operation_info);
            String picture_rename  = context.getResources().getString(R.string.operation_rename);
            String picture_favorite  = context.getResources().getString(R.string.operation_favorite);
            String picture_encrypt =  context.getResources().getString(R.string.operation_encrypt);

            // Each of the eight titles gets the same three spans over its whole length: 14 dip
            // text (the true flag means dip), a fixed opaque ARGB colour, and normal weight. Spans
            // set on the string override the menu's default title style.
            SpannableString s_delete = new SpannableString(picture_delete);
            s_delete.setSpan(new AbsoluteSizeSpan(14,true),0,picture_delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_delete.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_delete.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_delete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_delete).setTitle(s_delete);

            SpannableString s_copy = new SpannableString(picture_copy);
            s_copy.setSpan(new AbsoluteSizeSpan(14,true),0,picture_copy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_copy.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_copy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_copy.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_copy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_copy).setTitle(s_copy);

            SpannableString s_move = new SpannableString(picture_move);
            s_move.setSpan(new AbsoluteSizeSpan(14,true),0,picture_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_move.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_move.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_move.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_move).setTitle(s_move);

            SpannableString s_send = new SpannableString(picture_send);
            s_send.setSpan(new AbsoluteSizeSpan(14,true),0,picture_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_send.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_send.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_send.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_send).setTitle(s_send);

            SpannableString s_info = new SpannableString(picture_info);
            s_info.setSpan(new AbsoluteSizeSpan(14,true),0,picture_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_info.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_info.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_info.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_info).setTitle(s_info);

            SpannableString s_rename = new SpannableString(picture_rename);
            s_rename.setSpan(new AbsoluteSizeSpan(14,true),0,picture_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_rename.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_rename.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_rename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_rename).setTitle(s_rename);

            SpannableString s_favorite = new SpannableString(picture_favorite);
            s_favorite.setSpan(new AbsoluteSizeSpan(14,true),0,picture_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_favorite.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_favorite.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_favorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_favorite).setTitle(s_favorite);

            SpannableString s_encrypt = new SpannableString(picture_encrypt);
            s_encrypt.setSpan(new AbsoluteSizeSpan(14,true),0,picture_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_encrypt.setSpan(new ForegroundColorSpan(0xFF4D4D4D),0,picture_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s_encrypt.setSpan(new StyleSpan(Typeface.NORMAL),0,picture_encrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(com.kk.kkfilemanager.R.id.action_encrypt).setTitle(s_encrypt);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
            updateSelectAllIcon();
            // Info and rename apply to one file only. Example: 2 checked hides both, while 0 or 1
            // checked shows them.
            if (selectionManager.getCheckedFiles().size() > 1) {
                this.menu.findItem(com.kk.kkfilemanager.R.id.action_info).setVisible(false);
                this.menu.findItem(com.kk.kkfilemanager.R.id.action_rename).setVisible(false);
            } else {
                this.menu.findItem(com.kk.kkfilemanager.R.id.action_info).setVisible(true);
                this.menu.findItem(com.kk.kkfilemanager.R.id.action_rename).setVisible(true);
            }
            return true;
        }

        private void updateSelectAllIcon() {
            boolean isAllSelected = selectionManager.isAllSelected();
            menu.findItem(R.id.action_select_all).setIcon(isAllSelected ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Each file action is delegated to the controller, which acts on its checked files.
            // These cases fall through to return false, while select-all returns true directly.
            switch (item.getItemId()) {
                case com.kk.kkfilemanager.R.id.action_delete:
                    selectionManager.showDeleteDialog();
                    break;
                case com.kk.kkfilemanager.R.id.action_move:
                    selectionManager.moveFiles();
                    break;
                case com.kk.kkfilemanager.R.id.action_copy:
                    selectionManager.copyFiles();
                    break;
                case com.kk.kkfilemanager.R.id.action_send:
                    selectionManager.openWith();
                    break;
                case com.kk.kkfilemanager.R.id.action_info:
                    selectionManager.showFileInfo();
                    break;
                case com.kk.kkfilemanager.R.id.action_rename:
                    selectionManager.rename();
                    break;
                case R.id.action_select_all:
                    // Clears everything when all are already checked and otherwise calls
                    // startSelection, so repeated taps flip between the two.
                    if (selectionManager.isAllSelected()) {
                        selectionManager.clearSelection();
                    } else {
                        selectionManager.startSelection();
                    }
                    updateSelectAllIcon();
                    MobclickAgent.onEvent(context, "click_photo_para", "select_all");
                    // The total here comes from the controller's full item list, unlike the click
                    // listeners, which pass the adapter's list size.
                    FileAssistantUtil.setupActionMode(mode, context, selectionManager.getCheckedFiles().size(), selectionManager.getAllItems().size());
                    return true;
                case R.id.action_favorite:
                    selectionManager.addAllToFavorite();
                    break;
                case R.id.action_encrypt:
                    selectionManager.encryptFiles();
                    break;
                default:
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing the selection and the activity's reference means the next long press starts
            // a fresh action mode instead of invalidating a dead one.
            selectionManager.clearSelection();
            ((BaseCategoryActivity)context).setActionMode(null);
        }
    }




}
