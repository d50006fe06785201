package com.kk.kkfilemanager.FileOperationHub.delete;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;
import com.kk.kkfilemanager.util.PrefUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Transfers and removes entries through DocumentFile for paths under rootPath, and through
 * java.io.File for other paths.
 */
public class FileDeleter {

    private String rootPath ;
    private static String mediaDeletedAction = "android.intent.action.MEDIA_FILE_DELETED_BROADCAST" ;

    public FileDeleter (String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Applies deleteEntry to each path in list order, with the same target and move flag.
     */
    public void deleteFiles(Context context, List<String> selectedFiles,
                            String targetPath, boolean isMove) {
        for (String file : selectedFiles)
            deleteEntry(context, file, targetPath, isMove);
    }

    /**
     * Transfer a file to external storage.
     * @param context Context
     * @param sourcePath Source file path
     * @param targetPath Target file path
     * @param deleteSource Indicates copy or move
     */
    public void deleteEntry(Context context, String sourcePath,
                            String targetPath, boolean deleteSource) {
        // A path that is neither a file nor a directory, such as one that does not exist, matches
        // neither branch and is left untouched.
        File sourceFile = new File(sourcePath);
        if (sourceFile.isFile()) {
            // If by transfer a file
            boolean completed = DocumentHelper.copyToDocument(context, sourcePath,
                    findDocument(context, targetPath));
            // The rescan and the source removal happen only when the copy reports success.
            if (completed) {
                // Rescan
                String newFile = FileAssistantUtil.joinPath(targetPath, sourceFile.getName());
                if (context != null && newFile != null) {
                    MediaScanner.scanFile(context, newFile);
                }

                if (deleteSource) {
                    // contains is a substring test, not a prefix test.
                    if (sourcePath.contains(rootPath))
                        DocumentHelper.deleteDocument(context, findDocument(context, sourcePath));
                    else
                        sourceFile.delete();

                    /*delete media database*/
                    //If as image
                    ArrayList<String> imageType = new ArrayList<>();
                    imageType.add("image/jpeg");
                    imageType.add("image/gif");
                    imageType.add("image/png");
                    imageType.add("image/bmp");
                    // Only these four image types have their MediaStore row removed. The row is
                    // matched by DATA equal to sourcePath.
                    if (imageType.contains(MimeTypes
                            .getMimeType(FileAssistantUtil.getFileExtension(sourcePath)))) {
                        context.getContentResolver().delete(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Images.Media.DATA + "=?", new String[] { sourcePath });
                        context.sendBroadcast(new Intent(mediaDeletedAction));
                    }

                }
            }
        } else if (sourceFile.isDirectory()) {
            // If by transfer a folder , create a new folder in the target path and
            // increase the destination file path recursively.
            createDirectory(context, targetPath, sourceFile.getName());
            // Children are transferred into the newly created folder, one level below targetPath.
            String folderPath = FileAssistantUtil.joinPath(targetPath, sourceFile.getName());
            File[] children = sourceFile.listFiles();
            if (children == null)
                return;
            for (File child : children)
                deleteEntry(context, child.getPath(), folderPath, deleteSource);

            // The source folder is removed only after every child has been moved out of it.
            String[] remaining = sourceFile.list();
            if (deleteSource && remaining != null && remaining.length == 0) {
                if (sourcePath.contains(rootPath))
                    DocumentHelper.deleteDocument(context, findDocument(context, sourcePath));
                else
                    sourceFile.delete();

            }
        }
    }

    /**
     * Removing files.
     * @param context Context
     * @param targetPath File path
     */
    public void deleteDocument(Context context, String targetPath) {
        // Always goes through the document tree, whatever rootPath is. An unresolved path yields a
        // null document, which deleteDocument ignores.
        DocumentHelper.deleteDocument(context, findDocument(context, targetPath));
    }

    public void deleteAll(Context context, ArrayList<String> targetPath) {
        for (int x = 0; x < targetPath.size(); x++) {
            deleteDocument(context, targetPath.get(x));
        }
    }

    /**
     * Create a new folder in the specified location.
     * @param context Context
     * @param parentPath The location specified
     * @param name The name of the folder
     */
    public void createDirectory(Context context, String parentPath, String name) {
        DocumentHelper.createDirectory(context, findDocument(context, parentPath), name);
    }

    /**
     * Rename the document.
     * @param context Context
     * @param documentPath Document path
     * @param targetName Rename the name
     */
    public void renameItem(Context context, String documentPath, String targetName) {
        DocumentHelper.renameDocument(context, findDocument(context, documentPath),
                documentPath, targetName);
    }

    /**
     * Get the instance of the document.
     * @param context Context
     * @param path Document path
     * @return Single instance of the document
     */
    private DocumentFile findDocument(Context context, String path) {
        // Every path is resolved against the tree URI saved in preferences under
        // "ExternalStorageURI".
        return DocumentHelper.findDocument(context, path,
                PrefUtils.getStringOrEmpty(context, "ExternalStorageURI"));
    }



}
