package com.kk.kkfilemanager.Category.Sender.wifisend.util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

/**
 * Icons of transfer rows. There is no Context argument, so resources come from the application.
 */
public class FileIconHelper {
    private static FileIconProvider iconProvider;

    public static FileFilterProvider.FileKind getFileType(String path) {
        return FileFilterProvider.getFileKind(path);
    }

    /**
     * The icon of the type, or for a plain file the icon of its extension.
     */
    public static Drawable getPendingIcon(String path, TransferType type) {
        Context context = KKFileManagerApplication.getInstance();
        return context.getResources().getDrawable(getIconResource(path, type));
    }

    /**
     * Once the file is all there, an APK shows its app's own icon; other files the pending icon.
     */
    public static Drawable getCompletedIcon(String path, TransferType type) {
        if (type == TransferType.app && path != null) {
            Drawable icon = FileAssistantUtil.getApkIcon(KKFileManagerApplication.getInstance(), path);
            if (icon != null) return icon;
        }
        return getPendingIcon(path, type);
    }

    /**
     * The completed icon of a received file, where category is its TransferItem.getCategory().
     */
    public static Drawable getIcon(String category, String path) {
        TransferType type = null;
        for (TransferType t : TransferType.values()) {
            if (t.name().equals(category)) type = t;
        }
        return getCompletedIcon(path, type);
    }

    private static int getIconResource(String path, TransferType type) {
        if (type == null) type = TransferType.fromFileType(path == null ? null : getFileType(path));
        switch (type) {
            case app:
                return R.drawable.file_icon_apk;
            case image:
                return R.drawable.file_icon_picture;
            case audio:
                return R.drawable.file_icon_music;
            case video:
                return R.drawable.file_icon_video;
            case zip:
                return R.drawable.file_icon_zip;
            default:
                if (path == null) return R.drawable.file_icon_default;
                if (iconProvider == null) iconProvider = new FileIconProvider(KKFileManagerApplication.getInstance());
                return iconProvider.getIconResource(FileAssistantUtil.getFileExtension(path));
        }
    }
}
