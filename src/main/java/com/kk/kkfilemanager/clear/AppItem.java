/*
 * Pairs a package name with its loaded icon for the app grid.
 */
package com.kk.kkfilemanager.clear;

import android.graphics.drawable.Drawable;

public class AppItem {
    public String packageName;//应用包名
    public Drawable icon;//应用图标

    public Drawable getIcon() {
        return icon;
    }
}
