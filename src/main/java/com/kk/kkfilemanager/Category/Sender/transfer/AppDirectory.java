/*
 * Holds the app's working folder path, computed once under external storage.
 */
package com.kk.kkfilemanager.Category.Sender.transfer;

import android.os.Environment;

public class AppDirectory {

    // 应用目录路径
    public static String appDir = Environment.getExternalStorageDirectory().getPath() + "/KKFileManager";

}
