package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;

import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents tab for archives (zip, rar, 7z) found through MediaStore, newest first. Archives
 * often have no MIME type in the media store, so they are found by file extension.
 */
public class ZipSelectorFragment extends DocumentSelectorFragment {
    private static final String[] EXTENSIONS = {"zip", "rar", "7z"};

    @Override
    protected List<FileItem> loadDocuments() {
        List<FileItem> archives = new ArrayList<FileItem>();
        StringBuilder selection = new StringBuilder();
        String[] args = new String[EXTENSIONS.length];
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (i > 0) selection.append(" OR ");
            selection.append(FileColumns.DATA).append(" LIKE ?");
            args[i] = "%." + EXTENSIONS[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] { FileColumns._ID, FileColumns.DATA, FileColumns.DATE_MODIFIED };
        Cursor cursor = context.getContentResolver().query(uri, projection, selection.toString(), args,
                FileColumns.DATE_MODIFIED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            FileItem entry = FileAssistantUtil.getFileItem(cursor.getString(1));
            if (entry != null && !entry.isDirectory) archives.add(entry);
        }
        if (cursor != null) cursor.close();
        return archives;
    }

    @Override
    protected TransferType transferType() {
        return TransferType.zip;
    }

    @Override
    protected String label() {
        return "zip";
    }
}
