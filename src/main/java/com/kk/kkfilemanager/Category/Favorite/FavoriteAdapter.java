package com.kk.kkfilemanager.Category.Favorite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;

/**
 * Shows each favourite as its icon, title and path. Folders, and entries whose file is gone, get
 * the folder icon; files get their type icon or thumbnail.
 */
public class FavoriteAdapter extends ArrayAdapter<FavoriteItem> {
    private int layoutResourceId;
    private FileIconProvider iconProvider;

    public FavoriteAdapter(Context context, int layoutResourceId, ArrayList<FavoriteItem> objects,
                           FileIconProvider iconProvider) {
        super(context, layoutResourceId, objects);
        this.layoutResourceId = layoutResourceId;
        this.iconProvider = iconProvider;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(layoutResourceId, parent, false);
        }
        FavoriteItem favorite = getItem(position);
        ((TextView) convertView.findViewById(R.id.favorite_name)).setText(favorite.title);
        ((TextView) convertView.findViewById(R.id.favorite_path)).setText(favorite.path);
        ImageView icon = (ImageView) convertView.findViewById(R.id.favorite_icon);
        if (favorite.fileItem == null || favorite.fileItem.isDirectory) {
            icon.setImageResource(R.drawable.folder);
        } else {
            iconProvider.showFileIcon(favorite.fileItem, icon);
        }
        return convertView;
    }
}
