package com.kk.kkfilemanager.Category.cloudstorage.Dropbox;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.core.v2.DbxClientV2;

/**
 * Keeps the Dropbox access token in the "dropbox" preferences under "access-token", where
 * StorageFragment checks for a linked account and clears it on unlink.
 */
public class DropboxTokenStore {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("dropbox", Context.MODE_PRIVATE);
	}

	/** Stores the token client was built with; a client DropboxClientHolder did not build is not stored. */
	public static void save(Context context, DbxClientV2 client) {
		if (client != DropboxClientHolder.getClient()) {
			return;
		}
		prefs(context).edit().putString("access-token", DropboxClientHolder.getAccessToken()).commit();
	}

	/** Builds DropboxClientHolder's client from the stored token. False when no account is linked. */
	public static boolean restore(Context context) {
		String token = prefs(context).getString("access-token", null);
		if (token == null) {
			return false;
		}
		DropboxClientHolder.setAccessToken(token);
		return true;
	}
}
