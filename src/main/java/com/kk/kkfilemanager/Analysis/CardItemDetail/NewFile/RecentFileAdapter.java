/*
 * Binds FileItem rows for the recent files list: the name without extension, the formatted size, a
 * thumbnail, and a check box that reflects SelectionPresenter. Rows are recycled through a
 * ViewHolder stored in the view tag. Files with a gif extension play in a GifImageView built from
 * the file path, with a default icon if the file can't be read. Other files get their icon from
 * FileIconProvider.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;
import pl.droidsonroids.gif.GifImageView;

public class RecentFileAdapter extends ArrayAdapter<FileItem> {
    private Context context;
    /**
     * Same list object the fragment passes in. getCount reads its size directly, so changes the
     * fragment makes to it show after notifyDataSetChanged.
     */
    private List<FileItem> items;
    private LayoutInflater inflater;
    private FileIconProvider thumbnailLoader;
    private SelectionPresenter selectionManager;
    /**
     * Caches a row's child views. It is stored as the row tag so a recycled row skips
     * findViewById.
     */
    public class ViewHolder {
        TextView nameText, sizeText;
        ImageView thumbImage, checkImage;
        FrameLayout checkFrame;
        GifImageView gifImage;
    }

    public RecentFileAdapter(Context context, int textViewResourceId,
                             List<FileItem> fileitems, FileIconProvider thumbnailLoader, SelectionPresenter selectionManager) {
        super(context, textViewResourceId, fileitems);
        this.context = context;
        this.items = fileitems;
        inflater = LayoutInflater.from(this.context);
        this.thumbnailLoader = thumbnailLoader;
        this.selectionManager = selectionManager;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        FileItem item = getItem(position);

        ViewHolder holder;

        // A null view means there is no row to recycle, so a new one is inflated and its holder
        // created. Otherwise the holder comes back from the tag.
        if (view == null) {

            view = inflater.inflate(R.layout.recent_file_child_item, null);

            holder = new ViewHolder();

            holder.nameText = (TextView) view
                    .findViewById(R.id.tv_recent_name);

            holder.sizeText = (TextView) view
                    .findViewById(R.id.tv_recent_size);

            holder.thumbImage = (ImageView) view
                    .findViewById(R.id.recent_image);

            holder.checkImage = (ImageView) view
                    .findViewById(R.id.file_checkbox);
            holder.checkFrame = (FrameLayout) view
                    .findViewById(R.id.file_checkbox_frame);
            holder.gifImage = (GifImageView) view.findViewById(R.id.gif_original);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.nameText.setText(FileAssistantUtil.getFileNameWithoutExtension(item.name));
        holder.sizeText.setText(FileAssistantUtil.formatFileSize(item.size));

        // Selection lives in the presenter; the item's flag is refreshed from it on every bind.
        item.selected = selectionManager.isSelected(item);
        // The extension is compared as returned, so only the exact string gif takes the animated
        // path.
        if(FileAssistantUtil.getFileExtension(item.name).equals("gif")){
            holder.thumbImage.setVisibility(View.GONE);
            holder.gifImage.setVisibility(View.VISIBLE);
            GifDrawable oldDrawable = (GifDrawable) holder.gifImage.getDrawable();
            // The recycled row's current drawable, which may be null on a fresh row, is handed to
            // the builder.
            GifDrawableBuilder gifBuilder = new GifDrawableBuilder().with(oldDrawable);
            try {
                GifDrawable gif = gifBuilder.from(item.path).build();
                holder.gifImage.setImageDrawable(gif);
            } catch (IOException e) {
                // If the file can't be read as a GIF, the row shows the default icon instead.
                holder.gifImage.setVisibility(View.GONE);
                holder.thumbImage.setVisibility(View.VISIBLE);
                holder.thumbImage.setImageResource(R.drawable.file_icon_default);
            }
        }else {
            holder.thumbImage.setVisibility(View.VISIBLE);
            holder.gifImage.setVisibility(View.GONE);
            thumbnailLoader.showFileIcon(item, holder.thumbImage);
        }

        // A new listener is set on each bind, and the item itself is stored as checkImage's tag.
        holder.checkFrame.setOnClickListener(new NewFileActions.CheckClickListener(context, selectionManager));
        holder.checkImage.setImageResource(item.selected ? R.drawable.btn_check_on_holo_light : R.drawable.btn_check_off_holo_light);
        holder.checkImage.setTag(item);
        view.setSelected(item.selected);

        return view;
    }

}
