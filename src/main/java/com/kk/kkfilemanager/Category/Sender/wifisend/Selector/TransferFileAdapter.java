/*
 * Backs the document list with an `ArrayList` of `FileItem`s. Each row shows the file's icon from
 * a `FileIconProvider`, its name and its formatted size. The check image is visible when the row's
 * path is in `selectedPaths`. Both the list and the set are held by reference. When the owner
 * changes the set and calls `notifyDataSetChanged`, the rows are redrawn with the new check
 * states.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.HashSet;

class TransferFileAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private FileIconProvider imageLoader;
    private ArrayList<FileItem> items;
    private HashSet<String> selectedPaths;

    /**
     * Keeps the caller's list and set themselves, so later changes to either show up on the next
     * redraw.
     */
    public TransferFileAdapter(Context context, ArrayList<FileItem> fileList, HashSet<String> selectedPaths) {
        this.context = context;
        this.imageLoader = new FileIconProvider(context);
        this.inflater = LayoutInflater.from(context);
        this.items = fileList;
        this.selectedPaths = selectedPaths;
    }

    public FileItem getItemAt(int position) {
        return items.get(position);
    }

    public Object getItem(int location) {
        return getItemAt(location);
    }

    /**
     * Every row reports id 0; the document fragment's click handler ignores the id and reads the
     * path from the row's tag.
     */
    public long getItemId(int position) {
        return 0;
    }

    public int getCount() {
        return items.size();
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        TransferViewHolder holder;
        // New rows are inflated and their child views cached in a holder; recycled rows take the
        // holder from their tag.
        if (view == null) {
            holder = new TransferViewHolder();
            view = inflater.inflate(R.layout.file_transfer_list_item, null);

            holder.thumbnail = (ImageView) view.findViewById(R.id.img);
            holder.checkBox = (ImageView) view.findViewById(R.id.check);
            holder.nameView = (TextView) view.findViewById(R.id.audioName);
            holder.sizeView = (TextView) view.findViewById(R.id.size);
            view.setTag(holder);

        } else {
            holder = (TransferViewHolder) view.getTag();
        }
        final FileItem item = getItemAt(position);
        // Refreshed on every bind so a recycled row's tag carries the path of the entry it now
        // shows.
        holder.path = item.path;
        holder.checkBox.setVisibility(selectedPaths.contains(holder.path) ? View.VISIBLE : View.GONE);
        imageLoader.showFileIcon(item, holder.thumbnail);
        holder.nameView.setText(item.name);
        holder.sizeView.setText(FileAssistantUtil.formatFileSize(item.size));
        return view;
    }

    /**
     * Row view cache whose `path` field the click handler uses to find which file a tap refers to.
     */
    class TransferViewHolder {
        public ImageView thumbnail;
        public TextView nameView;
        public TextView sizeView;
        public ImageView checkBox;
        public String path;
    }
}
