/*
 * Stand-in for the FTP server library SwiFTP (its MyLog, under the shortened name the app calls),
 * which no registry serves.
 */
package org.swiftp;

import android.util.Log;

/**
 * Logger with a fixed tag. Levels are android.util.Log priorities.
 */
public class af {
    protected final String tag;

    public af(String tag) {
        this.tag = tag;
    }

    public void a(int level, String str) {
        a(level, str, false);
    }

    /**
     * sysOnly keeps a message out of a UI log; there is none here, so every message goes to the
     * system log.
     */
    public void a(int level, String str, boolean sysOnly) {
        Log.println(level, tag, str);
    }

    /** Logs a warning. */
    public void c(String str) {
        a(Log.WARN, str);
    }
}
