package com.kk.kkfilemanager.clear;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.kk.kkfilemanager.R;

/**
 * Read-only table of known per-app cache paths at content://clean.function/cache_path, with the
 * columns of CacheContract. The rows come from the string array clear_cache_paths, one
 * "cn_name|en_name|pkg|filepath" entry each; filepath is relative to external storage and starts
 * with "/".
 */
public class CachePathProvider extends ContentProvider {

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI("clean.function", "cache_path", 1);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (MATCHER.match(uri) != 1) {
            return null;
        }
        String[] columns = CacheContract.CacheColumns.projection;
        MatrixCursor all = new MatrixCursor(columns);
        String[] rows = getContext().getResources().getStringArray(R.array.clear_cache_paths);
        for (int i = 0; i < rows.length; i++) {
            String[] parts = rows[i].split("\\|");
            all.addRow(new Object[] {i + 1, parts[0], parts[1], parts[2], parts[3]});
        }
        if (projection == null) {
            return all;
        }
        // Copies only the asked-for columns, in the asked-for order.
        MatrixCursor result = new MatrixCursor(projection);
        while (all.moveToNext()) {
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                row[c] = all.getString(all.getColumnIndexOrThrow(projection[c]));
            }
            result.addRow(row);
        }
        all.close();
        return result;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == 1 ? "vnd.android.cursor.dir/vnd.clean.function.cache_path" : null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read-only");
    }
}
