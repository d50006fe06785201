/*
 * Stand-in for the FTP server library SwiFTP (its Globals, under the shortened name the app
 * calls), which no registry serves.
 */
package org.swiftp;

import android.content.Context;

import java.io.File;

/**
 * Process-wide state of the FTP server: the context it runs with, its last error and the
 * directory it is rooted at.
 */
public class ae {
    private static Context context;
    private static String lastError;
    private static File chrootDir;

    /** The context set with a(Context), or null before that. */
    public static Context c() {
        return context;
    }

    public static void a(Context context) {
        ae.context = context;
    }

    /** Records the last error; null clears it. */
    public static void a(String lastError) {
        ae.lastError = lastError;
    }

    /** The directory the server is rooted at, or null before a(File) was given one. */
    public static File b() {
        return chrootDir;
    }

    /** Roots the server at dir; anything that is not a directory is ignored. */
    public static void a(File dir) {
        if (dir.isDirectory()) {
            chrootDir = dir;
        }
    }
}
