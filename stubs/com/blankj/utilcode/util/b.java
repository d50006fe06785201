/*
 * Stand-in for the library Blankj AndroidUtilCode (its AppUtils, under the shortened name the
 * app calls), which no registry serves in a form this code compiles against.
 */
package com.blankj.utilcode.util;

import android.app.Application;
import android.content.pm.PackageManager;

public final class b {
    private b() {}

    /**
     * The app's version name from its manifest, or "" when the package cannot be read.
     */
    public static String a() {
        Application app = Utils.getApp();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
