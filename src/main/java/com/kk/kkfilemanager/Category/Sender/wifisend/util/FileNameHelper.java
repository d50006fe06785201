package com.kk.kkfilemanager.Category.Sender.wifisend.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * The name a file is sent under. Installed apps all live in a "base.apk", so an APK is named after
 * its app instead: "label.apk", or "package.apk" when it has no label.
 */
public class FileNameHelper {
    public static String getName(String path) {
        if (path.toLowerCase().endsWith(".apk")) {
            PackageManager pm = KKFileManagerApplication.getInstance().getPackageManager();
            PackageInfo info = pm.getPackageArchiveInfo(path, 0);
            if (info != null && info.applicationInfo != null) {
                ApplicationInfo app = info.applicationInfo;
                app.sourceDir = path;
                app.publicSourceDir = path;
                CharSequence label = app.loadLabel(pm);
                String name = label == null ? "" : label.toString().replace('/', '_').trim();
                return (name.length() > 0 ? name : info.packageName) + ".apk";
            }
        }
        return TransferUtils.getFileName(path);
    }
}
