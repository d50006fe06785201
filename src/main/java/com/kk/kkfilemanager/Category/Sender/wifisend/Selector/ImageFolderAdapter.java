/*
 * Shows image folders as grid cells, each with a square cover thumbnail and a "name(count)" title.
 * The fragment supplies folder FileItems whose cover and count fields are already filled, and
 * getView loads each cover through Picasso at a quarter of the screen width. setFolders either
 * swaps in a new list or empties the current one, then triggers a redraw. getCount and getItemAt
 * read the folders field rather than the ArrayAdapter's own list, so that field decides what the
 * grid shows.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends ArrayAdapter
{
    private List<FileItem> folders = new ArrayList<FileItem>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Attached to every Picasso request this adapter makes; Picasso groups requests by tag object
     * for pause, resume and cancel.
     */
    private Object tag = new Object();

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) { return getItemAt(position); }

    public FileItem getItemAt(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ImageFolderAdapter(Context context, int resource, ArrayList<FileItem> groups) {
        super(context, resource, groups);
        this.context = context;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Keeps the caller's list by reference, so the caller's later changes to it show up after
        // notifyDataSetChanged.
        this.folders = groups;
    }

    public void setFolders(List<FileItem> folders) {
        // A non-empty list replaces the held one. Null or empty instead clears the list currently
        // held, which may be the caller's own list passed to the constructor.
        if (folders != null && folders.size() > 0) {
            this.folders = folders;
        } else {
            this.folders.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        FolderViewHolder holder;
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        // Thumbnails are decoded as a square one quarter of the screen width, e.g. a 1080 px wide
        // screen gives 270×270.
        width = width / 4;

        // convertView is a recycled cell; the holder caches its child views so findViewById runs
        // only when a cell is first inflated.
        if (view == null) {
            view = inflater.inflate(R.layout.folder_item, parent, false);
            holder = new FolderViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.image);
            holder.title = (TextView) view.findViewById(R.id.group_title);
            holder.checkmark = (ImageView) view.findViewById(R.id.checkmark);
            holder.mask = (View) view.findViewById(R.id.mask);
            view.setTag(holder);
        } else {
            holder = (FolderViewHolder) view.getTag();

        }
        FileItem folder = getItemAt(position);
        FileItem first = folder.cover;
        if(first != null){

            Picasso.with(context).load(new File(first.path)).resize(width, width)
                    .placeholder(R.drawable.ic_photo_black_48dp)
                    .config(Bitmap.Config.RGB_565)
                    .tag(tag).centerCrop().into(holder.thumbnail);
        } else {
            // Without a cover, any pending load left from the cell's previous use is cancelled, so
            // it cannot later overwrite the placeholder.
            Picasso.with(context).cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_photo_black_48dp);
        }

        if(folder.name != null){

            // e.g. name Camera with count 12 shows "Camera(12)".
            holder.title.setText(folder.name + "(" + folder.count + ")");
        } else
        {
            holder.title.setText("");
        }

        return view;
    }
    public class FolderViewHolder {
        ImageView thumbnail;
        TextView title;
        ImageView checkmark;
        View mask;
    }
}
