/*
 * Binds audio FileItems to list rows showing the name, formatted size, a fixed music icon and a
 * checkmark. Checkmarks follow the selection set passed in by the fragment, which this adapter
 * reads but never changes.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Displays a list of music
 */
class MusicAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    private Context context;
    /**
     * Caller's set by reference; membership decides each row's checkmark.
     */
    private HashSet<String> selectedPaths;
    private ArrayList<FileItem> files;

    public MusicAdapter(Context c, ArrayList<FileItem> media, HashSet<String> selectedMusics) {
        context = c;
        inflater = LayoutInflater.from(c);
        files = media;
        selectedPaths = selectedMusics;
    }

    public FileItem getItemAt(int position) {
        return files.get(position);
    }

    public int getCount() {
        return files.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView,
                        ViewGroup parent) {
        MusicViewHolder holder = null;
        // New rows are inflated and their child views cached in a MusicViewHolder on the view's
        // tag; recycled rows reuse the holder.
        if (convertView == null) {
            holder = new MusicViewHolder();
            convertView = inflater.inflate(R.layout.file_transfer_list_item, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.img);
            holder.checkBox = (ImageView) convertView.findViewById(R.id.check);
            holder.nameView = (TextView) convertView.findViewById(R.id.audioName);
            holder.sizeView = (TextView) convertView.findViewById(R.id.size);
            convertView.setTag(holder);
        } else {
            holder = (MusicViewHolder) convertView.getTag();
        }

        FileItem item = getItemAt(position);
        // The path on the holder is what the fragment's click handler adds to or removes from the
        // selection.
        holder.path = item.path;
        // Reset on every bind, since a recycled row keeps the checkmark state of the item it last
        // showed.
        holder.checkBox.setVisibility(selectedPaths.contains(item.path) ? View.VISIBLE : View.GONE);
        holder.nameView.setText(item.name);
        holder.sizeView.setText(FileAssistantUtil.formatFileSize(item.size));
        // Every row uses the same icon; no per-file artwork is loaded.
        holder.thumbnail.setImageResource(R.drawable.file_icon_music);

        return convertView;
    }

    public class MusicViewHolder {
        public String path;
        public TextView nameView;
        public TextView sizeView;
        public ImageView thumbnail;
        public ImageView checkBox;
    }
}
