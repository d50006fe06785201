/*
 * Stand-in for BarUtils of the library Blankj AndroidUtilCode, which no registry serves in a form
 * this code compiles against.
 */
package com.blankj.utilcode.util;

import android.content.res.Resources;

public final class BarUtils {
    private BarUtils() {}

    /**
     * The status bar height in px, read from the system's status_bar_height dimension.
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(id);
    }
}
