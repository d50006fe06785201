/*
 * Binds each FileItem of an APK list to a row view: name, directory count, modified time, size,
 * installed label, icon and check mark. getView reuses a recycled row, fills it from the item at
 * that position and asks the CategoryController whether the item's path is selected, so the check
 * icon and the row's selected state follow the controller rather than any earlier binding. The row
 * count comes from the same list the owner passes in and edits in place, so the owner's changes
 * appear once it calls notifyDataSetChanged.
 */
package com.kk.kkfilemanager.Category.apk.list;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.CategoryController;
import com.kk.kkfilemanager.Category.CategoryActions.CheckClickListener;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.List;

public class ApkAdapter extends ArrayAdapter<FileItem> {

    private final LayoutInflater inflater;
    private int layoutRes;
    private Activity activity;
    private List<FileItem> items;
    private FileIconProvider iconLoader;
    private CategoryController selection;

    /**
     * The context is cast to Activity, so it must be one; the same list object is kept here and
     * handed to ArrayAdapter.
     */
    public ApkAdapter(final Context context,
                       final int _layoutRes, List<FileItem> list, final CategoryController selection) {
        super(context, _layoutRes, list);
        inflater = LayoutInflater.from(context);
        items = list;
        activity = (Activity) context;
        iconLoader = new FileIconProvider(activity);
        layoutRes = _layoutRes;
        this.selection = selection;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        // A row is inflated only when the list view has none to recycle; a recycled row is
        // overwritten field by field below.
        if (convertView == null)
            convertView = inflater.inflate(layoutRes, parent, false);
        try {
            final FileItem fileItem = getItem(position);

            FileAssistantUtil.setTextIfPresent(convertView, R.id.file_name, fileItem.name);
            // Directories show their count in parentheses, e.g. count 5 gives "(5)"; files get an
            // empty string, so a recycled row loses an old count.
            FileAssistantUtil.setTextIfPresent(convertView, R.id.file_count,
                    fileItem.isDirectory ? "(" + fileItem.count + ")" : "");
            FileAssistantUtil.setTextIfPresent(convertView, R.id.modified_time,
                    FileAssistantUtil.formatDateTime(activity, fileItem.lastModified));

            FileAssistantUtil.setTextIfPresent(convertView, R.id.file_size,
                    fileItem.isDirectory ? "" : FileAssistantUtil.formatFileSize(fileItem.size));

            setInstalledStatus(fileItem,convertView, R.id.installed);

            ImageView imageView = (ImageView) convertView.findViewById(R.id.file_image);

            // The item is stored as tag on the image and on the check icon, so code holding only
            // the view can find the row's item.
            imageView.setTag(fileItem);

            ImageView checkIcon = (ImageView) convertView.findViewById(R.id.file_checkbox);
            View checkboxArea = convertView.findViewById(R.id.file_checkbox_area);
            checkboxArea.setOnClickListener(new CheckClickListener(activity, selection));

            iconLoader.showFileIcon(fileItem, imageView);

            // for selections
            fileItem.selected = selection.isSelected(fileItem.path);
            int imageResId = fileItem.selected ? R.drawable.btn_check_on_holo_light
                    : (selection.getSelectedItems().size() > 0 ? R.drawable.btn_check_off_holo_light
                                    : R.drawable.btn_check_off_holo_light);
            checkIcon.setImageResource(imageResId);
            checkIcon.setTag(fileItem);
            // update selection background on list item
            convertView.setSelected(fileItem.selected);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Only installed == 1 counts as installed; every other value gets the not-installed text and
     * color. A layout without this view is left as it is.
     */
    private void setInstalledStatus(FileItem fileItem, View convertView, int resId) {
        TextView textView = (TextView) convertView.findViewById(resId);
        if(textView==null){
            return;
        }
        if(fileItem.installed == 1){
            textView.setTextColor(activity.getResources().getColor(R.color.file_item_time));
            textView.setText(R.string.apk_installed);
        }else{
            textView.setTextColor(activity.getResources().getColor(R.color.apk_not_installed));
            textView.setText(R.string.apk_not_installed);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }
}
