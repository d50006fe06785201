/*
 * Stand-in for the library Blankj AndroidUtilCode (its ScreenUtils, under the shortened name the
 * app calls), which no registry serves in a form this code compiles against.
 */
package com.blankj.utilcode.util;

import android.app.Activity;
import android.view.WindowManager;

public final class e {
    private e() {}

    /**
     * Makes the activity's window full screen, hiding the status bar.
     */
    public static void a(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
