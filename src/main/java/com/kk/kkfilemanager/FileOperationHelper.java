package com.kk.kkfilemanager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * The clipboard of one file list: copy or cut remember the items, paste or startMove put them
 * into a folder. Paste, move and delete run on a worker thread; the listener hears of every new
 * or removed path and of the end, on the main thread.
 */
public class FileOperationHelper {

    /**
     * Told on the main thread about each changed path and, last, that the operation is over.
     */
    public interface OperationListener {
        void onOperationFinished();

        void onMediaChanged(String path);
    }

    private final OperationListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The copied or cut items. A copy of the caller's list, which the caller clears afterwards. */
    private final ArrayList<FileItem> clipboard = new ArrayList<>();
    private boolean moveState;

    public FileOperationHelper(Context context, OperationListener listener) {
        this.listener = listener;
    }

    public void copy(ArrayList<FileItem> files) {
        setClipboard(files, false);
    }

    public void cut(ArrayList<FileItem> files) {
        setClipboard(files, true);
    }

    private synchronized void setClipboard(ArrayList<FileItem> files, boolean move) {
        clipboard.clear();
        if (files != null) {
            clipboard.addAll(files);
        }
        moveState = move;
    }

    public synchronized boolean isMoveState() {
        return moveState && !clipboard.isEmpty();
    }

    public synchronized boolean isCopyState() {
        return !moveState && !clipboard.isEmpty();
    }

    public synchronized void clearState() {
        clipboard.clear();
        moveState = false;
    }

    /**
     * Whether path is one of the copied or cut items.
     */
    public synchronized boolean contains(String path) {
        for (FileItem item : clipboard) {
            if (item.path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /**
     * False with nothing on the clipboard, or when destDir is a copied folder or lies inside
     * one. A move also refuses the folder the items already are in.
     */
    public synchronized boolean canPaste(String destDir) {
        if (destDir == null || clipboard.isEmpty()) {
            return false;
        }
        for (FileItem item : clipboard) {
            if (item.isDirectory && FileAssistantUtil.isPathUnder(item.path, destDir)) {
                return false;
            }
            if (moveState && destDir.equals(new File(item.path).getParent())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the clipboard into destDir in the background, taking a free name ("a 1.txt") where
     * one is taken. False when nothing was started.
     */
    public boolean paste(final String destDir) {
        if (moveState || !canPaste(destDir)) {
            return false;
        }
        final ArrayList<FileItem> items = takeClipboard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : items) {
                    notifyChanged(copyEntry(new File(item.path), destDir));
                }
                notifyFinished();
            }
        }).start();
        return true;
    }

    /**
     * Moves the cut items into destDir in the background: a rename where the storage allows it,
     * else a copy followed by deleting the source. A null destDir drops the pending move. False
     * when nothing was started.
     */
    public boolean startMove(final String destDir) {
        if (destDir == null) {
            clearState();
            return false;
        }
        if (!moveState || !canPaste(destDir)) {
            return false;
        }
        final ArrayList<FileItem> items = takeClipboard();
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : items) {
                    File source = new File(item.path);
                    File target = freeFile(destDir, source.getName(), source.isDirectory());
                    String newPath = null;
                    if (source.renameTo(target)) {
                        newPath = target.getPath();
                    } else {
                        newPath = copyEntry(source, destDir);
                        if (newPath != null) {
                            deleteEntry(source);
                        }
                    }
                    if (newPath != null) {
                        notifyChanged(item.path);
                        notifyChanged(newPath);
                    }
                }
                notifyFinished();
            }
        }).start();
        return true;
    }

    /**
     * Deletes the files and folders (with their contents) in the background.
     */
    public boolean delete(ArrayList<FileItem> files) {
        final ArrayList<FileItem> items = new ArrayList<>(files);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (FileItem item : items) {
                    deleteEntry(new File(item.path));
                    notifyChanged(item.path);
                }
                notifyFinished();
            }
        }).start();
        return true;
    }

    /**
     * Creates folder name in parent. False if it exists already or cannot be made.
     */
    public boolean createFolder(String parent, String name) {
        File folder = new File(FileAssistantUtil.joinPath(parent, name));
        if (folder.exists() || !folder.mkdir()) {
            return false;
        }
        listener.onMediaChanged(folder.getPath());
        return true;
    }

    /**
     * Renames the item within its folder. False if the new name is taken or the rename fails.
     */
    public boolean rename(FileItem item, String newName) {
        File source = new File(item.path);
        File target = new File(source.getParentFile(), newName);
        if (newName.contains(File.separator) || target.exists() || !source.renameTo(target)) {
            return false;
        }
        listener.onMediaChanged(target.getPath());
        return true;
    }

    /**
     * The document-tree route for an SD card: copies or moves the clipboard into destDir through
     * FileDeleter, whose root is sdRoot. Runs on the calling thread; the caller reports the end.
     */
    public void copyOrMove(Context context, String destDir, String sdRoot, boolean isMove) {
        ArrayList<String> paths = new ArrayList<>();
        for (FileItem item : takeClipboard()) {
            paths.add(item.path);
        }
        new FileDeleter(sdRoot).deleteFiles(context, paths, destDir, isMove);
    }

    private synchronized ArrayList<FileItem> takeClipboard() {
        ArrayList<FileItem> items = new ArrayList<>(clipboard);
        clearState();
        return items;
    }

    /**
     * Copies a file, or a folder with its contents, into destDir. Returns the new path, or null
     * when the copy failed.
     */
    private String copyEntry(File source, String destDir) {
        if (!source.isDirectory()) {
            return FileAssistantUtil.copyFile(source.getPath(), destDir);
        }
        File target = freeFile(destDir, source.getName(), true);
        if (!target.mkdirs()) {
            return null;
        }
        File[] children = source.listFiles();
        boolean ok = true;
        if (children != null) {
            for (File child : children) {
                if (copyEntry(child, target.getPath()) == null) {
                    ok = false;
                }
            }
        }
        return ok ? target.getPath() : null;
    }

    /**
     * destDir/name, or the first of "name 1", "name 2"... (before the extension of a file) that
     * does not exist yet.
     */
    private File freeFile(String destDir, String name, boolean isDirectory) {
        File target = new File(destDir, name);
        int dot = isDirectory ? -1 : name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int i = 1; target.exists(); i++) {
            target = new File(destDir, base + " " + i + ext);
        }
        return target;
    }

    private boolean deleteEntry(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteEntry(child);
            }
        }
        return file.delete();
    }

    private void notifyChanged(final String path) {
        if (path == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onMediaChanged(path);
            }
        });
    }

    private void notifyFinished() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onOperationFinished();
            }
        });
    }
}
