/*
 * An ArrayAdapter that draws FileItem rows for the encrypt list. Each row shows a folder drawable
 * or a FileIconProvider icon, the name and the formatted date. Files also show their size, and
 * directories show their child count. A checkbox image shows the SelectionManager's state for the
 * item's path. The backing list is the caller's list, held by reference, and getCount reads its
 * size directly, so changes the owner makes appear after notifyDataSetChanged. Recycled rows reuse
 * a ViewHolder stored in the view's tag.
 */
package com.kk.kkfilemanager.Category.Encrypt.View;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Encrypt.selection.SelectionActions;
import com.kk.kkfilemanager.Category.Encrypt.selection.SelectionManager;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;

public class FileBrowserAdapter extends ArrayAdapter<FileItem> {

    private Context context;
    private LayoutInflater inflater;
    private ArrayList<FileItem> items;
    private SelectionManager presenter;
    private FileIconProvider helper;

    public FileBrowserAdapter(Context context, int resource, ArrayList<FileItem> items,
                              FileIconProvider helper, SelectionManager presenter) {
        super(context, resource, items);
        this.items = items;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.helper = helper;
        this.presenter = presenter;
    }

    /**
     * Caches the row's child views so that recycled rows skip the findViewById lookups.
     */
    class ViewHolder {
        ImageView thumbnail;
        TextView fileName;
        TextView modifiedTime;
        TextView fileSize;
        TextView fileCount;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        // A recycled view was inflated in the branch below, so its tag holds a ViewHolder.
        if (convertView != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.file_browser_item, parent, false);
            holder = new ViewHolder();
            holder.fileName = (TextView) convertView.findViewById(R.id.file_name);
            holder.modifiedTime = (TextView) convertView.findViewById(R.id.modified_time);
            holder.fileSize = (TextView) convertView.findViewById(R.id.file_size);
            holder.fileCount = (TextView) convertView.findViewById(R.id.file_count);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.file_image);
            convertView.setTag(holder);
        }
        FileItem item = getItem(position);
        if (item.isDirectory) {
            holder.thumbnail.setImageResource(R.drawable.folder);
        } else {
            helper.showFileIcon(item, holder.thumbnail);
        }
        holder.fileName.setText(item.name);
        holder.modifiedTime.setText(FileAssistantUtil.formatDateTime(context, item.lastModified));
        // Directories show no size, and files show no count; a directory with count 5 shows "(5)".
        holder.fileSize.setText(item.isDirectory ?
                "" : FileAssistantUtil.formatFileSize(item.size));
        holder.fileCount.setText(item.isDirectory ?
                "(" + item.count + ")" : "");
        // A new click listener bound to the presenter is set on the select area at each bind.
        convertView.findViewById(R.id.all_select_area).setOnClickListener(new SelectionActions.ItemClickListener(context, presenter));

        // Only the last row shows the bottom line; with 3 items, that is position 2. Both branches
        // set visibility because a recycled row carries its old state.
        if (position == getCount() - 1) {
            convertView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
        }

        // Selection is read again from the presenter by path on each bind and written into the
        // item, so it reflects changes made since the last draw.
        item.selected = presenter.isSelected(item.path);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.file_checkbox);
        // Selected rows get the check-on drawable; every other row gets the check-off drawable.
        int resourceID = item.selected ?
                R.drawable.btn_check_on_holo_light :
                presenter.getSelectedItems().size() > 0 ?
                        R.drawable.btn_check_off_holo_light :  R.drawable.btn_check_off_holo_light;
        imageView.setImageResource(resourceID);
        // The bound item is attached to the checkbox view, and the row's selected state is
        // mirrored on the whole row view.
        imageView.setTag(item);
        convertView.setSelected(item.selected);
        return convertView;
    }

    /**
     * Reads the shared list directly, so the row count follows the owner's edits to that list.
     */
    @Override
    public int getCount() {
        return items.size();
    }
}
