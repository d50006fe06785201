/*
 * Stand-in for Defaults of the FTP server library SwiFTP, which no registry serves.
 */
package org.swiftp;

import android.os.Environment;

/**
 * The FTP server's default settings.
 */
public class Defaults {
    /** Directory the server is rooted at: the primary external storage. */
    public static final String chrootDir = Environment.getExternalStorageDirectory().getPath();
}
