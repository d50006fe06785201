package com.kk.kkfilemanager.Category.Favorite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;

/**
 * The favourites store: table favorite (_id, title, path) in favorite.db, first filled with the
 * defaults of FileAssistantUtil.getFavorites. Whoever changes it sends the broadcast
 * "android.intent.action.FAVORITE_DATABASE_CHANGED".
 */
public class FavoriteManager {
    private static FavoriteManager instance;
    private final DbHelper dbHelper;
    private ArrayList<FavoriteItem> favorites = new ArrayList<FavoriteItem>();

    public FavoriteManager(Context context) {
        dbHelper = new DbHelper(context.getApplicationContext());
    }

    public static synchronized FavoriteManager getInstance(Context context) {
        if (instance == null) {
            instance = new FavoriteManager(context);
        }
        return instance;
    }

    /**
     * Every favourite in the order added: columns 0 _id, 1 title, 2 path.
     */
    public Cursor loadCursor() {
        return dbHelper.getReadableDatabase().query("favorite",
                new String[] { "_id", "title", "path" }, null, null, null, null, "_id");
    }

    public boolean isFavorite(String path) {
        Cursor cursor = dbHelper.getReadableDatabase().query("favorite", new String[] { "_id" },
                "path = ?", new String[] { path }, null, null, null);
        try {
            return cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

    /**
     * Stores path under name. Callers check isFavorite first.
     */
    public void addFavorite(String name, String path) {
        insert(dbHelper.getWritableDatabase(), name, path);
    }

    public void removeFavorite(String path) {
        dbHelper.getWritableDatabase().delete("favorite", "path = ?", new String[] { path });
    }

    /**
     * Reads the favourites whose file still exists, each with its fileItem.
     */
    public void loadFavorites() {
        ArrayList<FavoriteItem> list = new ArrayList<FavoriteItem>();
        Cursor cursor = loadCursor();
        try {
            while (cursor.moveToNext()) {
                FavoriteItem favorite = new FavoriteItem(cursor.getLong(0), cursor.getString(1),
                        cursor.getString(2));
                favorite.fileItem = FileAssistantUtil.getFileItem(favorite.path);
                if (favorite.fileItem != null) {
                    list.add(favorite);
                }
            }
        } finally {
            cursor.close();
        }
        favorites = list;
    }

    /** The favourites read by the last loadFavorites. */
    public ArrayList<FavoriteItem> getFavorites() {
        return favorites;
    }

    public int getFavoriteCount() {
        return favorites.size();
    }

    private static void insert(SQLiteDatabase db, String title, String path) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("path", path);
        db.insert("favorite", null, values);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        private final Context context;

        DbHelper(Context context) {
            super(context, "favorite.db", null, 1);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE favorite (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, path TEXT)");
            for (FavoriteItem favorite : FileAssistantUtil.getFavorites(context)) {
                insert(db, favorite.title, favorite.path);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
