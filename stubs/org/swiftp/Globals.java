/*
 * Stand-in for Globals of the FTP server library SwiFTP, which no registry serves.
 */
package org.swiftp;

import android.content.Context;

import java.io.File;

/**
 * Process-wide state of the FTP server: the context it runs with, its last error and the
 * directory it is rooted at.
 */
public class Globals {
    private static Context context;
    private static String lastError;
    private static File chrootDir;

    /** The context set with setContext, or null before that. */
    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        Globals.context = context;
    }

    /** Records the last error; null clears it. */
    public static void setLastError(String lastError) {
        Globals.lastError = lastError;
    }

    /** The directory the server is rooted at, or null before setChrootDir was given one. */
    public static File getChrootDir() {
        return chrootDir;
    }

    /** Roots the server at dir; anything that is not a directory is ignored. */
    public static void setChrootDir(File dir) {
        if (dir.isDirectory()) {
            chrootDir = dir;
        }
    }
}
