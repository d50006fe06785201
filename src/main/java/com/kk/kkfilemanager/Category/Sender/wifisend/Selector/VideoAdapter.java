/*
 * Binds video FileItems to rows showing a Glide-loaded thumbnail, the name, a date-and-size line
 * and a checkmark. The checkmark follows the path set the caller passes in, which this adapter
 * only reads.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class VideoAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Caller's set by reference, so its changes show after the next bind.
     */
    private HashSet<String> selectedPaths;
    private ArrayList<FileItem> files;

    @Override
    public int getCount() {
        return files.size();
    }

    @Override
    public Object getItem(int position) { return getItemAt(position); }

    public FileItem getItemAt(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    public VideoAdapter(Context context, ArrayList<FileItem> videos, HashSet<String> selectedVideos) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        files = videos;
        selectedPaths = selectedVideos;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        VideoViewHolder holder;
        // A new row is inflated and its views cached in a VideoViewHolder on the view's tag;
        // recycled rows reuse it.
        if (view == null) {
            view = inflater.inflate(R.layout.video_selector_item, null);
            holder = new VideoViewHolder();
            holder.thumbnail = (ImageView) view.findViewById(R.id.img);
            holder.checkBox = (ImageView) view.findViewById(R.id.check);
            holder.infoView = (TextView) view.findViewById(R.id.time_and_size);
            holder.nameView = (TextView) view.findViewById(R.id.file_name);
            view.setTag(holder);
        } else {
            holder = (VideoViewHolder) view.getTag();
        }

        FileItem item = getItemAt(position);
        // Only the first three parts of splitDate's result are shown, so it must return at least
        // three.
        String[] root = FileAssistantUtil.splitDate(item.lastModified);
        holder.path = item.path;
        StringBuilder infoStr = new StringBuilder();
        // Built as a space, the three parts joined by slashes, two spaces, then the formatted
        // size; e.g. parts a, b, c and size s give " a/b/c  s".
        infoStr.append(" ").append(root[0]).append("/").append(root[1]).append("/")
                .append(root[2]).append("  ").append(FileAssistantUtil.formatFileSize(item.size));
        holder.infoView.setText(infoStr);
        holder.nameView.setText(item.name);
        // Reset on every bind, because recycled rows keep the previous item's state.
        holder.checkBox.setVisibility(selectedPaths.contains(item.path) ? View.VISIBLE : View.GONE);
        // Glide loads the file as a bitmap, centre-cropped into the thumbnail. It shows a
        // placeholder while loading and a broken-image drawable on failure, uses no fade-in, and
        // keeps only the transformed result in the disk cache.
        Glide.with(context).load(Uri.fromFile(new File(holder.path)))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.file_icon_picture)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .dontAnimate()
                .error(R.drawable.ic_broken_image_black_48dp)
                .into(holder.thumbnail);

        return view;
    }

    class VideoViewHolder {
        public String path;
        public ImageView thumbnail;
        public ImageView checkBox;
        public TextView nameView;
        public TextView infoView;
    }
}
