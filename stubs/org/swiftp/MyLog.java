/*
 * Stand-in for MyLog of the FTP server library SwiFTP, which no registry serves.
 */
package org.swiftp;

import android.util.Log;

/**
 * Logger with a fixed tag. Levels are android.util.Log priorities.
 */
public class MyLog {
    protected final String tag;

    public MyLog(String tag) {
        this.tag = tag;
    }

    public void l(int level, String str) {
        l(level, str, false);
    }

    /**
     * sysOnly keeps a message out of a UI log; there is none here, so every message goes to the
     * system log.
     */
    public void l(int level, String str, boolean sysOnly) {
        Log.println(level, tag, str);
    }

    /** Logs a warning. */
    public void w(String str) {
        l(Log.WARN, str);
    }
}
