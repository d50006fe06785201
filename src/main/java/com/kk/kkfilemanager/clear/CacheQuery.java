/*
 * Queries the cache-path provider for all rows, with id, names, package and file path columns.
 */
package com.kk.kkfilemanager.clear;

import android.content.ContentResolver;
import android.database.Cursor;

public class CacheQuery
{
	public static Cursor queryCachePaths(ContentResolver contentResolver)
	{
		return contentResolver.query(CacheContract.cachePathUri,
				CacheContract.CacheColumns.projection,
				null, null, null);
	}
}
