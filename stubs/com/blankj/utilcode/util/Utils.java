/*
 * Stand-in for Utils of the library Blankj AndroidUtilCode, which no registry serves in a form
 * this code compiles against.
 */
package com.blankj.utilcode.util;

import android.app.Application;

/**
 * Holds the Application that the other classes of this package work with. The app calls
 * init(Application) once, from its Application.onCreate.
 */
public final class Utils {
    private static Application app;

    private Utils() {}

    public static void init(Application application) {
        app = application;
    }

    /**
     * Throws NullPointerException when init(Application) was not called.
     */
    public static Application getApp() {
        if (app == null) {
            throw new NullPointerException("Utils.init(Application) was not called");
        }
        return app;
    }
}
