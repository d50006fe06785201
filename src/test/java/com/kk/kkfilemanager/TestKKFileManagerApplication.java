package com.kk.kkfilemanager;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * Robolectric uses this in place of the app's Application. It gives the emulated phone what a
 * real one has before the app starts: shared storage mounted as the primary volume, 64 GB with
 * 16 GB free, and a MediaStore (host.MediaStoreProvider) that lists the files on that storage.
 */
public class TestKKFileManagerApplication extends KKFileManagerApplication {

    @Override
    public void onCreate() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf((StorageManager) getSystemService(STORAGE_SERVICE)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal storage", UserHandle.getUserHandleForUid(0),
                        Environment.MEDIA_MOUNTED).setIsPrimary(true).setIsEmulated(true).build());
        ShadowStatFs.registerStats(root, 16 * 1024 * 1024, 4 * 1024 * 1024, 4 * 1024 * 1024);
        Robolectric.setupContentProvider(host.MediaStoreProvider.class, MediaStore.AUTHORITY);
        super.onCreate();
    }
}
