package com.kk.kkfilemanager.MainPage;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;

import java.io.File;
import java.io.FilenameFilter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The kinds of files the home screen counts, and which kind a file is.
 */
public class FileFilterProvider {

	/**
	 * Ordinals are the request codes of the category screens, so the order stays fixed. The first
	 * eight are the segments of the storage bars and rings, in their order.
	 */
	public enum FileKind {
		Music, Video, Picture, Doc, Zip, App, Other, FreeSpace, Large, Favorite, Storage, FTP, Sender, Strongbox
	}

	/** The kinds counted on the home screen and the analysis rings; the first six are queried. */
	public FileKind[] categories = new FileKind[] { FileKind.Music, FileKind.Video, FileKind.Picture,
			FileKind.Doc, FileKind.Zip, FileKind.App, FileKind.Other, FileKind.FreeSpace };

	/** Count and bytes of one kind. */
	public static class CategoryInfo {
		public long count;
		public long size;
	}

	/** The MediaStore columns of every cursor given here, in this order. */
	private static final String[] COLUMNS = { "_id", "_data", "_size", "date_modified", "mime_type" };

	private final Context context;
	private final HashMap<FileKind, CategoryInfo> categoryInfos = new HashMap<FileKind, CategoryInfo>();

	private FileKind currentCategory;

	private final FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			// Folders are always listed so that they can be entered.
			return currentCategory == null || new File(dir, name).isDirectory()
					|| getFileKind(name) == currentCategory;
		}
	};

	public FileFilterProvider(Context context) {
		this.context = context;
	}

	public FileKind getCurrentCategory() {
		return currentCategory;
	}

	/** null lists every file. */
	public void setCurrentCategory(FileKind category) {
		currentCategory = category;
	}

	/** Accepts folders and, while a category is set, the files of that kind. */
	public FilenameFilter getFilter() {
		return filter;
	}

	/** "a.apk" is App, "a.jpg" Picture, "a.pdf" Doc, "a.rar" Zip; a name without a known type is Other. */
	public static FileKind getFileKind(String path) {
		String extension = FileAssistantUtil.getFileExtension(path).toLowerCase();
		if (extension.equals("apk"))
			return FileKind.App;
		if (extension.equals("zip") || extension.equals("rar") || extension.equals("7z"))
			return FileKind.Zip;
		String mime = MimeTypes.getMimeType(extension);
		if (mime == null)
			return FileKind.Other;
		if (mime.startsWith("audio/"))
			return FileKind.Music;
		if (mime.startsWith("video/"))
			return FileKind.Video;
		if (mime.startsWith("image/"))
			return FileKind.Picture;
		if (FileAssistantUtil.documentMimeTypes.contains(mime))
			return FileKind.Doc;
		return FileKind.Other;
	}

	/**
	 * A MediaStore selection matching any of the MIME types, with the values quoted inline because
	 * callers pass no selection arguments: "mime_type='a/b' OR mime_type='c/d'".
	 */
	public static String buildSelection(Iterator<String> mimeTypes) {
		StringBuilder selection = new StringBuilder();
		while (mimeTypes.hasNext()) {
			if (selection.length() > 0)
				selection.append(" OR ");
			selection.append("mime_type=").append(DatabaseUtils.sqlEscapeString(mimeTypes.next()));
		}
		return selection.toString();
	}

	/**
	 * Starts every kind of categories at 0 files; the home screen then sets the counts it saved
	 * from its MediaStore cursors (setCategoryInfo).
	 */
	public void refreshCategoryInfo() {
		for (FileKind kind : categories) {
			setCategoryInfo(kind, 0, 0);
		}
	}

	public void setCategoryInfo(FileKind kind, long count, long size) {
		CategoryInfo info = new CategoryInfo();
		info.count = count;
		info.size = size;
		categoryInfos.put(kind, info);
	}

	/** Filled by refreshCategoryInfo and setCategoryInfo. */
	public Map<FileKind, CategoryInfo> getCategoryInfos() {
		return categoryInfos;
	}

	/** One cursor of all its files per kind that MediaStore lists (Music to App), in the order of categories. */
	public Cursor[] queryCategoryCursors() {
		Cursor[] cursors = new Cursor[6];
		for (int i = 0; i < cursors.length; i++)
			cursors[i] = queryKind(categories[i], 0);
		return cursors;
	}

	/**
	 * The files of one kind modified after minDateSecs (seconds), newest first, with the columns
	 * 0 _id, 1 path, 2 size, 3 date_modified (s), 4 mime. null for a kind that is not one of
	 * Music, Video, Picture, Doc, Zip and App, or when MediaStore answers nothing.
	 */
	public Cursor queryKind(FileKind kind, long minDateSecs) {
		Uri uri = MediaStore.Files.getContentUri("external");
		String selection;
		switch (kind) {
		case Music:
			uri = MediaStore.Audio.Media.getContentUri("external");
			selection = null;
			break;
		case Video:
			uri = MediaStore.Video.Media.getContentUri("external");
			selection = null;
			break;
		case Picture:
			uri = MediaStore.Images.Media.getContentUri("external");
			selection = null;
			break;
		case Doc:
			selection = buildSelection(FileAssistantUtil.documentMimeTypes.iterator());
			break;
		case Zip:
			selection = "_data LIKE '%.zip' OR _data LIKE '%.rar' OR _data LIKE '%.7z'";
			break;
		case App:
			selection = "_data LIKE '%.apk'";
			break;
		default:
			return null;
		}
		String where = "date_modified > ?";
		if (selection != null)
			where = "(" + selection + ") AND " + where;
		return context.getContentResolver().query(uri, COLUMNS, where, new String[] { String.valueOf(minDateSecs) },
				"date_modified desc");
	}
}
