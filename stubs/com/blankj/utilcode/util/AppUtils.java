/*
 * Stand-in for AppUtils of the library Blankj AndroidUtilCode, which no registry serves in a form
 * this code compiles against.
 */
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.pm.PackageManager;

public final class AppUtils {
    private AppUtils() {}

    /**
     * The app's version name from its manifest, or "" when the package cannot be read.
     */
    public static String getAppVersionName() {
        Application app = Utils.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
