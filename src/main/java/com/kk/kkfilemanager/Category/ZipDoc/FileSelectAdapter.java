/*
 * Binds FileItem rows to a list row layout for DocListFragment, reusing recycled row views. Each
 * bind fills in the name, a child count for folders, the modified time and a size for files, loads
 * the icon and sets the checkbox from the CategoryController's selection by path. It keeps its own
 * reference to the list it was given, and getCount reads that list's size directly. The context
 * must be an Activity, since the constructor casts it.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.kk.kkfilemanager.Category.CategoryActions;
import com.kk.kkfilemanager.Category.CategoryController;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;

public class FileSelectAdapter extends ArrayAdapter<FileItem> {

    private final LayoutInflater inflater;
    private Activity activity;
    private int layoutId;

    /**
     * The same list object the caller passes in, so in-place changes by the fragment are seen here
     * after notifyDataSetChanged.
     */
    private ArrayList<FileItem> files;
    private CategoryController selection;
    private FileIconProvider imageLoader;


    public FileSelectAdapter(Context context, int resource, ArrayList<FileItem> files, CategoryController selection) {
        super(context, resource, files);
        inflater = LayoutInflater.from(context);
        activity = (Activity) context;
        layoutId = resource;
        this.files = files;
        this.selection = selection;
        imageLoader = new FileIconProvider(activity);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(layoutId, parent, false);
        }

        FileItem fileItem = getItem(position);
        FileAssistantUtil.setTextIfPresent(convertView, R.id.file_name, fileItem.name);
        // Folders show their count in parentheses, for example count 3 gives "(3)"; files show an
        // empty string.
        FileAssistantUtil.setTextIfPresent(convertView, R.id.file_count, fileItem.isDirectory ? "(" + fileItem.count + ")" : "");
        FileAssistantUtil.setTextIfPresent(convertView, R.id.modified_time, FileAssistantUtil.formatDateTime(activity, fileItem.lastModified));

        // Folders get no size text; files get their size formatted by formatFileSize.
        String sizeString = fileItem.isDirectory ? "" : FileAssistantUtil.formatFileSize(fileItem.size);
        FileAssistantUtil.setTextIfPresent(convertView, R.id.file_size, sizeString);

        ImageView imageView = (ImageView) convertView.findViewById(R.id.file_image);
        imageView.setTag(fileItem);

        ImageView checkbox = (ImageView) convertView.findViewById(R.id.file_checkbox);
        View checkbox_area = convertView.findViewById(R.id.file_checkbox_area);
        // A new listener is attached on every bind, so a recycled row always acts on the current
        // controller.
        checkbox_area.setOnClickListener(new CategoryActions.CheckClickListener(activity, selection));
        imageLoader.showFileIcon(fileItem, imageView);

        // Read again from the controller on each bind, so a recycled row never keeps the previous
        // item's check state.
        fileItem.selected=selection.isSelected(fileItem.path);
        int imageRes = R.drawable.btn_check_off_holo_light;
        if (fileItem.selected) {
            imageRes = R.drawable.btn_check_on_holo_light;
        } else {
            selection.getSelectedItems().size();
        }
        checkbox.setImageResource(imageRes);

        checkbox.setTag(fileItem);
        // The row's selected state mirrors the checkbox, letting the layout's selector style
        // checked rows.
        convertView.setSelected(fileItem.selected);

        return convertView;
    }

    @Override
    public int getCount() {
        // Counts the held list directly, so the row count always matches the fragment's current
        // items.
        return files.size();
    }
}
