package com.kk.kkfilemanager.Category.Favorite;

import com.kk.kkfilemanager.FileItem;

/**
 * One favourite: a titled path, with its row id once stored.
 */
public class FavoriteItem {
    public long id;
    public String title;
    public String path;
    /** The file at path, filled by whoever lists the favourites; null when it is gone. */
    public FileItem fileItem;

    public FavoriteItem(String title, String path) {
        this.title = title;
        this.path = path;
    }

    public FavoriteItem(long id, String title, String path) {
        this(title, path);
        this.id = id;
    }
}
