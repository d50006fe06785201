/*
 * Stand-in for ScreenUtils of the library Blankj AndroidUtilCode, which no registry serves in a form
 * this code compiles against.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public final class ScreenUtils {
    private ScreenUtils() {}

    /**
     * Makes the activity's window full screen, hiding the status bar.
     */
    public static void setFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
