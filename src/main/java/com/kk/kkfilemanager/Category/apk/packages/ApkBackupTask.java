/*
 * Copies the APK of each app in a given list into a Backup_apk folder on external storage on a
 * worker thread, while a progress dialog is shown. After each app the worker posts a message to
 * the handler, delayed 100 ms, whose code is the number of apps handled so far. When that code
 * equals the list size, the handler dismisses the progress dialog and shows a result dialog. The
 * worker sets a shared failed flag when any copy fails, which switches that result to a failure
 * text. The static cancelled flag, reset by startBackup, stops the worker from posting further
 * messages.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Copies each listed app's APK into Backup_apk on external storage on a worker thread, then shows
 * a result dialog with that folder, or a failure message when a copy failed.
 */
public class ApkBackupTask {
	/**
	 * Static, so one flag is seen by every task; AppFragment.finishWithResult sets it when the
	 * screen closes, and startBackup clears it.
	 */
	public static boolean cancelled = false;

	private Context context;

	private List<AppCacheInfo> apps;

	/**
	 * List size taken at construction; the handler treats the message whose code equals it as the
	 * last one.
	 */
	private int count;

	/** Set by the worker when an APK could not be copied. */
	private boolean failed = false;

	private AlertDialog progressDialog;

	private String backupDir = null;

	public ApkBackupTask(Context context, List<AppCacheInfo> apps) {
		this.context = context;
		this.apps = apps;
		backupDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "Backup_apk";
		count = apps.size();
	}

	/**
	 * Streams the file in 4 KB chunks and returns true only when the whole copy finished; any
	 * open, read or write error returns false. Both streams are closed in finally, and close
	 * errors are ignored.
	 */
	private boolean copyFile(File sourceFile, String destFileName) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(sourceFile);
			byte[] buffer = new byte[4096];
			fos = new FileOutputStream(destFileName);
			int len = 0;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (fis != null)
					fis.close();
			} catch (IOException ex) {

			}
		}
		return false;
	}

	// Shows the result dialog once the last app has been reported
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message codes run from 1 to count, so with 3 apps the messages coded 1 and 2 do
			// nothing and only code 3 shows the result.
			if (msg.what == count && context != null) {
				progressDialog.dismiss();
				// show() throws BadTokenException once the activity window is gone; that case is
				// swallowed, so no result dialog appears.
				try {
					new AlertDialog.Builder(context)
							.setMessage(failed ? context.getResources().getString(R.string.operation_failed) :
									String.format(
											context.getResources()
													.getString(
															R.string.backup_finished),
											backupDir))
							.setPositiveButton(R.string.yes, null).show();
				} catch (WindowManager.BadTokenException ex) {

				}
				// Clears anything still queued on this handler once the result has been shown.
				handler.removeCallbacksAndMessages(null);
			}
			return false;
		}

	});

	public void startBackup() {
		// Must be reset here because the flag is static and may still be true from an earlier
		// screen.
		cancelled = false;
		File dir = new File(backupDir);
		if (!dir.exists()) {
			// The mkdirs result is not checked; if the folder can't be made, every copy fails and
			// the failure text is shown.
			dir.mkdirs();
		}
		View v = LayoutInflater.from(context).inflate(
				R.layout.backup_dialog_layout, null);
		progressDialog = new AlertDialog.Builder(context).setView(v).create();
		progressDialog.show();

		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int index = 0; index < apps.size(); index++) {
					AppCacheInfo info = apps.get(index);
					String sourcePath = info.getSourceDir();
					File source = new File(sourcePath);
					// The file is named after the app label, so two apps with the same label write
					// to one path and the later copy replaces the earlier.
					String destPath = backupDir + File.separator + info.getAppName()
							+ ".apk";
					if (copyFile(source, destPath)) {
						// Registers the new APK with the media scanner so other apps can see it.
						MediaScanner.scanFile(context, destPath);
					} else {
						failed = true;
					}
					if (!cancelled) {
						handler.sendEmptyMessageDelayed(index + 1, 100);
					} else {
						// Once cancelled, pending messages are dropped and no new ones are posted,
						// but the loop keeps copying the remaining apps.
						handler.removeCallbacksAndMessages(null);
					}
				}
			}
		}).start();
	}
}
