package com.kk.kkfilemanager.FileOperationHub.delete;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access for the SD card on KitKat (API 19), where an app may not write there through
 * java.io and has no document tree yet (FileDeleter is the 21+ route). What java.io refuses goes
 * through the MediaStore provider, which opens the file in the media process and creates its
 * missing folders.
 */
public class FileDeleteHelper {

    /**
     * Opens file directly when readable, or else through its MediaStore row. size is the length
     * recorded when a row has to be added. Returns null when neither way opens it.
     */
    public static InputStream openInputStream(Context context, File file, long size) throws IOException {
        if (file.canRead()) {
            return new FileInputStream(file);
        }
        Uri uri = findOrInsert(context, file.getPath(), size);
        return uri == null ? null : context.getContentResolver().openInputStream(uri);
    }

    /**
     * Creates or truncates path, directly when its folder is writable, or else through a MediaStore
     * row for it. Returns null when neither way opens it.
     */
    public static OutputStream openOutputStream(String path, Context context) {
        File parent = new File(path).getParentFile();
        try {
            if (parent != null && parent.canWrite()) {
                return new FileOutputStream(path);
            }
            Uri uri = findOrInsert(context, path, -1);
            return uri == null ? null : context.getContentResolver().openOutputStream(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    /**
     * Creates folder dir. When java.io may not, a placeholder file inside it is written through
     * MediaStore, which makes the folders on the way, and removed again with its row.
     * @throws IOException when the folder still does not exist afterwards
     */
    public static void mkdir(Context context, File dir) throws IOException {
        if (dir.isDirectory() || dir.mkdirs()) {
            return;
        }
        ContentResolver resolver = context.getContentResolver();
        Uri uri = findOrInsert(context, new File(dir, ".mkdir").getPath(), 0);
        if (uri != null) {
            OutputStream out = resolver.openOutputStream(uri);
            if (out != null) {
                out.close();
            }
            resolver.delete(uri, null, null);
        }
        if (!dir.isDirectory()) {
            throw new IOException("Cannot create " + dir);
        }
    }

    /**
     * The content Uri of path in MediaStore's files table, adding a row when it has none.
     * size is stored in a new row unless negative.
     */
    private static Uri findOrInsert(Context context, String path, long size) {
        ContentResolver resolver = context.getContentResolver();
        Uri files = MediaStore.Files.getContentUri("external");
        Cursor cursor = resolver.query(files, new String[] { MediaStore.MediaColumns._ID },
                MediaStore.MediaColumns.DATA + "=?", new String[] { path }, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return ContentUris.withAppendedId(files, cursor.getLong(0));
                }
            } finally {
                cursor.close();
            }
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, path);
        if (size >= 0) {
            values.put(MediaStore.MediaColumns.SIZE, size);
        }
        return resolver.insert(files, values);
    }
}
