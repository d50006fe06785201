package host;

// Stands in for Android's MediaStore provider (authority "media"), which Robolectric lacks. The
// tests register it; the app never ships it. It answers from the files really present on the
// emulated shared storage, so what a screen lists is what a test has written there.

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * MediaStore's external Files, Images, Audio and Video tables (content://media/external/file,
 * .../images/media, .../audio/media, .../video/media, each also with a row id). Every call walks
 * the shared storage into a fresh in-memory SQLite table files(_id, _data, _display_name, title,
 * _size, date_added, date_modified (seconds), mime_type, media_type) and runs the caller's
 * projection, selection, arguments and sort order on it. Rows inserted (also for paths with no file
 * yet, or off the shared storage) stay until deleted; deleting a row deletes its file, as MediaStore does. Ids stay fixed per path.
 */
public class MediaStoreProvider extends ContentProvider {

    private static final String[] MIME_TYPES = {
            "jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png", "gif", "image/gif",
            "bmp", "image/bmp", "webp", "image/webp",
            "mp3", "audio/mpeg", "wav", "audio/x-wav", "ogg", "audio/ogg", "m4a", "audio/mp4",
            "aac", "audio/aac", "flac", "audio/flac", "amr", "audio/amr", "mid", "audio/midi",
            "mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska", "webm", "video/webm",
            "avi", "video/avi", "mov", "video/quicktime", "wmv", "video/x-ms-wmv",
            "txt", "text/plain", "pdf", "application/pdf", "doc", "application/msword",
            "xls", "application/vnd.ms-excel", "ppt", "application/vnd.ms-powerpoint",
            "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "html", "text/html", "zip", "application/zip", "rar", "application/x-rar-compressed",
            "7z", "application/x-7z-compressed", "apk", "application/vnd.android.package-archive" };

    /** Row id of each path ever seen, so that a Uri handed out keeps naming the same file. */
    private final Map<String, Long> ids = new HashMap<>();
    /** Rows inserted by callers, by path, kept even while no file exists there. */
    private final Map<String, ContentValues> inserted = new LinkedHashMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteDatabase db = snapshot();
        try (Cursor c = db.query("files", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder)) {
            MatrixCursor result = new MatrixCursor(c.getColumnNames(), c.getCount());
            while (c.moveToNext()) {
                Object[] row = new Object[c.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    switch (c.getType(i)) {
                    case Cursor.FIELD_TYPE_INTEGER: row[i] = c.getLong(i); break;
                    case Cursor.FIELD_TYPE_FLOAT: row[i] = c.getDouble(i); break;
                    case Cursor.FIELD_TYPE_NULL: row[i] = null; break;
                    default: row[i] = c.getString(i);
                    }
                }
                result.addRow(row);
            }
            return result;
        } finally {
            db.close();
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        where(uri, null);
        String path = values == null ? null : values.getAsString("_data");
        if (path == null) {
            return null;
        }
        inserted.put(path, new ContentValues(values));
        return ContentUris.withAppendedId(uri, idOf(path));
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = snapshot();
        int count = 0;
        try (Cursor c = db.query("files", new String[] { "_data" }, where(uri, selection), args(uri, selectionArgs),
                null, null, null)) {
            while (c.moveToNext()) {
                String path = c.getString(0);
                inserted.remove(path);
                new File(path).delete();
                count++;
            }
        } finally {
            db.close();
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update is not used by the app");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /** Opens the file of a row Uri; writing creates the file and its folders, as MediaStore does. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = null;
        try (Cursor c = query(uri, new String[] { "_data" }, null, null, null)) {
            if (c.moveToFirst()) {
                path = c.getString(0);
            }
        }
        if (path == null) {
            throw new FileNotFoundException("No media row for " + uri);
        }
        File file = new File(path);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    /** The WHERE clause for uri's table (and row id) joined with the caller's selection. */
    private static String where(Uri uri, String selection) {
        List<String> segments = uri.getPathSegments();
        int n = segments.size();
        boolean id = isId(segments);
        String table = String.join("/", segments.subList(1, id ? n - 1 : n));
        String clause;
        if (n < 2 || !segments.get(0).startsWith("external")) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        } else if (table.equals("file")) {
            clause = "1";
        } else if (table.equals("images/media")) {
            clause = "media_type=1";
        } else if (table.equals("audio/media")) {
            clause = "media_type=2";
        } else if (table.equals("video/media")) {
            clause = "media_type=3";
        } else {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        if (id) {
            clause += " AND _id=?";
        }
        return selection == null || selection.isEmpty() ? clause : clause + " AND (" + selection + ")";
    }

    /** The row id of a row Uri, bound ahead of the caller's arguments. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (!isId(uri.getPathSegments())) {
            return selectionArgs;
        }
        List<String> args = new ArrayList<>();
        args.add(uri.getLastPathSegment());
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    private static boolean isId(List<String> segments) {
        return !segments.isEmpty() && segments.get(segments.size() - 1).matches("\\d+");
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = nextId++;
            ids.put(path, id);
        }
        return id;
    }

    /** A new in-memory table of every file on the shared storage plus the inserted rows. */
    private SQLiteDatabase snapshot() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT UNIQUE, _display_name TEXT,"
                + " title TEXT, _size INTEGER, date_added INTEGER, date_modified INTEGER, mime_type TEXT,"
                + " media_type INTEGER)");
        addTree(db, Environment.getExternalStorageDirectory());
        for (Map.Entry<String, ContentValues> row : inserted.entrySet()) {
            File file = new File(row.getKey());
            Long size = row.getValue().getAsLong("_size");
            if (file.isFile()) {
                addRow(db, file, file.length(), file.lastModified() / 1000);
            } else {
                addRow(db, file, size == null ? 0 : size, 0);
            }
        }
        return db;
    }

    private void addTree(SQLiteDatabase db, File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addTree(db, child);
            } else {
                addRow(db, child, child.length(), child.lastModified() / 1000);
            }
        }
    }

    private void addRow(SQLiteDatabase db, File file, long size, long modifiedSecs) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        String mime = null;
        if (dot >= 0) {
            String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
            for (int i = 0; i < MIME_TYPES.length; i += 2) {
                if (MIME_TYPES[i].equals(ext)) mime = MIME_TYPES[i + 1];
            }
        }
        int mediaType = mime == null ? 0 : mime.startsWith("image/") ? 1 : mime.startsWith("audio/") ? 2
                : mime.startsWith("video/") ? 3 : 0;
        if (file.getPath().contains("/.")) {
            // as on a phone, nothing hidden (or inside a hidden folder) counts as media
            mediaType = 0;
        }
        ContentValues row = new ContentValues();
        row.put("_id", idOf(file.getPath()));
        row.put("_data", file.getPath());
        row.put("_display_name", name);
        row.put("title", dot > 0 ? name.substring(0, dot) : name);
        row.put("_size", size);
        row.put("date_added", modifiedSecs);
        row.put("date_modified", modifiedSecs);
        row.put("mime_type", mime);
        row.put("media_type", mediaType);
        db.insertWithOnConflict("files", null, row, SQLiteDatabase.CONFLICT_IGNORE);
    }
}
