/*
 * Asks the system media scanner to index files by broadcasting ACTION_MEDIA_SCANNER_SCAN_FILE with
 * a file URI. scanDirectory walks a folder on a new thread and starts another thread for each
 * subdirectory, so the call returns before scanning finishes.
 */
package com.kk.kkfilemanager.Category;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class MediaScanner {
	public static void scanFile(Context context, String filePath) {
		Uri fileUri = Uri.fromFile(new File(filePath));
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
	}
	public static void scanDirectory(final Context context, final String path) {
		new Thread(new Runnable() {
			public void run() {

				File folder = new File(path);

				if (folder.isDirectory()) {
					File files[] = folder.listFiles();
					// listFiles() returns null for unreadable directories
					if (files != null) {
						for (File f : files) {
							if (f.isFile()) {
								MediaScanner.scanFile(context, f.getAbsolutePath());
							} else {
								MediaScanner.scanDirectory(context, f.getAbsolutePath());
							}
						}
					}
				}

			}
		}).start();
	}

	public static void scanStorage(Context context) {
		// Scans every file under the external storage root.
		scanDirectory(context, Environment.getExternalStorageDirectory().getAbsolutePath());
	}
}
