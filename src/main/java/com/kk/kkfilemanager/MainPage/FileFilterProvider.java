package com.kk.kkfilemanager.MainPage;

import android.content.Context;
import android.database.DatabaseUtils;

import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.MimeTypes;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;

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
}
