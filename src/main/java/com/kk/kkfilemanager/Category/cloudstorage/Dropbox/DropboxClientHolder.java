package com.kk.kkfilemanager.Category.cloudstorage.Dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

/**
 * The process-wide Dropbox client of the linked account. It talks to the Dropbox servers the SDK
 * names.
 */
public class DropboxClientHolder {
	private static DbxClientV2 client;
	private static String accessToken;

	/** Builds the client for this token; the same token keeps the client already built. */
	public static void setAccessToken(String token) {
		if (client == null || !token.equals(accessToken)) {
			client = new DbxClientV2(new DbxRequestConfig("kkfilemanager"), token);
			accessToken = token;
		}
	}

	/** Throws IllegalStateException until setAccessToken has run. */
	public static DbxClientV2 getClient() {
		if (client == null) {
			throw new IllegalStateException("Dropbox client not initialized");
		}
		return client;
	}

	/** The token getClient() was built with, or null. */
	static String getAccessToken() {
		return accessToken;
	}
}
