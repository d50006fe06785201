/*
 * Exposes the storage table of StorageDbHelper as a content provider under one authority. Only
 * Dropbox Uris reach the table. Insert adds a row and returns the Uri with its rowid appended.
 * Delete and update address one row by rowid, while query filters on the service column; each
 * narrows further with any selection the caller passes. Delete, update and a successful insert
 * notify observers of the Uri, and GoogleDrive and OneDrive queries return null instead of
 * throwing.
 */
package com.kk.kkfilemanager.Category.cloudstorage.Provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

//编写我们自己的ContentProvider提供者
public class StorageListProvider extends ContentProvider {
    /**
     * Assigned in onCreate, so every other method relies on onCreate having run first.
     */
    private StorageDbHelper dbHelper;
    /**
     * Only the authority/path pairs registered below resolve ("Dropbox/#" carries the row id or
     * service number that the Dropbox branches parse); any other Uri matches NO_MATCH (-1) and
     * reaches the default branch, which throws.
     */
    private static UriMatcher uriMatcher = new UriMatcher(
            UriMatcher.NO_MATCH);

    static {
        // The bare "Dropbox" path and "Dropbox/#" share code 1, so each branch 1 below cannot tell
        // a Uri with a trailing number from one without.
        uriMatcher.addURI("com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider", "Dropbox", 1);
        uriMatcher.addURI("com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider", "Dropbox/#", 1);
        uriMatcher.addURI("com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider", "GoogleDrive", 2);
        uriMatcher.addURI("com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider", "OneDrive", 3);

    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                // The caller's selection is ANDed after the id clause, e.g. "rowid=10 and
                // username=?". The storage table has no _id column, so its rowid is the id.
                String sqlSelection = "rowid=" + ContentUris.parseId(uri);
                if (selection != null && !selection.equals("")) {
                    sqlSelection += " and " + selection;
                }
                // Returns the number of rows removed, which is 0 when the rowid does not exist or
                // the extra selection excludes it.
                int delete = db.delete("storage", sqlSelection, selectionArgs);
                // Observers of the Uri are notified even when no row was deleted.
                getContext().getContentResolver().notifyChange(uri, null);
                return delete;
            default:
                throw new IllegalArgumentException("未知Uri" + uri);
        }

    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {


        SQLiteDatabase db = dbHelper.getReadableDatabase();
        switch (uriMatcher.match(uri)) {

            case 1:
                // db.insert returns the new rowid, or -1 on failure. Rowids start at 1, so the
                // check below passes only for a real insert.
                long _id = db.insert("storage", "_id", values);
                if (_id > 0) {
                    // For example, rowid 7 inserted through .../Dropbox yields .../Dropbox/7,
                    // which is both notified and returned.
                    Uri _uri = ContentUris.withAppendedId(uri, _id);
                    // 把该记录的Uri通知出去。
                    getContext().getContentResolver().notifyChange(_uri, null);
                    return _uri;
                }
                break;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }

        // Reached only when the insert failed; no observer is notified.
        return null;
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call. Returning true reports that the
        // provider loaded.
        dbHelper = new StorageDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        switch (uriMatcher.match(uri)) {
            case 1:
                // Unlike delete and update, the trailing number is compared with the service
                // column, not the rowid. For example, .../Dropbox/2 with selection "username=?"
                // becomes "service=2 and username=?", with selectionArgs bound to the ?.
                String sqlSelection1 = "service=" + ContentUris.parseId(uri);
                if (selection != null && !"".equals(selection)) {
                    sqlSelection1 = sqlSelection1 + " and " + selection;
                }
                // The open cursor goes to the caller, who must close it.
                Cursor cursor1 = db.query("storage", projection, sqlSelection1, selectionArgs, null, null, sortOrder);

                return cursor1;
            case 2:
                // GoogleDrive and OneDrive are recognised Uris but have no rows here, so their
                // queries return null.
                return null;
            case 3:
                return null;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case 1:
                String sqlSelection = "rowid=" + ContentUris.parseId(uri);
                // "rowid=10"
                if (selection != null && !selection.equals("")) {
                    // "rowid=10 and name=..."
                    sqlSelection = sqlSelection + " and " + selection;
                }
                // Counts the rows changed; the rowid clause limits this to at most one.
                int update = db.update("storage", values, sqlSelection, selectionArgs);
                // Observers are notified whether or not a row changed.
                getContext().getContentResolver().notifyChange(uri, null);
                return update;
            default:
                throw new IllegalArgumentException("未知Uri:" + uri);
        }

    }

}
