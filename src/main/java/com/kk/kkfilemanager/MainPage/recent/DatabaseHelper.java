package com.kk.kkfilemanager.MainPage.recent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the table RecentFile: the MediaStore rows of recently modified files, with
 * date_modified in seconds.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static DatabaseHelper instance;

	private DatabaseHelper(Context context) {
		super(context, "recent_file.db", null, 1);
	}

	/**
	 * Holds the application context, so the shared helper keeps no activity alive.
	 */
	public static synchronized DatabaseHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DatabaseHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS RecentFile (_id INTEGER, _data TEXT, _size INTEGER, date_modified INTEGER, _mime TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
