/*
 * Plain holder for one app's package name, display name and icon. Only the package name can be
 * read back, which is what the white-list match compares against.
 */
package com.kk.kkfilemanager.memory;

import android.graphics.drawable.Drawable;

public class AppEntry {
    String packageName;

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    Drawable icon;

    public void setName(String name) {
        this.name = name;
    }

    String name;


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    
}
