/*
 * Static helpers for a file manager: string path handling, building FileItem records from disk,
 * copying single files, text and label formatting for views, and saving number arrays to
 * app-private files. The three copy methods share one scheme: create the destination directory if
 * needed, then add " 1", " 2" and so on before the extension until the name is free. getFileItem
 * and buildFileEntry fill FileItem fields from java.io.File, and buildFileEntry also counts the
 * visible children of a directory. saveCounts and loadCounts share the private file "data", and
 * saveLongArray and loadLongArray share a file named by the caller; each stores one
 * comma-separated line, so data must be saved before it can be loaded.
 */
package com.kk.kkfilemanager.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleteHelper;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.Category.Favorite.FavoriteItem;
import com.kk.kkfilemanager.Category.apk.packages.InstalledAppLister;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FileAssistantUtil {
	public static int fileCount = 0, dirCount = 1;
	/**
	 * Compared by exact string equality in isNotSecureDir, so the same directory reached through
	 * another mount path is not matched.
	 */
	private static String secureDirPath = "/mnt/sdcard/.android_secure";
	/**
	 * Paths relative to the external storage root; canAccessFile hides anything whose path starts
	 * with storage root joined to one of these.
	 */
	private static String[] cacheDirNames = { "miren_browser/imagecaches" };

	public static boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Walks from path up through its parents and compares each, ignoring case, with dir, so path
	 * equal to dir also counts. Example: dir "/mnt/sdcard", path "/mnt/sdcard/a/b.txt" checks
	 * "/mnt/sdcard/a/b.txt", then "/mnt/sdcard/a", then "/mnt/sdcard" and returns true. The loop
	 * ends at "/" or when getParent returns null, as it does for a relative path with no
	 * separator.
	 */
	public static boolean isPathUnder(String dir, String path) {
		File curr = null;
		String currPath = path;
		while (currPath != null) {
			curr = new File(currPath);
			if (currPath.equalsIgnoreCase(dir))
				return true;
			if (currPath.equals("/"))
				break;
			currPath = curr.getParent();
		}
		return false;
	}

	/**
	 * Adds a separator only when head lacks one: "/a/" and "b" give "/a/b", and "/a" and "b" also
	 * give "/a/b". A tail that starts with a separator is not trimmed.
	 */
	public static String joinPath(String head, String tail) {
		if (head.endsWith(File.separator)) {
			return head + tail;
		} else {
			return head + File.separator + tail;
		}
	}

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static boolean isNotSecureDir(String path) {
		return !path.equals(secureDirPath);
	}

	/**
	 * Returns null for a null path or one that does not exist, so a non-null result always has
	 * valid set to true. Directories get file.length() as size like files do, unlike
	 * buildFileEntry.
	 */
	public static FileItem getFileItem(String path) {
		if (path == null)
			return null;
		File file = new File(path);
		if (!file.exists())
			return null;
		FileItem fileItem = new FileItem();
		fileItem.canRead = file.canRead();
		fileItem.canWrite = file.canWrite();
		fileItem.isHidden = file.isHidden();
		fileItem.name = getFileName(path);
		fileItem.lastModified = file.lastModified();
		fileItem.isDirectory = file.isDirectory();
		fileItem.path = path;
		fileItem.parentPath = getParentDirectory(path);
		fileItem.size = file.length();
		fileItem.valid = true;
		return fileItem;
	}

	/**
	 * Returns 1 when the archive's package name is among the installed package names, otherwise 0,
	 * including when the archive cannot be parsed. The full list of installed names is fetched on
	 * every call.
	 */
	public static int isApkInstalled(String apkPath, PackageManager pm) {
		ArrayList<String> installedPackages = InstalledAppLister
				.getAllPackageNames(pm);
		PackageInfo pkg = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (pkg != null) {
			if (installedPackages.contains(pkg.packageName)) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Splits on "/" and rebuilds each prefix. Example: "/mnt/sdcard/DCIM" splits into "", "mnt",
	 * "sdcard", "DCIM" and yields "/mnt", "/mnt/sdcard", "/mnt/sdcard/DCIM". For an existing file
	 * "/mnt/sdcard/a.txt" the last piece is dropped, giving "/mnt", "/mnt/sdcard".
	 */
	public static List<String> listAncestorPaths(String path) {
		File file = new File(path);
		List<String> ancestorPaths = new ArrayList<String>();
		String[] parts = path.split("/");
		int len = parts.length;
		if (file.exists() && file.isFile())// a file's own name is not listed
			len--;

		StringBuilder tmp = new StringBuilder();
		// Starting at 1 skips the empty piece that comes before the leading slash of an absolute
		// path.
		for (int i = 1; i < len; ++i) {
			tmp.append("/" + parts[i]);
			ancestorPaths.add(tmp.toString());
		}

		return ancestorPaths;
	}

	/**
	 * Unlike getFileItem this does not return null for a missing file; valid records whether it
	 * exists. A directory gets count set and keeps its default size, while a file gets size and
	 * keeps its default count.
	 */
	public static FileItem buildFileEntry(File file, FilenameFilter filter,
			boolean showHidden) {
		FileItem child = new FileItem();
		String childPath = file.getPath();
		File testFile = new File(childPath);
		child.canRead = testFile.canRead();
		child.canWrite = testFile.canWrite();
		child.isHidden = testFile.isHidden();
		child.name = file.getName();
		child.lastModified = testFile.lastModified();
		child.isDirectory = testFile.isDirectory();
		child.path = childPath;
		child.parentPath = getParentDirectory(childPath);
		child.valid = testFile.exists();
		if (child.isDirectory) {
			// The filter is applied by listFiles; the loop then drops hidden entries unless
			// showHidden is set, and the secure directory.
			File[] grandChildren = testFile.listFiles(filter);

			int grandChildCount = 0;
			// listFiles returns null when the directory cannot be listed, which here yields a
			// count of 0.
			if (grandChildren == null)
				grandChildren = new File[0];
			for (File grand : grandChildren) {
				if (grand.isHidden() && !showHidden) {
					continue;
				}
				if (isNotSecureDir(grand.getAbsolutePath())) {
					++grandChildCount;
				}
			}
			child.count = grandChildCount;

		} else {
			child.size = testFile.length();
		}
		return child;
	}

	public static Drawable getApkIcon(Context context, String apkPath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo pkgInfo = pm.getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;
			// Pointing both source paths at the archive makes loadIcon read the icon from the
			// archive file itself, since the package is not necessarily installed.
			appInfo.sourceDir = apkPath;
			appInfo.publicSourceDir = apkPath;
			try {
				Drawable result = appInfo.loadIcon(pm);
				return result;
			} catch (OutOfMemoryError e) {
				Log.e("FileAssistantUtil", e.toString());
			}

		}
		return null;
	}

	/**
	 * Get extension of a given name
	 * 
	 * @param name
	 *            of the file. must not contain directories
	 * @return a string that does not contain the dot, "." as well as the
	 *         directories, if exist
	 */

	public static String getFileExtension(String name) {
		// Uses the last dot: "a.tar.gz" gives "gz", ".hidden" gives "hidden", and "README" gives
		// "".
		int dot = name.lastIndexOf('.');
		String ext = "";
		if (dot != -1) {
			ext = name.substring(dot + 1, name.length());
		}

		return ext;
	}

	/**
	 * @param name
	 *            of a file.
	 * @return name of the file without extension.
	 */
	public static String getFileNameWithoutExtension(String name) {
		// Cuts at the last dot: "a.tar.gz" gives "a.tar". A name without a dot gives the name.
		int dot = name.lastIndexOf('.');
		String ext = name;
		if (dot != -1) {
			ext = name.substring(0, dot);
		}

		return ext;
	}

	/**
	 * @param path
	 *            a whole path without '/' at last
	 * @return path of parent.
	 */
	public static String getParentDirectory(String path) {
		// Cuts at the last '/': "/a/b" gives "/a", while "/a" and a name with no slash both give
		// "", never "/".
		if (path == null) {
			return "";
		}
		int dot = path.lastIndexOf('/');
		String ext = "";
		if (dot != -1) {
			ext = path.substring(0, dot);
		}
		return ext;
	}

	/**
	 * @param path
	 *            of a file
	 * @return name of parent directory without directory path
	 */
	public static String getParentDirectoryName(String path) {
		// Takes the last '/' in the parent path to find where the parent's own name starts.
		String parentDirPath = getParentDirectory(path);
		int dot = parentDirPath.lastIndexOf('/');
		String parentDirName = "";
		if (dot != -1) {
			parentDirName = path.substring(dot + 1, parentDirPath.length());
		}
		return parentDirName;
	}

	/**
	 * Keeps the text after the last '/': "/a/b.txt" gives "b.txt". A string with no slash gives
	 * "", not the string itself.
	 */
	public static String getFileName(String path) {
		int sep = path.lastIndexOf('/');
		String name = "";
		if (sep != -1) {
			name = path.substring(sep + 1);
		}
		return name;
	}

	/**
	 * Returns the path of the new copy, or null when the source is missing or a directory, the
	 * destination cannot be made or created, or the copy fails. dstPath is a directory; the copy
	 * keeps the source name unless it is taken.
	 */
	public static String copyFile(String srcPath, String dstPath) {
		FileInputStream instream = null;
		FileOutputStream outstream = null;

		File srcFile = new File(srcPath);

		if (!srcFile.exists() || srcFile.isDirectory()) {
			Log.v("FileAssistantUtil", "copyFile: file not exist or is directory, "
					+ srcPath);
			return null;
		}
		try {
			instream = new FileInputStream(srcFile);
			File dstDir = new File(dstPath);
			if (!dstDir.exists()) {
				if (!dstDir.mkdirs())
					return null;
			}
			String dstFilePath = joinPath(dstPath, srcFile.getName());
			File dstFile = new File(dstFilePath);
			int renamePostfix = 1;
			// Example: with "photo.jpg" taken the loop tries "photo 1.jpg", then "photo 2.jpg".
			// The dot is added only when the name has one, so "README" becomes "README 1".
			while (dstFile.exists()) {
				dstFilePath = joinPath(dstPath,
						getFileNameWithoutExtension(srcFile.getName()) + " "
								+ renamePostfix + (srcFile.getName().contains(".") ? "." : "")
								+ getFileExtension(srcFile.getName()));
				dstFile = new File(dstFilePath);
				++renamePostfix;
			}
			// createNewFile returns false when the name appeared between the check and this call,
			// which makes the method return null.
			if (!dstFile.createNewFile())
				return null;
			outstream = new FileOutputStream(dstFile);

			int len = -1;
			byte[] buf = new byte[102400];
			while ((len = instream.read(buf, 0, buf.length)) != -1) {
				outstream.write(buf, 0, len);
			}
			// The finally block still runs and closes both streams before this path is returned.
			return dstFilePath;
		} catch (FileNotFoundException e) {
			Log.e("FileAssistantUtil", "copyFile: file not found, " + srcPath);
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			Log.e("FileAssistantUtil", "copyFile: " + e.toString());
		} finally {
			try {
				if (instream != null)
					instream.close();
				if (outstream != null)
					outstream.close();
			} catch (IOException e) {
				e.printStackTrace();

			}
		}
		// Reached after an IOException other than FileNotFoundException, once the finally block
		// has closed the streams.
		return null;
	}

	/**
	 * 
	 * @param context
	 *            -Activity Context
	 * @param srcPath
	 *            -Source path from including source file name
	 * @param dstPath
	 *            -destination directory
	 * @return -path of the copy, or null on failure
	 */
	public static String copyFileViaHub(Context context, String srcPath, String dstPath) {

		// Same checks and naming as copyFile, but both streams come from FileDeleteHelper, and
		// either one being null makes the method return null.
		File srcFile = new File(srcPath);

		if (!srcFile.exists() || srcFile.isDirectory()) {
			Log.v("FileAssistantUtil", "copyFile: file not exist or is directory, "
					+ srcPath);
			return null;
		}
		InputStream inStream = null;
		String dstFilePath = null;
		OutputStream outStream = null;
		try {
			// This first candidate is replaced inside the loop below when a file with this name
			// already exists.
			dstFilePath = joinPath(dstPath, srcFile.getName());

			File dstFile = new File(dstFilePath);
			File dstDir = new File(dstPath);
			if (!dstDir.exists()) {
				if (!dstDir.mkdirs())
					return null;
			}
			int renamePostfix = 1;
			while (dstFile.exists()) {
				dstFilePath = joinPath(dstPath,
						getFileNameWithoutExtension(srcFile.getName()) + " "
								+ renamePostfix + (srcFile.getName().contains(".") ? "." : "")
								+ getFileExtension(srcFile.getName()));
				dstFile = new File(dstFilePath);
				++renamePostfix;
			}

			inStream = FileDeleteHelper.openInputStream(context, srcFile, srcFile.length());
			if (inStream == null) {
				return null;
			}
			outStream = FileDeleteHelper.openOutputStream(dstFilePath, context);
			if (outStream == null) {
				return null;
			}
			int read = 0;
			byte[] bytes = new byte[4096];

			while ((read = inStream.read(bytes)) != -1) {
				outStream.write(bytes, 0, read);
			}
			return dstFilePath;
		} catch (IOException e) {
			Log.e("FileAssistantUtil", "copyFile: " + e.toString());
		} finally {
			try {
				if (inStream != null) {
					inStream.close();
				}
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Same checks and naming as copyFile, but the bytes move through FileChannel.transferFrom in
	 * one call sized to the source length.
	 */
	public static String copyFileByChannel(String srcPath, String dstPath) {
		File srcFile = new File(srcPath);

		if (!srcFile.exists() || srcFile.isDirectory()) {
			Log.v("FileAssistantUtil", "copyFile: file not exist or is directory, "
					+ srcPath);
			return null;
		}
		String dstFilePath = null;
		FileInputStream instream = null;
		FileOutputStream outstream = null;
		try {
			instream = new FileInputStream(new File(srcPath));

			File dstDir = new File(dstPath);
			if (!dstDir.exists()) {
				if (!dstDir.mkdirs())
					return null;
			}
			dstFilePath = joinPath(dstPath, srcFile.getName());

			File dstFile = new File(dstFilePath);
			int renamePostfix = 1;
			while (dstFile.exists()) {
				dstFilePath = joinPath(dstPath,
						getFileNameWithoutExtension(srcFile.getName()) + " "
								+ renamePostfix + (srcFile.getName().contains(".") ? "." : "")
								+ getFileExtension(srcFile.getName()));
				dstFile = new File(dstFilePath);
				++renamePostfix;
			}

			if (!dstFile.createNewFile()) {
				return null;
			}
			outstream = new FileOutputStream(dstFile);

			FileChannel inchannel = instream.getChannel();
			FileChannel outchannel = outstream.getChannel();

			outchannel.transferFrom(inchannel, 0, inchannel.size());
			// Closing the streams in finally closes their channels too.
			return dstFilePath;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (instream != null)
					instream.close();
				if (outstream != null)
					outstream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	public static boolean canAccessPath(String path) {
		return canAccessFile(new File(path));
	}

	/**
	 * When the hidden-files setting is on, every file passes, including the cache directories.
	 * Otherwise hidden files, names starting with ".", and paths starting with a listed cache
	 * directory are refused. The cache check is a plain string prefix test.
	 */
	public static boolean canAccessFile(File file) {
		if (AppSettings.getInstance().isShowHiddenFiles()) {
			return true;
		}
		if (file.isHidden()) {
			return false;
		}
		if (file.getName().startsWith(".")) {
			return false;
		}

		String storagePath = getExternalStoragePath();

		for (String dir : cacheDirNames) {
			if (file.getPath().startsWith(joinPath(storagePath, dir))) {
				return false;
			}
		}
		return true;

	}

	/**
	 * Returns three entries in order: the camera folder, the storage root, and Download. None of
	 * the paths is checked for existence.
	 */
	public static ArrayList<FavoriteItem> getFavorites(Context context) {
		ArrayList<FavoriteItem> favorites = new ArrayList<FavoriteItem>();

		favorites.add(new FavoriteItem(context
				.getString(R.string.favorite_photo), joinPath(
				getExternalStoragePath(), "DCIM/Camera")));
		favorites.add(new FavoriteItem(context
				.getString(R.string.favorite_sdcard),
				getExternalStoragePath()));
		favorites.add(new FavoriteItem(context
				.getString(R.string.favorite_download),
				joinPath(getExternalStoragePath(), "Download")));

		Log.d("FileAssistantUtil", getExternalStoragePath());
		return favorites;
	}

	/**
	 * Returns false when the view has no child with this id, so callers can tell whether the label
	 * was set.
	 */
	public static boolean setTextIfPresent(View parent, int id, String str) {
		TextView nameBox = (TextView) parent.findViewById(id);
		if (nameBox == null) {
			return false;
		}
		nameBox.setText(str);
		return true;
	}

	/**
	 * matchingString is compiled as a regular expression, so characters such as "." or "(" act as
	 * pattern syntax, and an invalid pattern throws before any text is set. Each match is colored
	 * green.
	 */
	public static boolean highlightMatches(View parent, int id, String text,
			String matchingString) {
		TextView nameBox = (TextView) parent.findViewById(id);
		if (nameBox == null) {
			return false;
		}

		SpannableString spannable = new SpannableString(text);

		Pattern p = Pattern.compile(matchingString);
		Matcher m = p.matcher(spannable);
		int color = Color.GREEN;
		while (m.find()) {
			int startChar = m.start();
			int endChar = m.end();
			// A span that cannot be set, such as a zero-length match under this exclusive flag, is
			// logged so the remaining matches are still colored.
			try {
				spannable.setSpan(new ForegroundColorSpan(color), startChar,
						endChar, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		nameBox.setText(spannable);
		return true;
	}

	/**
	 * Colors the text before the first "/": "1.2 GB/8 GB" colors "1.2 GB". Text with no slash, or
	 * with a slash at position 0, is shown uncolored. The font asset is loaded again on every
	 * call.
	 */
	public static boolean setSizeLabel(View parent, int id, String size,
			Context context) {
		TextView nameBox = (TextView) parent.findViewById(id);
		if (nameBox == null) {
			return false;
		}
		SpannableStringBuilder sizeSpannable = new SpannableStringBuilder(size);
		int slashPosition = size.indexOf("/");
		int color;
		if (id == R.id.sd_card_available) {
			color = context.getResources()
					.getColor(R.color.analyze_size_color);

		} else {
			color = context.getResources()
					.getColor(R.color.analyze_size_color);

		}

		if (slashPosition > 0) {
			sizeSpannable.setSpan(new ForegroundColorSpan(color), 0,
					slashPosition, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		}
		nameBox.setText(sizeSpannable);
		Typeface typeface = Typeface.createFromAsset(context.getAssets(),
				"Nunito-ExtraLight.ttf");
		nameBox.setTypeface(typeface);
		return true;
	}

	/**
	 * Uses 1024-based units. GB values always keep one decimal; MB and KB values drop the decimal
	 * above 100. Example: 1536 gives "1.5 KB", 150 MiB gives "150 MB", exactly 100 MiB gives
	 * "100.0 MB", and 512 gives "512 B". String.format uses the default locale, so the decimal
	 * mark can differ.
	 */
	public static String formatFileSize(long fileSize) {
		if (fileSize >= 1024 * 1024 * 1024) {
			return String.format("%.1f GB", ((float) fileSize)
					/ (1024 * 1024 * 1024));
		} else if (fileSize >= 1024 * 1024) {
			float cfileSize = ((float) fileSize / (1024 * 1024));
			String formatSize = cfileSize > 100 ? "%.0f MB" : "%.1f MB";
			return String.format(formatSize, cfileSize);
		} else if (fileSize >= 1024) {
			float cfileSize = (((float) fileSize / 1024));
			String formatSize = cfileSize > 100 ? "%.0f KB" : "%.1f KB";
			return String.format(formatSize, cfileSize);
		} else {
			return String.format("%d B", fileSize);
		}
	}

	/**
	 * Formats the date and the time using the formats chosen in the user's system settings and
	 * joins them with a space.
	 */
	public static String formatDateTime(Context context, long timeMillis) {

		DateFormat dateFormat = android.text.format.DateFormat
				.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat
				.getTimeFormat(context);
		Date date = new Date(timeMillis);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}

	/**
	 * timeSecs is in seconds, not milliseconds. A time in the future returns the literal "wrong".
	 * Under an hour the count is whole minutes, so 0 to 119 seconds use min_ago; under a day whole
	 * hours, so 3600 to 7199 seconds use hour_ago; after that whole days, with 1 day using
	 * day_ago.
	 */
	public static String formatRelativeTime(Context context, long timeSecs) {
		long delta = System.currentTimeMillis() / 1000L - timeSecs;
		if (delta < 0) {
			return "wrong";
		}

		if (delta < 3600L) // < 1 hour
		{
			long t = delta / 60;
			if (t > 1)
				return context.getString(R.string.mins_ago,
						t);
			else {
				// min_ago receives the count as a string, while the other resources receive the
				// long itself.
				return context.getString(R.string.min_ago,
						t + "");
			}
		}

		if (delta < 86400L) // < a day
		{
			long t = delta / 3600;
			if (t > 1)
				return context.getString(R.string.hours_ago,
						t);
			else {
				return context.getString(R.string.hour_ago, t);
			}
		}

		long t = delta / 3600 / 24;
		if (t > 1)
			return context.getString(R.string.days_ago, t);
		else {

			return context.getString(R.string.day_ago, t);

		}
	}

	/**
	 * Inflates a new custom view on each call. On API level 19 and below the title shows only the
	 * checked count; later levels show checked and total through a format string. A count of 0
	 * finishes the mode after the view has been set.
	 */
	public static void setupActionMode(final ActionMode actionMode,
			Context context, int checkedItemSize, int total) {
		if (actionMode != null) {
			View v = View.inflate(context, R.layout.action_mode_view, null);
			actionMode.setCustomView(v);
			FrameLayout backButton = (FrameLayout) v.findViewById(R.id.back);
			TextView itemSum = (TextView) v.findViewById(R.id.title);

			if (Build.VERSION.SDK_INT <= 19) {
				itemSum.setText(String.valueOf(checkedItemSize));
			} else {
				itemSum.setText(context.getString(
						R.string.multi_select_sum_title, checkedItemSize,
						total));
			}

			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					actionMode.finish();
				}
			});

		}

		if (checkedItemSize == 0 && actionMode != null) {
			actionMode.finish();

		}
	}

	/**
	 * Runs "su", sends "exit" and treats exit code 0 as root access. Any exception, such as su not
	 * being found, gives false. waitFor blocks the calling thread until su exits.
	 */
	public static boolean isRooted() {
		DataOutputStream os = null;
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("su");
			os = new DataOutputStream(process.getOutputStream());
			os.writeBytes("exit\n");
			os.flush();
			int exitCode = process.waitFor();
			if (exitCode == 0) {
				return true;
			} else {
				return false;

			}
		} catch (Exception e) {
			return false;

		} finally {
			try {
				if (os != null) {
					os.close();

				}
				process.destroy();

			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}
	}

	/**
	 * Counts, for each cursor, the rows whose column 1 names a path that exists on disk, and
	 * writes the counts as one CSV line to the private file "data". Each cursor is left past its
	 * last row. A null entry counts as 0.
	 */
	public static void saveCounts(Context context, Cursor cursors[])
	{
		if (cursors == null)
		{
			return;
		}

		int count[] = new int[cursors.length];

		for (int i = 0; i < cursors.length; i++)
		{
			while (cursors[i] != null && cursors[i].moveToNext())
			{
				FileItem fileItem = FileAssistantUtil.getFileItem(cursors[i].getString(1));
				if (fileItem != null)
				{
					++count[i];
				}
			}
		}
		BufferedWriter bw = null;

		try
		{
			// Context.MODE_PRIVATE replaces the whole file, so the line written here is the only
			// content loadCounts will read.
			FileOutputStream os = context.openFileOutput("data", Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.write(intsToCsv(count));

		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{

			try
			{
				if (bw != null)
				{
					bw.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns early on null or empty input, which keeps longsToCsv from getting an empty array and
	 * leaves any earlier file under this name as it was.
	 */
	public static void saveLongArray(Context context,long[] longs,String name) {
		if(longs==null||longs.length==0){
			return ;
		}
		BufferedWriter bw = null;

		try {
			FileOutputStream os = context.openFileOutput(name,
					Context.MODE_PRIVATE);
			bw = new BufferedWriter(new OutputStreamWriter(os));
			bw.write(longsToCsv(longs));
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {

			try {
				if (bw != null) {
					bw.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes each value followed by a comma and then removes the final comma: {3,0,5} gives
	 * "3,0,5". It needs at least one element, since the final deleteCharAt has nothing to remove
	 * otherwise.
	 */
	private static String intsToCsv(int[] ints) {
		StringBuilder builder = new StringBuilder();
		for (int j : ints) {
			builder.append(j);
			builder.append(",");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	private static String longsToCsv(long[] longs) {
		StringBuilder builder = new StringBuilder();
		for (long j : longs) {
			builder.append(j);
			builder.append(",");
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * Plain holder with public fields set by callers.
	 */
	public static class FileSummary {
		public String name;
		/** Root path of a storage volume. */
		public String path;
		/** Bytes of a storage volume. */
		public long total, available, usedSpace;
		public long size;
		public long count;
		public long lastModified;
	}

	/**
	 * Returns six zeros when "data" is missing (showing the loading toast), empty, or unreadable.
	 * When a line is read, the array length follows the number of values in it, not 6.
	 */
	public static int[] loadCounts(Context context) {
		int[] counts = new int[6];

		BufferedReader br = null;
		try {
			File dataFile = context.getFileStreamPath("data");
			if (!dataFile.exists()) {
				KKFileManagerApplication.showToast(context.getString(R.string.loading));
			} else {

				FileInputStream is = context.openFileInput("data");
				br = new BufferedReader(new InputStreamReader(is));
				String content = br.readLine();
				Log.i("FileAssistantUtil", "content");
				if (content != null) {
					counts = parseIntCsv(content);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return counts;
	}

	/**
	 * A missing file raises FileNotFoundException, an IOException, so the loading toast is shown
	 * and six zeros are returned. A line with a non-numeric value throws NumberFormatException,
	 * which this catch does not handle.
	 */
	public static long[] loadLongArray(Context context,String name) {
		long[] longs = new long[6];

		BufferedReader br = null;
		try {
			FileInputStream is = context.openFileInput(name);
			br = new BufferedReader(new InputStreamReader(is));
			String content = br.readLine();
			Log.i("FileAssistantUtil", "content");
			Log.i("FileAssistantUtil", String.valueOf(content));
			if (content != null) {
				longs = parseLongCsv(content);
			}
		} catch (IOException e) {
			e.printStackTrace();
			KKFileManagerApplication.showToast(context.getString(R.string.loading));
		} finally {
			try {
				if (br != null) {
					br.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return longs;
	}

	/**
	 * A value that does not parse is logged and stays 0, so "3,x,5" gives {3,0,5}.
	 */
	private static int[] parseIntCsv(String csv) {
		String[] strs = csv.split(",");
		int[] ints = new int[strs.length];
		for (int i = 0; i < strs.length; ++i) {
			try {

				ints[i] = Integer.parseInt(strs[i]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ints;
	}

	private static long[] parseLongCsv(String csv) {
		String[] strs = csv.split(",");
		long[] longs = new long[strs.length];
		for (int i = 0; i < strs.length; ++i) {
			longs[i] = Long.parseLong(strs[i]);
		}
		return longs;
	}

	/**
	 * Built through an anonymous HashSet subclass whose initializer adds four MIME types. The set
	 * is public and mutable, so callers share any changes.
	 */
	public static HashSet<String> documentMimeTypes = new HashSet<String>() {
		{
			this.add("text/plain");
			this.add("application/pdf");
			this.add("application/msword");
			this.add("application/vnd.ms-excel");
		}
	};

	/**
	 * Returns year, month and day as strings in the default time zone. Calendar.MONTH starts at 0,
	 * hence the +1. Example: a time in the first week of March gives month "3".
	 */
	public static String[] splitDate(long longTime) {
		String[] ret = new String[3];
		Date date = new Date(longTime);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		ret[0] = cal.get(Calendar.YEAR) + "";
		ret[2] = cal.get(Calendar.DAY_OF_MONTH) + "";
		ret[1] = (cal.get(Calendar.MONTH) + 1) + "";
		return ret;
	}

	/**
	 * True from 1 GiB up, or when the size in MiB is over 50. Exactly 50 MiB (52428800 bytes)
	 * gives 50.0, which is not over 50, so it returns false.
	 */
	public static boolean isLargeFile(long length) {
		if (length >= 1024 * 1024 * 1024) {
			return true;
		} else if (length >= 1024 * 1024) {
			float cfileSize = ((float) length / (1024 * 1024));
			return cfileSize > 50;
		} else {
			return false;
		}
	}

}
