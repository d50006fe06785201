/*
 * Stand-in for the FTP server library SwiFTP (its Defaults, under the shortened name the app
 * calls), which no registry serves.
 */
package org.swiftp;

import android.os.Environment;

/**
 * The FTP server's default settings.
 */
public class ac {
    /** Directory the server is rooted at: the primary external storage. */
    public static final String i = Environment.getExternalStorageDirectory().getPath();
}
