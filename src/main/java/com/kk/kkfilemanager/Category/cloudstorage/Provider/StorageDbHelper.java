/*
 * Opens the app's SQLite database file and creates a storage table with untyped service and
 * username columns on first use. A version change only prints the old and new numbers and leaves
 * the tables as they were.
 */
package com.kk.kkfilemanager.Category.cloudstorage.Provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class StorageDbHelper extends SQLiteOpenHelper {

    private final static int VERSION = 4;
    final String createSql = "create table storage(service, username)";

    public StorageDbHelper(Context context) {
        super(context, "kkfilemanager.db", null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        System.out.println("--------onUpdate Called--------" + oldVersion
                + "--->" + newVersion);
    }
}
