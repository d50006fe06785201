package com.kk.kkfilemanager.Category.Sender.wifisend.model;

import com.kk.kkfilemanager.MainPage.FileFilterProvider;

/**
 * The kind of a transferred file. The receiver keeps each kind in a folder of this name.
 */
public enum TransferType {
    app, image, audio, video, zip, file;

    /**
     * The type of a file picked in the file browser: Music is audio, Picture is image, Doc and
     * anything unknown is file.
     */
    public static TransferType fromFileType(FileFilterProvider.FileKind kind) {
        if (kind == null) return file;
        switch (kind) {
            case App:
                return app;
            case Picture:
                return image;
            case Music:
                return audio;
            case Video:
                return video;
            case Zip:
                return zip;
            default:
                return file;
        }
    }
}
