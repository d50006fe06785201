/*
 * Turns a list of folder FileItems into grid cells, each showing a cover thumbnail, the name with
 * its count, and a selection checkmark, and handles taps on those cells. The selection lives in
 * the getAllFiles list of the shared MediaActionController. toggleSelection adds or removes a
 * folder and redraws, and both click listeners then start or refresh the host activity's
 * contextual action mode. A plain tap with nothing selected opens ImageActivity for that folder,
 * passing its path as "EXTRA_SELECTED_FOLDER". When any action other than select-all is chosen,
 * ActionModeCallback expands each selected folder into its images with a media-store query and
 * passes them to the controller as checked files.
 */
package com.kk.kkfilemanager.Category.picture.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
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
import android.widget.TextView;

import com.kk.kkfilemanager.Category.BaseCategoryActivity;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.Category.picture.Activity.ImageActivity;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PictureFolderAdapter extends ArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * A single tag object is attached to every Picasso load this adapter starts, so all of them
     * can be paused, resumed or cancelled as one group.
     */
    private Object requestTag = new Object();
    /**
     * The constructor replaces this with the caller's list, the same one given to ArrayAdapter, so
     * the caller's changes appear after notifyDataSetChanged.
     */
    private List<FileItem> folders = new ArrayList<FileItem>();
    private MediaActionController selectionManager;
    private ActionMode actionMode;

    @Override
    public Object getItem(int i) {
        // Overridden so that parent.getAdapter().getItem in the listeners returns the FileItem
        // folder at that position.
        return getFolder(i);
    }

    public PictureFolderAdapter(final Context context, int resource, ArrayList<FileItem> folders,
                                MediaActionController selectionManager) {
        super(context, resource, folders);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.folders = folders;
        this.selectionManager = selectionManager;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    public FileItem getFolder(int index) {
        // Has no bounds check, so an index outside the list throws IndexOutOfBoundsException.
        Log.d("mFolders size", Integer.toString(folders.size()));
        return folders.get(index);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        int width;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            wm.getDefaultDisplay().getSize(size);
            width = size.x;
        } else {
            width = wm.getDefaultDisplay().getWidth(); // deprecated
        }
        // Thumbnails are a square a quarter of the screen width; for example, a 1080 px wide
        // display gives 270x270 decodes.
        int size = width / 4;

        ViewHolder holder;
        // A recycled cell carries the ViewHolder set in its tag when it was first inflated, which
        // avoids repeating the findViewById lookups.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.folder_item, viewGroup, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.image);
            holder.titleText = (TextView) convertView.findViewById(R.id.group_title);
            holder.checkmark = (ImageView) convertView.findViewById(R.id.checkmark);
            holder.maskView = convertView.findViewById(R.id.mask);
            convertView.setTag(holder);

        }

        //Load the folder's first image as thumbnail into the image view.
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image);

        // The bound item comes from the controller's getItem, not from folders, so both must hold
        // the same folder at each position for the cell to match the click handlers.
        FileItem item = selectionManager.getItem(position);
        FileItem firstItem = item.cover;
        // A folder with no cover gets the placeholder icon instead of a Picasso load.
        if (firstItem != null) {
            Picasso.with(context).load(new File(firstItem.path)).resize(size, size).placeholder(R.drawable.ic_photo_black_48dp).
                    config(Bitmap.Config.RGB_565).tag(requestTag).centerCrop().into(imageView);
        } else {
            // Cancelling matters for recycled cells, because a pending load for the cell's
            // previous folder could otherwise replace the placeholder.
            Picasso.with(context).cancelRequest(imageView);
            imageView.setImageResource(R.drawable.ic_photo_black_48dp);
        }

        //Populate the views.
        holder.bind(item);
        return convertView;
    }

    /**
     * Membership uses the list's contains and remove, so it depends on FileItem equality;
     * notifyDataSetChanged then redraws every cell's checkmark and mask.
     */
    private void toggleSelection(FileItem item) {
        if (selectionManager.getAllFiles().contains(item)) {
            selectionManager.getAllFiles().remove(item);
        } else {
            selectionManager.getAllFiles().add(item);
        }
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id names a different folder once the list changes.
        return position;
    }

    class ViewHolder {
        ImageView thumbnail;
        TextView titleText;
        ImageView checkmark;
        View maskView;

        //Populate the views.
        void bind(FileItem item) {
            if (item == null) {
                return;
            }

            // Example label: a folder named "Camera" with count 12 shows "Camera(12)".
            if (item.name != null) {
                titleText.setText(item.name + "(" + item.count + ")");
            } else {
                titleText.setText("");
            }

            // Checkmarks appear on all cells only while at least one folder is selected; selected
            // cells also show the mask overlay.
            if (selectionManager.getAllFiles().size() > 0) {
                checkmark.setVisibility(View.VISIBLE);
                if (selectionManager.getAllFiles().contains(item)) {
                    checkmark.setImageResource(R.drawable.btn_check_on_holo_light);
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    checkmark.setImageResource(R.drawable.btn_check_off_holo_light);
                    maskView.setVisibility(View.GONE);
                }
            } else {
                checkmark.setVisibility(View.GONE);
                maskView.setVisibility(View.GONE);
            }
        }
    }


    public class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
        private Context context;
        private MediaActionController selectionManager;

        public ItemLongClickListener(Context context, MediaActionController selectionManager) {
            this.context = context;
            this.selectionManager = selectionManager;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            FileItem item = (FileItem) parent.getAdapter().getItem(position);
            actionMode = ((BaseCategoryActivity) context).getActionMode();
            toggleSelection(item);
            if (actionMode == null) {
                // The new mode is stored in the activity so that later taps reuse it rather than
                // starting a second one.
                actionMode = ((BaseCategoryActivity) context).startActionMode(new ActionModeCallback(context, selectionManager));
                ((BaseCategoryActivity) context).setActionMode(actionMode);
            } else {
                // invalidate re-runs onPrepareActionMode, which updates the select-all icon and
                // the visibility of the info item for the new selection size.
                actionMode.invalidate();
            }

            boolean selectAll = selectionManager.isAllSelected();
            MenuItem menuItem = actionMode.getMenu().findItem(R.id.action_select_all);
            menuItem.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            // Passes the selected count and the total folder count, so the action-mode display
            // reflects how many of the folders are picked.
            FileAssistantUtil.setupActionMode(actionMode, context, selectionManager.getAllFiles().size(), folders.size());
            return true;
        }
    }

    public class ItemClickListener implements AdapterView.OnItemClickListener {
        private Context context;
        private MediaActionController selectionManager;

        public ItemClickListener(Context context, MediaActionController selectionManager) {
            this.context = context;
            this.selectionManager = selectionManager;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View convertView, int position, long id) {

            // While any folder is selected, a tap toggles selection exactly as a long press does;
            // with no selection, it opens the folder.
            if(selectionManager.getAllFiles().size()>0){
                FileItem item = (FileItem) parent.getAdapter().getItem(position);
                toggleSelection(item);
                actionMode = ((BaseCategoryActivity) context).getActionMode();
                if (actionMode == null) {
                    actionMode = ((BaseCategoryActivity) context).startActionMode(new ActionModeCallback(context, selectionManager));
                    ((BaseCategoryActivity) context).setActionMode(actionMode);
                } else {
                    actionMode.invalidate();
                }
                boolean selectAll = selectionManager.isAllSelected();
                MenuItem menuItem = actionMode.getMenu().findItem(R.id.action_select_all);
                menuItem.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
                FileAssistantUtil.setupActionMode(actionMode, context, selectionManager.getAllFiles().size(), folders.size());
            }else{
                Intent intent = new Intent(context, ImageActivity.class);
                // The folder path in this extra is the value PictureFragment uses to filter images
                // by parent directory.
                intent.putExtra("EXTRA_SELECTED_FOLDER", folders.get(position).path);
                context.startActivity(intent);
            }
        }
    }


    /**
     * Casts its context to Activity and to BaseCategoryActivity, so it must be created with an
     * activity of that type.
     */
    private static class ActionModeCallback implements ActionMode.Callback {
        private Context context;
        private Menu menu;
        private MediaActionController selectionManager;

        /**
         * Reads menu, which is set only in onCreateActionMode, so it must run after that.
         */
        private void updateSelectAllIcon() {
            boolean selectAll = selectionManager.isAllSelected();
            MenuItem menuItem = menu.findItem(R.id.action_select_all);
            menuItem.setIcon(selectAll ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
        }

        private ActionModeCallback(Context context, MediaActionController selectionManager) {
            this.context = context;
            this.selectionManager = selectionManager;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = ((Activity) context).getMenuInflater();
            this.menu = menu;
            inflater.inflate(R.menu.category_menu, this.menu);
            // Rename and send are hidden in folder mode, although their titles are still styled
            // below.
            this.menu.findItem(R.id.action_rename).setVisible(false);
            this.menu.findItem(R.id.action_send).setVisible(false);

            String strDelete = context.getResources().getString(R.string.operation_delete);
            String strCopy = context.getResources().getString(R.string.operation_copy);
            String strMove = context.getResources().getString(R.string.operation_move);
            String strSend = context.getResources().getString(R.string.operation_send);
            String strInfo = context.getResources().getString(R.string.operation_info);
            String strRename = context.getResources().getString(R.string.operation_rename);
            String strFavorite = context.getResources().getString(R.string.operation_favorite);
            String strEncrypt=context.getResources().getString(R.string.operation_encrypt);

            // Each title gets the same three spans across its full length: 14 dip text, the fixed
            // 0xFF4D4D4D color and normal style.
            SpannableString styledOperationDelete = new SpannableString(strDelete);
            styledOperationDelete.setSpan(new AbsoluteSizeSpan(14, true), 0, strDelete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationDelete.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strDelete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationDelete.setSpan(new StyleSpan(Typeface.NORMAL), 0, strDelete.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_delete).setTitle(styledOperationDelete);

            SpannableString styledOperationCopy = new SpannableString(strCopy);
            styledOperationCopy.setSpan(new AbsoluteSizeSpan(14, true), 0, strCopy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationCopy.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strCopy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationCopy.setSpan(new StyleSpan(Typeface.NORMAL), 0, strCopy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_copy).setTitle(styledOperationCopy);

            SpannableString styledOperationMove = new SpannableString(strMove);
            styledOperationMove.setSpan(new AbsoluteSizeSpan(14, true), 0, strMove.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationMove.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strMove.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationMove.setSpan(new StyleSpan(Typeface.NORMAL), 0, strMove.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_move).setTitle(styledOperationMove);

            SpannableString styledOperationSend = new SpannableString(strSend);
            styledOperationSend.setSpan(new AbsoluteSizeSpan(14, true), 0, strSend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationSend.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strSend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationSend.setSpan(new StyleSpan(Typeface.NORMAL), 0, strSend.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_send).setTitle(styledOperationSend);

            SpannableString styledOperationInfo = new SpannableString(strInfo);
            styledOperationInfo.setSpan(new AbsoluteSizeSpan(14, true), 0, strInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationInfo.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationInfo.setSpan(new StyleSpan(Typeface.NORMAL), 0, strInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_info).setTitle(styledOperationInfo);

            SpannableString styledOperationRename = new SpannableString(strRename);
            styledOperationRename.setSpan(new AbsoluteSizeSpan(14, true), 0, strRename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationRename.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strRename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationRename.setSpan(new StyleSpan(Typeface.NORMAL), 0, strRename.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_rename).setTitle(styledOperationRename);

            SpannableString styledOperationFavorite = new SpannableString(strFavorite);
            styledOperationFavorite.setSpan(new AbsoluteSizeSpan(14, true), 0, strFavorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationFavorite.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strFavorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationFavorite.setSpan(new StyleSpan(Typeface.NORMAL), 0, strFavorite.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_favorite).setTitle(styledOperationFavorite);

            SpannableString styledOperationEncrypt = new SpannableString(strEncrypt);
            styledOperationEncrypt.setSpan(new AbsoluteSizeSpan(14, true), 0, strEncrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationEncrypt.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, strEncrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            styledOperationEncrypt.setSpan(new StyleSpan(Typeface.NORMAL), 0, strEncrypt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(R.id.action_encrypt).setTitle(styledOperationEncrypt);

            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            updateSelectAllIcon();
            // The info action is shown only when at most one folder is selected, since
            // showFirstFileInfo reports on a single file.
            if (selectionManager.getAllFiles().size() > 1) {
                this.menu.findItem(R.id.action_info).setVisible(false);
            } else {
                this.menu.findItem(R.id.action_info).setVisible(true);
            }
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
            // Before any action but select-all runs, the checked files become the images of the
            // selected folders. The file actions then work on images, not folders.
            selectionManager.getCheckedFiles().clear();
            // Example: two selected folders holding 3 and 5 matching images leave 8 checked files
            // before the switch runs. For select-all, the checked list stays cleared.
            if (item.getItemId() != R.id.action_select_all) {
                for (FileItem file : selectionManager.getAllFiles()) {
                    selectionManager.getCheckedFiles().addAll(queryImagesInFolder(file));
                }
            }

            switch (item.getItemId()) {
                case R.id.action_select_all:
                    // Toggles between clearing the selection and selecting everything, then
                    // refreshes the icon and the action-mode display from the controller's counts
                    // after the toggle.
                    if (selectionManager.isAllSelected()) {
                        selectionManager.clearSelection();
                    } else {
                        selectionManager.startSelection();
                    }
                    updateSelectAllIcon();
                    MobclickAgent.onEvent(context, "click_photo_para", "select_all");
                    FileAssistantUtil.setupActionMode(actionMode, context,
                            selectionManager.getCheckedFiles().size(), selectionManager.getAllItems().size());
                    // Select-all returns true; the other actions break and return false, so the
                    // framework treats them as not handled.
                    return true;
                case R.id.action_info:
                    selectionManager.showFirstFileInfo();
                    break;
                case R.id.action_delete:
                    selectionManager.showDeleteDialog();
                    break;
                case R.id.action_move:
                    selectionManager.moveFiles();
                    break;
                case R.id.action_copy:
                    selectionManager.copyFiles();
                    break;
                case R.id.action_encrypt:
                    selectionManager.encryptFiles();
                    break;
                case R.id.action_favorite:
                    selectionManager.addAllToFavorite();
                    break;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            // Runs however the mode ends; it clears the selection and tells the activity no mode
            // is active, so the next tap opens a folder and the next long press starts a new mode.
            selectionManager.clearSelection();
            ((BaseCategoryActivity) context).setActionMode(null);
        }

        /**
         * Runs the same filtered, newest-first query as PictureFragment.loadFolder and scans every
         * row on each call. It keeps rows whose parent directory from
         * FileAssistantUtil.getParentDirectory equals the folder's path.
         */
        private List<FileItem> queryImagesInFolder(FileItem path) {

            List<FileItem> temp = new ArrayList<FileItem>();

            Uri queryUri = MediaStore.Images.Media.getContentUri("external");
            final String[] projection = {
                    MediaStore.Images.Thumbnails.DATA,  //_data
                    MediaStore.Images.Media.DISPLAY_NAME, //_display_name
                    MediaStore.Images.Media.DATE_MODIFIED, //date_modified
                    MediaStore.Images.Media.MIME_TYPE, //mime_type
                    MediaStore.Images.Media.SIZE, //_size
                    MediaStore.Images.Thumbnails._ID // _id
            };


            String selection = projection[4] + ">0 AND (" + projection[3] + "=? OR "
                    + projection[3] + "=? OR " + projection[3] + "=? OR " + projection[3] + "=?) ";

            String[] selectionArgs = {"image/jpeg", "image/gif", "image/png", "image/bmp"};
            //add the sort string
            String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
            //get the cursor
            Cursor cursor = context.getContentResolver().query(queryUri, projection, selection, selectionArgs, sortOrder);

            if (cursor != null) {
                if (cursor.getCount() > 0) {

                    cursor.moveToFirst();
                    do {
                        // getColumnIndexOrThrow throws IllegalArgumentException if the data column
                        // is absent from the cursor.
                        String fullPath = cursor.getString(cursor.getColumnIndexOrThrow(projection[0]));
                        if (path.path.equals(FileAssistantUtil.getParentDirectory(fullPath))) {
                            temp.add(FileAssistantUtil.getFileItem(cursor.getString(cursor.getColumnIndexOrThrow(projection[0]))));
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return temp;
        }

    }

}
