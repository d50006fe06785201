/*
 * Binds the images of one folder to grid cells, each a square thumbnail with a checkmark shown
 * when that image's path is in the selection set. The set is the one passed in by the fragment and
 * is only read here. The fragment's click handler updates the set and reads the path stored in
 * each cell's holder.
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
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

class ImageGridAdapter extends BaseAdapter
{
    private LayoutInflater inflater;
    /**
     * Replaced in the constructor by the caller's set, so membership tests see the caller's
     * changes.
     */
    private HashSet<String> selectedPaths = new HashSet<String>();
    private ArrayList<FileItem> files = null;
    private Object tag = new Object();
    Context context;

    public ImageGridAdapter(Context c, ArrayList<FileItem> media, HashSet<String> selectedImages) {
        inflater = LayoutInflater.from(c);
        this.selectedPaths = selectedImages;
        files = media;
        context = c;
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
        View view = convertView;
        ImageViewHolder holder;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            wm.getDefaultDisplay().getSize(point);
            width = point.x;
        } else {
            width = wm.getDefaultDisplay().getWidth();
        }
        // Square decode size is a quarter of the screen width, e.g. 720 px gives 180 px; RGB_565
        // uses 2 bytes per pixel instead of 4.
        width = width / 4;
        if (view == null) {
            view = inflater.inflate(R.layout.image_selector_item, parent, false);
            holder = new ImageViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.img);
            holder.checkBox = (ImageView) view.findViewById(R.id.check);
            view.setTag(holder);
        } else {
            holder = (ImageViewHolder) view.getTag();
        }

        // The path is stored on the holder so a click handler can find which file the cell shows.
        // Checkmark visibility is recomputed on each bind because recycled cells keep the previous
        // image's state.
        holder.path = getItemAt(position).path;
        holder.checkBox.setVisibility(selectedPaths.contains(holder.path) ? View.VISIBLE : View.GONE);
        Picasso.with(context).load(new File(holder.path)).resize(width, width).placeholder(R.drawable.ic_photo_black_48dp).config(Bitmap.Config.RGB_565).tag(tag).centerCrop().into(holder.thumbnail);
        return view;
    }

    public class ImageViewHolder {
        public String path;
        public ImageView thumbnail;
        public ImageView checkBox;
    }
}
