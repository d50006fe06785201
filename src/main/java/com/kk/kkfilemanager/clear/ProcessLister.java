package com.kk.kkfilemanager.clear;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.jaredrummler.android.processes.models.AndroidAppProcess;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the process list by reading /proc directly. It is used from API 22 on instead of
 * ActivityManager.
 */
public class ProcessLister {

	private static boolean debug = false;
	/** Utility method to log debug messages. */
	public static void logDebug(String message, Object... args) {
		// Logs only when debug is set. Arguments are formatted only when given, so a message
		// containing % with no arguments is logged as is.
		if (debug) {
			if (args.length != 0) {
				message = String.format(message, args);
			}
			Log.d("AndroidProcesses", message);
		}
	}
	/** Utility method to log debug exceptions. */
	public static void logDebugThrowable(Throwable t, String message, Object... args) {
		if (debug) {
			if (args.length != 0) {
				message = String.format(message, args);
			}
			Log.d("AndroidProcesses", message, t);
		}
	}


	/**
	 * Get a list of all of the visible running processes reported by the Android system.
	 * 
	 * @return A list of {@link AndroidAppProcess}.
	 */
	public static List<AndroidAppProcess> getProcesses() {
		
		final List<AndroidAppProcess> procList = new ArrayList<AndroidAppProcess>();
		final File[] files = new File("/proc").listFiles();

		for (File file : files) {
			
			if (file.isDirectory()) { // If it is a directory then we should check whether it is a pid directory.
				
				final int pid;
				final AndroidAppProcess process;

				try { 
					// Only numeric directory names are process ids; names such as "self" are
					// skipped.
					pid = Integer.parseInt(file.getName()); 
				} catch (NumberFormatException e) { 
					continue;
				}
				
				try {
					// The constructor throws for pids that cannot be read or are not app
					// processes, so the list holds only processes that were fully built.
					process = new AndroidAppProcess(pid);
					procList.add(process);
				} catch (AndroidAppProcess.NotAndroidAppProcessException e) {
					/* Ignore this exception. It means we cannot see the process (due to permissions or it terminated)
					 * so it doesn't make sense to add it to the list.
					 */
				} catch (IOException e) {
					logDebugThrowable(e, "Error reading from /proc/%d.", pid);
					// Ignore this. It means we cannot see the process due to an IO error.
				} catch (Exception e) {
					// Something else went wrong.
				}
			}
		}
		return procList;
	}
	public static List<ActivityManager.RunningAppProcessInfo> getRunningProcesses(
			Context context) {
		// From API 22 each entry is built from /proc, and its package list holds only the process
		// name. From API 24 /proc shows only this app's processes, so the ActivityManager is asked.
		if (Build.VERSION.SDK_INT >= 22 && Build.VERSION.SDK_INT < 24) {
			List<AndroidAppProcess> procList = getProcesses();
			List<ActivityManager.RunningAppProcessInfo> processInfos = new ArrayList<ActivityManager.RunningAppProcessInfo>();
			for (AndroidAppProcess process : procList) {
				ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo(
						process.name, process.pid,
						new String[] { process.name });
				processInfo.uid = process.uid;
				processInfos.add(processInfo);
			}
			return processInfos;
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			return am.getRunningAppProcesses();
		}
	}
}
