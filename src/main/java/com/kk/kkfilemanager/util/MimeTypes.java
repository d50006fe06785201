package com.kk.kkfilemanager.util;

import android.webkit.MimeTypeMap;

/**
 * MIME types by file extension, from the system's table.
 */
public class MimeTypes {

	/**
	 * "JPG" and "jpg" both give "image/jpeg"; an unknown extension gives null.
	 */
	public static String getMimeType(String extension) {
		if (extension == null)
			return null;
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}
}
