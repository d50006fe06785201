/*
 * Builds Android intents for viewing one file or sharing several, picking a MIME type from the
 * file extension and a URI form that depends on the platform version. openFile and
 * createShareIntent both go through getMimeType. They then wrap each path as a FileProvider
 * content URI on API 24 and above, or a plain file URI below it; openFile instead asks getMediaUri
 * for a MediaStore URI when the type is PNG or JPEG. When the extension gives no usable type,
 * openFile first lets the user pick text, audio, video or image and opens the file with that
 * generic type. Launch failures end in a toast rather than a thrown exception.
 */
package com.kk.kkfilemanager;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.kk.kkfilemanager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;

public class FileIntents {
    /**打开文件
     * @param context context
     * @param path 文件路径
     */
    public static void openFile(final Context context, final String path) {
        String mimeType = getMimeType(path);
        Log.i(mimeType, path);
        // An empty or wildcard type means the extension told nothing, so the user picks a generic
        // type; the picked type is used only for this one launch.
        if (TextUtils.isEmpty(mimeType) || TextUtils.equals(mimeType, "*/*")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.myDialog);
            builder.setTitle(R.string.dialog_select_type);
            String[] types = new String[]{
                    context.getString(R.string.dialog_type_text),
                    context.getString(R.string.dialog_type_audio),
                    context.getString(R.string.dialog_type_video),
                    context.getString(R.string.dialog_type_image),
            };
            builder.setItems(types, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String type = "*/*";
                    switch (which) {
                        case 0:
                            type = "text/plain";
                            break;
                        case 1:
                            type = "audio/*";
                            break;
                        case 2:
                            type = "video/*";
                            break;
                        case 3:
                            type = "image/*";
                            break;
                        default:
                            break;
                    }
                    try {
                        Intent intent = new Intent();
                        // NEW_TASK lets startActivity work from a context that is not an Activity,
                        // and the read grant lets the receiving app open the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setAction(Intent.ACTION_VIEW);
                        if (Build.VERSION.SDK_INT >= 24) {
                            if (type.equals("image/png") || type.equals("image/jpeg")) {
                                Uri uri = getMediaUri(new File(path));
                                intent.setDataAndType(uri, type);
                            } else {
                                Uri uri = FileProvider.getUriForFile(context,
                                        "com.file.manager.cleaner.fileprovider", new File(path));
                                intent.setDataAndType(uri, type);
                            }
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(path)), type);
                        }
                        context.startActivity(intent);
                    } catch (Exception e) {
                        // No app able to handle the type, or a path the FileProvider cannot map,
                        // lands here and shows a toast instead of crashing.
                        e.printStackTrace();
                        Toast.makeText(context, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Looks up the platform title divider by its resource name at run time and hides it
            // only when present; this and the list divider change run after show(), once the
            // dialog's views exist.
            View dividerView = dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null));
            if (dividerView != null) {
                dividerView.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
            dialog.getListView().setDividerHeight(0);
        } else {
            try {
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setAction(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= 24) {
                    // PNG and JPEG files are opened through their MediaStore content URI, which
                    // getMediaUri looks up or inserts; every other type goes through the
                    // FileProvider authority.
                    if (mimeType.equals("image/png") || mimeType.equals("image/jpeg")) {
                        Uri uri = getMediaUri(new File(path));
                        intent.setDataAndType(uri, mimeType);
                    } else {
                        Uri uri = FileProvider.getUriForFile(context,
                                "com.file.manager.cleaner.fileprovider", new File(path));
                        intent.setDataAndType(uri, mimeType);
                    }
                } else {
                    intent.setDataAndType(Uri.fromFile(new File(path)), mimeType);
                }
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, R.string.no_app_open_file, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public static Intent createShareIntent(ArrayList<FileItem> items) {
        ArrayList<Uri> shareFiles = new ArrayList<>();
        String mimeType = "*/*";
        for (FileItem item :
                items) {
            if (item != null && !item.isDirectory) {
                File file = new File(item.path);
                // Reassigned for each file, so after the loop it holds the last file's type; it is
                // read only when exactly one file was kept. The type comes from the item's name,
                // the URI from its path.
                mimeType = getMimeType(item.name);
                Uri uri;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(KKFileManagerApplication.getInstance(),
                            "com.file.manager.cleaner.fileprovider", file);
                } else {
                    uri = Uri.fromFile(file);
                }
                shareFiles.add(uri);
            }
        }
        final int size = shareFiles.size();
        if (size == 0) {
            return null;
        }
        final boolean multiple = size > 1;
        String action;
        if (multiple) {
            action = Intent.ACTION_SEND_MULTIPLE;
        } else {
            action = Intent.ACTION_SEND;
        }
        Intent intent = new Intent(action);
        if (multiple) {
            intent.setType("*/*");
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, shareFiles);
        } else {
            intent.setType(mimeType);
            intent.putExtra(Intent.EXTRA_STREAM, shareFiles.get(0));
        }
        return intent;
    }

    private static String getMimeType(String path) {
        int dot = path.lastIndexOf('.');
        if (dot == -1) {
            // No extension.
            return "*/*";
        }
        String extension = path.substring(dot + 1, path.length()).toLowerCase();
        String mime = MimeTypes.getMimeType(extension);
        if (extension.equals("mtz")) {
            // MIUI theme package.
            mime = "application/miui-mtz";
        }
        if (mime != null) {
            return mime;
        }
        // No idea about the MIME type.
        return "*/*";
    }

    public static Uri getMediaUri(File file) {
        String path = file.getAbsolutePath();
        Cursor cursor = KKFileManagerApplication.getInstance()
                .getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Images.Media._ID},
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            Uri baseUri = Uri.parse("content://media/external/images/media");
            // Only the id is needed, so the cursor is closed on every branch before returning.
            cursor.close();
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, path);
                return KKFileManagerApplication.getInstance().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }
}
