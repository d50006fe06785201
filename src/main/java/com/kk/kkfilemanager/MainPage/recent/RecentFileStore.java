/*
 * Maintains a SQLite table "RecentFile" of recently modified files. rebuildRecentFiles empties it
 * and refills it from source cursors, keeping rows from the last 15 days whose file
 * FileAssistantUtil.getFileItem resolves. The query methods return rows newer than a given number
 * of days, newest first. groupRecentFiles turns such a cursor into lists of consecutive files that
 * share a formatted date and parent directory. deleteRecentFile and updateRecentFile keep stored
 * paths in step after a delete or rename.
 */
package com.kk.kkfilemanager.MainPage.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.Util;
import com.kk.kkfilemanager.util.MimeTypes;
import com.kk.kkfilemanager.FileItem;

import java.util.ArrayList;
import java.util.List;

public class RecentFileStore {
	private DatabaseHelper dbHelper;
	private Context context;

	public RecentFileStore(Context context) {
		dbHelper = DatabaseHelper.getInstance(context);
		this.context=context;
	}

	public Cursor queryRecentNonTextFiles(int numOfDays) {
		SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
		String whereClause = "date_modified"
				+ " > ? AND "
				+ "_mime"
				+ " <> ? ";
		// Times are in seconds, so numOfDays = 7 gives a cutoff of now/1000 − 604800.
		long cutoffSecs = System.currentTimeMillis() / 1000 - numOfDays * 24 * 3600;
		// The second argument filters out rows whose _mime equals the MIME type for "txt".
		String[] whereArgs = new String[] { String.valueOf(cutoffSecs) + " " , com.kk.kkfilemanager.util.MimeTypes.getMimeType("txt") };
		return mDatabase.query("RecentFile", null, whereClause, whereArgs,
				null, null, "date_modified" + " desc");
	}

	public Cursor queryRecentFiles(int numOfDays){
		SQLiteDatabase mDatabase = dbHelper.getWritableDatabase();
		String whereClause = "date_modified"
				+ " > ? ";
		long cutoffSecs = System.currentTimeMillis() / 1000 - numOfDays * 24 * 3600;
		String[] whereArgs = new String[] { String.valueOf(cutoffSecs) + " "};
		return mDatabase.query("RecentFile", null, whereClause, whereArgs,
				null, null, "date_modified" + " desc");
	}

	/**
	 * Each cursor must expose columns in the order id, path, size, date_modified in seconds, MIME
	 * type, since they are read by index.
	 */
	public void rebuildRecentFiles(Cursor[] mCursors) {
		try {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			long now = System.currentTimeMillis();
			// Fifteen days is 1,296,000 seconds, so rows older than now/1000 − 1296000 are
			// dropped.
			long maxAgeModified = now / 1000 - 15 * 24 * 3600;
			ContentValues cv = new ContentValues();
			// clear old recent files
			db.delete("RecentFile", null, null);
			MergeCursor mergeCursor = new MergeCursor(mCursors);
			while (mergeCursor.moveToNext()) {
				long updateDate = mergeCursor.getLong(3);
				if (updateDate > maxAgeModified) {
					long id = mergeCursor.getLong(0);
					String path = mergeCursor.getString(1);
					long size = mergeCursor.getLong(2);
					String mime = mergeCursor.getString(4);
					// With no MIME type from the source, one is derived from the path's extension.
					if (mime == null) {
						String extension = FileAssistantUtil.getFileExtension(path);
						mime = MimeTypes.getMimeType(extension);
					}
					// Only paths for which FileAssistantUtil.getFileItem returns a value are stored.
					if (FileAssistantUtil.getFileItem(path) != null) {
						cv.put("_id", id);
						cv.put("_data", path);
						cv.put("_size", size);
						cv.put("date_modified", updateDate);
						cv.put("_mime", mime);
						db.insert("RecentFile", null, cv);
						// The single ContentValues is reused across rows, so it is cleared after
						// each insert.
						cv.clear();
					}
				}
			}

			// The input cursors are closed here, so callers must not use them after this call.
			for (Cursor tmp_cursor : mCursors) {
				if (tmp_cursor != null)
					tmp_cursor.close();
			}
			mergeCursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null path deletes nothing, but the database is still closed.
	 */
	public void deleteRecentFile(String mFilePath){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		if(mFilePath != null){
			db.delete("RecentFile", "_data"+" = ?", new String[]{mFilePath});
		}
		db.close();
	}

	public void updateRecentFile(String oldPath, String newPath) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("_data", newPath);
		// Only rows whose _data matches oldPath exactly are renamed.
		db.update("RecentFile", cv, "_data" + " = ?", new String[] { oldPath });
		db.close();
	}

    /**
     * Groups consecutive rows, so the cursor should be date-ordered as the query methods return
     * it; for example rows A(/x, today), B(/x, today), C(/y, today) give [A, B] and [C]. Reading
     * starts at the cursor's current position, the cursor is left open, and any exception returns
     * null.
     */
    public ArrayList<List<FileItem>> groupRecentFiles(Cursor cursor) {
        try {
            ArrayList<List<FileItem>> groupFilesList = new ArrayList<List<FileItem>>();
            ArrayList<FileItem> currentGroup = new ArrayList<FileItem>();
            String groupDate = "";
            String groupDir = "";
            while (cursor.moveToNext()) {
                FileItem info = FileAssistantUtil.getFileItem(cursor.getString(1));
                // Rows whose file no longer exists are skipped.
                if (info == null) {
                    continue;
                }
                info.id = cursor.getLong(0);

                String date = Util.formatDate(context, cursor.getLong(3));
                String dir = FileAssistantUtil.getParentDirectory(info.path);
                // start a new group when the date or the directory changes
                if ((currentGroup.size() != 0)
                        && (!(date.equals(groupDate)) || !(dir
                        .equals(groupDir)))) {
                    // A copy is stored because currentGroup is cleared and refilled for the next
                    // group.
                    ArrayList<FileItem> tmp = new ArrayList<FileItem>();
                    tmp.addAll(currentGroup);
                    groupFilesList.add(tmp);
                    currentGroup.clear();
                }
                currentGroup.add(info);
                groupDate = date;
                groupDir = dir;
                Log.i("xyz  xyz", info.name);
            }
            // The final group is added directly since it is not reused afterwards.
            if (currentGroup.size() > 0) {
                groupFilesList.add(currentGroup);
            }
            return groupFilesList;
        }catch (Exception e){
            return null;
        }
    }
}
