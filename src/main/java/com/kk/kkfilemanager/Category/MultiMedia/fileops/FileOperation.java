/*
 * Deletes batches of files on a background AsyncTask and renames single files in place.
 * deleteFiles copies the batch into pendingFiles under that list's lock and starts a task that
 * holds the same lock while it deletes each file, sets hasRecentFile and deleteDone, and finally
 * empties pendingFiles. deleteFile removes the file from disk and, for JPEG, GIF, PNG or BMP
 * types, also deletes the matching MediaStore image row. renameFile runs on the caller's thread
 * and refuses to overwrite an existing target.
 */
package com.kk.kkfilemanager.Category.MultiMedia.fileops;

import android.content.ContentResolver;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;

import java.io.File;
import java.util.ArrayList;

public class FileOperation {
	/**
	 * Holds the items of the latest deleteFiles call; it is also the monitor that serializes
	 * background tasks with clear and replaceFiles.
	 */
	private ArrayList<FileItem> pendingFiles = new ArrayList();
	public boolean hasRecentFile;
	private Context context;
	public boolean deleteDone;

	public FileOperation(Context context) {
		this.context = context;
	}

	public void clear() {
		synchronized (pendingFiles) {
			Log.i("FileOperation", "clear");
			pendingFiles.clear();
		}
	}

	/**
	 * Runs the task on an AsyncTask worker while holding the pendingFiles monitor; clear() called
	 * from inside the task relocks the same monitor, which Java allows.
	 */
	private void runInBackground(final Runnable task) {
		new AsyncTask() {

			@Override
			protected Object doInBackground(Object... params) {

				synchronized (pendingFiles) {
					task.run();
				}

				return null;
			}

		}.execute();
	}

	public boolean renameFile(FileItem item, String newName) {
		if ((item == null) || (newName == null)) {
			Log.e("FileOperation", "Rename: null parameter");
			return false;
		}

		// The target is newName inside the parent directory of item.path, so a rename never moves
		// the file to another folder.
		File fromFile = new File(item.path);

		String directory = FileAssistantUtil.getParentDirectory(item.path);
		String toPath = FileAssistantUtil.joinPath(directory, newName);
		File toFile = new File(toPath);

		try {
			// Short-circuit: if the target already exists, renameTo is never attempted and the
			// result is false.
			return !toFile.exists() && fromFile.renameTo(toFile);
		} catch (SecurityException e) {
			Log.e("FileOperation", "Fail to rename file," + e.toString());
			return false;
		}
	}

	public boolean deleteFiles(ArrayList<FileItem> items) {
		replaceFiles(items);
		// Copies the list so the background task walks a snapshot that later changes to the
		// caller's list cannot affect.
		final ArrayList<FileItem> batch = new ArrayList<FileItem>(items);

		// deleteFiles returns true at once; the deletions finish later on the worker thread, and
		// deleteDone marks completion.
		runInBackground(new Runnable() {
			@Override
			public void run() {

				// Any item whose modifiedDate is later than 1296000 seconds below the current
				// millisecond time sets hasRecentFile. Neither flag is reset in this class.
				long modifiedDate = System.currentTimeMillis() - 1296000L * 1000L;
				for (FileItem file : batch) {
					if (file == null) {
						continue;
					}
					if (file.lastModified > modifiedDate) {
						hasRecentFile = true;
					}

					deleteFile(file);
				}
				// Set even when single deletions fail, because deleteFile only logs failures.
				deleteDone = true;
				Log.i("FileOperation", "daleteFiles");

				clear();
			}
		});

		return true;
	}

	protected void deleteFile(FileItem file) {

		if (file == null) {
			Log.e("FileOperation", "DeleteFile: null parameter");
			return;
		}

		// A false result from File.delete ends the method, so a failed file keeps its MediaStore
		// row.
		if (!new File(file.path).delete()) {
			Log.e("FileOperation", "DeleteFile failed: " + file.path);
			return;
		}

		// 加打印信息，查看何时删除的文件
		Log.v("FileOperation", "DeleteFile >>> " + file.path);
		Log.i("FileOperation", "DeleteFile >>> " + file.path);
		final ArrayList<String> sMediaScannerFileTypes = new ArrayList<String>();
		sMediaScannerFileTypes.add("image/jpeg");
		sMediaScannerFileTypes.add("image/gif");
		sMediaScannerFileTypes.add("image/png");
		sMediaScannerFileTypes.add("image/bmp");

		// Maps path to extension to MIME type and checks it against the four image types above,
		// e.g. a ".png" file whose type is "image/png" has its Gallery row removed.
		boolean result = sMediaScannerFileTypes
				.contains(MimeTypes.getMimeType(FileAssistantUtil.getFileExtension(file.path)));
		if (result) {
			// Remove the file from Gallery
			ContentResolver cr = context.getContentResolver();
			try {
				// Matches the MediaStore row by its _data column equal to the file path.
				cr.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"_data=?", new String[] { file.path });
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

		}

	}

	private void replaceFiles(ArrayList<FileItem> items) {
		// Replaces, rather than appends to, the previous pending batch.
		synchronized (pendingFiles) {
			pendingFiles.clear();
			for (FileItem item : items) {
				pendingFiles.add(item);
			}

		}
	}

}
