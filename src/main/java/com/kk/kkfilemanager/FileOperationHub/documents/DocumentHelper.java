/*
 * Performs file operations on removable storage through the Storage Access Framework.
 * requestAuthorization opens the tree picker with request code 42, and onAuthorizationResult
 * persists that grant and saves its URI under "ExternalStorageURI". findDocument uses the saved
 * tree URI as a root and resolves a filesystem path to a DocumentFile. Copy, delete,
 * create-directory and rename then act on that DocumentFile through the content resolver. Failures
 * are printed or logged, and some are shown as toasts. A single static progress dialog is shown
 * and dismissed by a pair of helpers.
 */
package com.kk.kkfilemanager.FileOperationHub.documents;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.support.v4.provider.DocumentFile;
import android.util.Log;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;
import com.kk.kkfilemanager.util.PrefUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class DocumentHelper {


    /**
     * Gets the API version of the current system.
     * @return Current sdk version
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }



    /**
     * Copy the file to the document.
     * @param context Context
     * @param sourcePath Source file
     * @param document Document
     */
    public static boolean copyToDocument(final Context context, String sourcePath,
                                          DocumentFile document) {
        // Both streams start as null so the finally block can close whichever ones were actually
        // opened.
        FileInputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            File sourceFile = new File(sourcePath);
            inputStream = new FileInputStream(sourceFile);
            // The new file gets the source's name and a MIME type taken from its extension. A null
            // target document throws here, and the catch turns that into false.
            DocumentFile newFile = document.createFile(
                    MimeTypes.getMimeType(FileAssistantUtil.getFileExtension(sourceFile.getName())),
                    sourceFile.getName());
            // A null new file or null stream skips the copy, and the result is then false.
            if (newFile != null)
                outputStream = context.getContentResolver().openOutputStream(newFile.getUri());

            if (outputStream != null) {
                // Bytes are copied in 4096-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[4096];
                int count;
                while ((count = inputStream.read(buffer)) != -1)
                    outputStream.write(buffer, 0, count);
            }
            // True means the output stream was opened and every chunk was written. A document that
            // was created but could not be opened still yields false.
            return outputStream != null;
        } catch (Exception error) {
            error.printStackTrace();
            // Only an Activity can post the toast to its UI thread. With a service or application
            // context, the failure is only printed.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    }
                });
            }
            return false;
        } finally {
            // Closing a stream that was never opened throws NullPointerException, which is
            // swallowed, so each close is attempted independently.
            try { inputStream.close(); } catch (NullPointerException | IOException ignored) {}
            try { outputStream.close(); } catch (NullPointerException | IOException ignored) {}
            try { ((FileChannel)null).close(); } catch(NullPointerException | IOException ignored) {}
            try { ((FileChannel)null).close(); } catch(NullPointerException | IOException ignored) {}
        }
    }

    /**
     * Remove file [API 19 +].
     * @param context Context
     * @param document Document file
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void deleteDocument(Context context, DocumentFile document) {
        // A null document, for example a path that findDocument could not resolve, makes the
        // delete a no-op.
        if (document == null) return;
        Uri documentUri = document.getUri();
        if (documentUri != null) {
            try {
                // A missing document surfaces as FileNotFoundException, which is printed. The
                // caller gets no result either way.
                DocumentsContract.deleteDocument(context.getContentResolver(), documentUri);
            } catch (FileNotFoundException error) {
                error.printStackTrace();
            }
        }
    }



    @SuppressLint("NewApi")
    public static void createDirectory(final Context context, DocumentFile targetDocument, final String directoryName) {
        ContentResolver contentResolver = context.getContentResolver();
        if (targetDocument == null) return;
        try {
            // Creates a child of targetDocument with the directory MIME type. The provider's
            // returned URI is the only success signal.
            Uri createdUri = DocumentsContract.createDocument(contentResolver,
                    targetDocument.getUri(), DocumentsContract.Document.MIME_TYPE_DIR, directoryName);
            if (createdUri != null) {
                Log.i("FileOperationUtil", String.format(
                        "Create directory : %s, Document Uri : %s, Create directory Uri : %s",
                        directoryName, targetDocument, createdUri));
                // The success and failure toasts appear only for an Activity context. Otherwise
                // the outcome is visible only in the log.
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context, String.format("Create a directory [%s]", directoryName), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } else {
                Log.w("FileOperationUtil", String.format(
                        "Failed to create a directory : %s, Uri %s", directoryName, targetDocument));
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(
                                    context, String.format("Failed to created a directory [%s]",
                                            directoryName), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (FileNotFoundException error) {
            error.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static void renameDocument(Context context, DocumentFile targetDocument,
                                      final String oldName, final String newName) {
        ContentResolver contentResolver = context.getContentResolver();
        if (targetDocument == null) return;
        try {
            // The provider returns the renamed document's URI, or null when it did not rename it.
            Uri documentUri = DocumentsContract.renameDocument(contentResolver,
                    targetDocument.getUri(), newName);
            if (documentUri != null) {
                Log.i("FileOperationUtil", String.format("Document Uri : %s, Renamed Uri : %s",
                        targetDocument.getUri().toString(), documentUri));

                if (context != null) {
                    // The scan path keeps the old path's folder and swaps in the new name: oldName
                    // "/storage/x/DCIM/a.jpg" with newName "b.jpg" scans "/storage/x/DCIM/b.jpg".
                    MediaScanner.scanFile(context, oldName.substring(0, oldName.lastIndexOf("/")) + "/" + newName);
                }

                try{
                    // This blocks the calling thread for 300 ms before the toast is shown.
                    Thread.sleep(300);
                }catch (InterruptedException ie){
                    ie.printStackTrace();
                }

                // Unlike in copy and create, Toast.makeText is called directly here, so this
                // method must run on a thread that has a Looper.
                Toast.makeText(context, String.format("Renamed [%s]", newName), Toast.LENGTH_SHORT).show();

            } else {
                Log.w("FileOperationUtil", String.format("Failed to rename an item : %s",
                        targetDocument.getUri().toString()));
                Toast.makeText(context, "Failed to rename", Toast.LENGTH_SHORT).show();
            }
        } catch (FileNotFoundException error) {
            error.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasFullUriPermission(Context context) {
        // Read and write are checked separately across all persisted grants, so they may come from
        // different URIs. An empty list gives 0 and returns false.
        int numberOfSucceededPermissions = 0;
        List<UriPermission> persistedPermissions = context.getContentResolver().getPersistedUriPermissions();
        if (hasReadPermission(persistedPermissions)) numberOfSucceededPermissions++;
        if (hasWritePermission(persistedPermissions)) numberOfSucceededPermissions++;
        return numberOfSucceededPermissions == 2;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean hasReadPermission(List<UriPermission> permissions) {
        for (UriPermission permission : permissions) {
            if (permission.isReadPermission())
                return true;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static boolean hasWritePermission(List<UriPermission> permissions) {
        for (UriPermission permission : permissions) {
            if (permission.isWritePermission())
                return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static void requestAuthorization(final Context context) {
        // The positive button casts the context to Activity, so callers must pass an Activity.
        AlertDialog dialog = new AlertDialog.Builder(context).
                setView(R.layout.sdcard_request_authorize).
                setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        try {
                            // Request code 42 is the value that onAuthorizationResult checks for.
                            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                            ((Activity) context).startActivityForResult(intent, 42);
                        } catch (ActivityNotFoundException error) {
                            error.printStackTrace();
                            Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
                        }
                    }
                }).
                setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Toast.makeText(context, R.string.authorized_failed, Toast.LENGTH_SHORT).show();
                    }
                }).create();
        // The back key dismisses the dialog, but a touch outside it does not.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The dialog's buttons exist only once it has been shown, so the recoloring must come
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(context.getResources().
                getColor(android.R.color.holo_green_light));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(context.getResources().
                getColor(android.R.color.darker_gray));
    }


    /**
     * Keeps the tree grant that requestAuthorization asked for (request 42) in an activity's
     * onActivityResult: persists it, stores its URI under "ExternalStorageURI" and says so.
     * Other requests and a cancelled pick are ignored.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void onAuthorizationResult(Activity activity, int requestCode, Intent data) {
        if (requestCode != 42 || data == null || data.getData() == null) {
            return;
        }
        // Persisting the grant keeps read and write access to the tree across restarts.
        activity.getContentResolver().takePersistableUriPermission(data.getData(),
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // FileDeleter.findDocument reads this key for every path lookup, so every later document
        // operation depends on this stored URI.
        PrefUtils.putString(activity, "ExternalStorageURI", data.getDataString());
        new AlertDialog.Builder(activity).setMessage(R.string.authorized_success)
                .setPositiveButton(R.string.ok, null).create().show();
    }

    /**
     * According to the specified path to search for files (use the DocumentFile).
     * @param context Context
     * @param path File location
     * @param treeUri Parent Uri
     * @return Single document example
     */
    public static DocumentFile findDocument(Context context, String path, String treeUri) {
        DocumentFile document = null;
        try {
            // Any failure in parsing the URI or in the lookup ends in the catch and returns null.
            document = DocumentFile.fromTreeUri(context, Uri.parse(treeUri));
            String[] folders = path.split("/");

            // The walk starts at index 3, skipping the leading empty segment and the first two
            // folders. "/storage/sdcard1/DCIM/a.jpg" splits into "", "storage", "sdcard1", "DCIM",
            // "a.jpg", so the walk goes DCIM, then a.jpg from the tree root.
            for (int i = 3; i < folders.length; i++) {
                // Once a segment is not found, document stays null for the remaining segments, and
                // null is returned.
                if (document != null)
                    document = document.findFile(folders[i]);
            }
            return document;
        } catch (Exception error) {
            // On any exception, no document is found and null is returned.
            error.printStackTrace();
            return null;
        }
    }

    // ProgressDialog
    private static ProgressDialog progressDialog;

    /**
     * This replaces the stored reference without dismissing any earlier dialog, so dismissProgress
     * only closes the latest one.
     */
    public static void showProgress(Context context, String text) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(text);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public static void dismissProgress() {
        // The null check and reset make repeated calls harmless.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
