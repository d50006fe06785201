package com.kk.kkfilemanager.clear;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content provider URI and columns for per-app cache paths.
 */
public interface CacheContract
{
	/**
	 * The content provider URI
	 */
	Uri cachePathUri = Uri.parse("content://clean.function/cache_path");

	class CacheColumns implements BaseColumns
	{
		/**
		 * The projection used when querying the content provider
		 */
		static final String[] projection = {"_id", "cn_name", "en_name", "pkg", "filepath"};
	}
}
