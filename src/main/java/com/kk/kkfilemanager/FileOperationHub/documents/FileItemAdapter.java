/*
 * Binds FileItem entries to list rows for a simple browser view. Each row reuses a recycled view
 * or inflates file_browser_item, hides its detailed info section, sets the item's name and shows
 * the folder icon.
 */
package com.kk.kkfilemanager.FileOperationHub.documents;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;

public class FileItemAdapter extends ArrayAdapter<FileItem> {

    private Context context;
    /**
     * Holds only the icon view of the most recently bound row.
     */
    private ImageView imageView;

    public FileItemAdapter(Context context, int layoutResourceId, ArrayList<FileItem> objects) {
        super(context, layoutResourceId, objects);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileItem item = getItem(position);

        // Recycled rows skip inflation. Because every bound row is reset to the same hidden
        // section and icon, reuse carries no stale state.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.file_browser_item, null);
        }
        LinearLayout fileInfoSection = (LinearLayout) convertView.findViewById(R.id.detailed_file_info);
        fileInfoSection.setVisibility(View.GONE);
        FileAssistantUtil.setTextIfPresent(convertView, R.id.file_name, item.name);
        imageView = (ImageView) convertView.findViewById(R.id.file_image);
        // The folder drawable is set for every item, whatever its type.
        imageView.setImageResource(R.drawable.folder);
        return convertView;
    }

}
