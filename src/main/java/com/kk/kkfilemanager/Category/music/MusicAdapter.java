/*
 * Binds FileItems to list rows, showing name, count or size, modified time and icon, plus a check
 * image that reflects the CategoryController selection. The list passed to the constructor backs
 * the adapter, so the fragment changes it in place and then calls notifyDataSetChanged. Each bind
 * reads selection from the controller by path.
 */
package com.kk.kkfilemanager.Category.music;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kk.kkfilemanager.Category.CategoryController;
import com.kk.kkfilemanager.Category.CategoryActions.CheckClickListener;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.List;

public class MusicAdapter extends ArrayAdapter<FileItem>{

    private final int layoutResId;
    private final LayoutInflater inflater;
    /**
     * Holds selection by path, so a row's check state is recomputed from here every time it is
     * bound.
     */
    private CategoryController selectionManager;
    private FileIconProvider thumbnailLoader;
    private Activity activity;
    private List<FileItem> items ;

    public MusicAdapter(Context context, int layoutResId, ArrayList<FileItem> list, CategoryController selectionManager) {
        super(context, layoutResId, list);
        // The context must be an Activity; the cast throws otherwise.
        activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;
        thumbnailLoader = new FileIconProvider(activity);
        this.selectionManager = selectionManager;
        items = list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Rows are recycled. A reused view is refilled below, so every field must be set on each
        // call or values from another item would show.
        if (view == null) {
            view = inflater.inflate(layoutResId, parent, false);
        }

        FileItem tag = getItem(position);

        FileAssistantUtil.setTextIfPresent(view, R.id.file_name, tag.name);
        // Directories show their child count in parentheses, e.g. "(12)", and a blank size; files
        // show a blank count and a formatted size.
        FileAssistantUtil.setTextIfPresent(view, R.id.file_count, tag.isDirectory? "(" + tag.count + ")" : "");
        FileAssistantUtil.setTextIfPresent(view, R.id.modified_time, FileAssistantUtil.formatDateTime(activity,tag.lastModified));
        FileAssistantUtil.setTextIfPresent(view, R.id.file_size, tag.isDirectory? "" : FileAssistantUtil.formatFileSize(tag.size));

        final ImageView imageView = (ImageView) view.findViewById(R.id.file_image);
        // The icon view carries the item it shows.
        imageView.setTag(tag);
        final ImageView checkBox = (ImageView) view.findViewById(R.id.file_checkbox);
        // A fresh listener is attached on every bind and receives the activity and the selection
        // controller.
        view.findViewById(R.id.file_checkbox_area).setOnClickListener(new CheckClickListener(activity, selectionManager));
        thumbnailLoader.showFileIcon(tag , imageView);
        // The item's flag is overwritten from the controller, so the controller, not the FileItem,
        // decides the selected state.
        tag.selected = selectionManager.isSelected(tag.path);
        // Selected rows show btn_check_on_holo_light; unselected rows get btn_check_off_holo_light
        // whatever the selection count.
        checkBox.setImageResource(tag.selected? R.drawable.btn_check_on_holo_light : (selectionManager.getSelectedItems().size()>0? R.drawable.btn_check_off_holo_light: R.drawable.btn_check_off_holo_light));
        checkBox.setTag(tag);
        // Lets selected-state drawables in the row layout highlight chosen items.
        view.setSelected(tag.selected);

        return view;
    }


}
