package com.kk.kkfilemanager.FileList;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class AppDirDbHelper extends SQLiteOpenHelper {
    private static AppDirDbHelper instance = null;

    private final AtomicInteger openCount = new AtomicInteger();
    private SQLiteDatabase database = null;

    public AppDirDbHelper(Context context) {
        // Version 10. Because onUpgrade does nothing, raising this leaves the existing table and
        // its rows untouched.
        super(context, "app_dir.db", null, 10);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS app_folder_map (id INTEGER PRIMARY KEY AUTOINCREMENT, folder VARCHAR(200), package_name VARCHAR)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        //升级时不做处理，保留已有表数据

    }
    /**
     * Holds the application context so the shared helper never keeps an activity alive.
     */
    public static AppDirDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDirDbHelper(context.getApplicationContext());
        }
        return instance;
    }
    // Open database connection
    public SQLiteDatabase openDatabase() {
        // Only the call that moves the count to 1 opens the database; later calls return the
        // cached handle. If that first open fails, the count is rolled back so the next call tries again.
        if (this.openCount.incrementAndGet() == 1) {
            // Opening new database
            try {
                database = this.getWritableDatabase();
            } catch (SQLException e) {
                e.printStackTrace();
                this.openCount.decrementAndGet();
                Log.e("AppNameDbHelper", "打开数据库 app_dir.db异常！");
            }

        }
        return database;
    }
}
