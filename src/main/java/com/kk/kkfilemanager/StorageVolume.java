/*
 * Lists the device's storage volumes by calling StorageManager's hidden getVolumeList through
 * reflection, and reports space on one of them. getVolumes picks one of two readers by API level.
 * The legacy reader keeps only mounted, writable directories and fills state and removable, while
 * the API 23 reader keeps every volume and sets only path and removable. getStorageInfo then takes
 * such a list and measures, with StatFs, the first volume whose removable flag matches the one
 * asked for.
 */
package com.kk.kkfilemanager;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.Log;

import com.kk.kkfilemanager.util.FileAssistantUtil.FileSummary;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A representation of a storage volume on an Android device.
 */
public class StorageVolume {

    /**
     * The state of this storage volume.
     */
    public String state;
    /**
     * Whether this is a removable storage volume.
     */
    public boolean removable;
    /**
     * The path to this storage volume.
     */
    public String path;

    /**
     * Construct a new StorageVolume.
     *
     * @param path The path to this volume.
     */
    public StorageVolume(String path) {
        this.path = path;
    }

    /**
     * Determines whether the state of the storage indicated by this StorageVolume is mounted.
     *
     * @return true if the state is mounted otherwise false.
     */
    public boolean isMounted() {
        // State stays null when no state was read, and then this returns false.
        return Environment.MEDIA_MOUNTED.equals(this.state);
    }

    /**
     * Get the storage volumes present on the device, read through reflection on StorageManager.
     *
     * @param activity The context to retrieve the System Service from.
     * @return a list of StorageVolume objects; on API 23 and above null if reflection fails.
     */
    public static List<StorageVolume> getVolumes(Context activity) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? getVolumesApi23(activity)
                : getVolumesLegacy(activity);
    }

    /**
     * Returns a summary for the first volume whose removable flag matches; a path StatFs rejects
     * is logged and the loop moves on to the next volume. Null means no matching volume could be
     * measured, and the list itself must be non-null.
     */
    public static FileSummary getStorageInfo(List<StorageVolume> volumes, boolean removable) {
        for (StorageVolume storageVolume : volumes
                ) {
            if (storageVolume.removable == removable) {
                try {
                    StatFs statFs = new StatFs(storageVolume.path);
                    // Sizes are in bytes: 1000 blocks of 4096 bytes with 250 available give total
                    // 4,096,000, available 1,024,000 and used 3,072,000. Because available
                    // excludes blocks reserved for the system, usedSpace counts those reserved
                    // blocks too.
                    long blockCount = statFs.getBlockCount();
                    long blockSize = statFs.getBlockSize();
                    long availableBlocks = statFs.getAvailableBlocks();
                    statFs.getFreeBlocks();
                    FileSummary fileSummary = new FileSummary();
                    fileSummary.total = blockCount * blockSize;
                    fileSummary.available = availableBlocks * blockSize;
                    fileSummary.usedSpace = fileSummary.total - fileSummary.available;
                    fileSummary.path = storageVolume.path;
                    return fileSummary;
                } catch (IllegalArgumentException e) {
                    Log.e("StorageInfo", e.toString());
                }

            }
        }
        return null;
    }


    /**
     * Builds the list one volume at a time; a reflection failure inside the loop ends it, and the
     * volumes collected so far are still returned, so the result is never null.
     */
    private static List<StorageVolume> getVolumesLegacy(Context activity) {
        ArrayList<StorageVolume> volumes = new ArrayList<>();

        StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
        // getVolumeList is a hidden API, so it is reached through reflection.
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            getVolumeList.setAccessible(true);
            Object[] storageVolumes = (Object[]) getVolumeList.invoke(storageManager);

            if (storageVolumes != null) {
                for (Object storageVolume : storageVolumes) {
                    String path = (String) storageVolume.getClass()
                            .getMethod("getPath")
                            .invoke(storageVolume);

                    StorageVolume volume = new StorageVolume(path);
                    // Verify that this volume is a valid directory and writable.
                    File volumeDir = new File(volume.path);
                    // Volumes that are missing, are not directories or are not writable are
                    // skipped before any state lookup.
                    if (!volumeDir.exists() || !volumeDir.isDirectory() || !volumeDir.canWrite()) {
                        continue;
                    }

                    Method isRemovable = storageVolume.getClass().getMethod("isRemovable");

                    // A failed state lookup leaves state null, so the isMounted check below drops
                    // the volume.
                    try {
                        Method getVolumeState = StorageManager.class.getMethod("getVolumeState",
                                new Class[]{String.class});
                        volume.state = (String) getVolumeState.invoke(storageManager, volume.path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (volume.isMounted()) {
                        // The removable flag is read only for volumes that are kept.
                        volume.removable = (Boolean) isRemovable.invoke(storageVolume);
                        volumes.add(volume);
                    }
                }
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        volumes.trimToSize();
        return volumes;
    }

    /**
     * Resolves every reflective method before reading any volume, so a missing method makes the
     * call return null with no partial list. Every volume is added whatever its mount state, and
     * state is never assigned, so isMounted returns false on these objects.
     */
    private static List<StorageVolume> getVolumesApi23(Context activity) {
        try {
            Method getVolumeList = StorageManager.class.getMethod("getVolumeList");
            Method getVolumeState = StorageManager.class.getMethod("getVolumeState", String.class);
            StorageManager storageManager = (StorageManager) activity.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            Method getPath = storageVolumeClazz.getMethod("getPath");
            Object[] result = (Object[]) getVolumeList.invoke(storageManager);
            List<StorageVolume> storageVolumes = new ArrayList<>();

            for (Object obj : result) {
                String path = (String) getPath.invoke(obj);
                // Path and removable flag are read for each volume before its state is queried by
                // path.
                boolean isRemovableStore = (Boolean) isRemovable.invoke(obj);

                StorageVolume storageVolume = new StorageVolume(path);
                boolean equals = ((String) getVolumeState.invoke(storageManager, path))
                        .equals(Environment.MEDIA_MOUNTED);

                if (equals) {
                    storageVolume.removable = isRemovableStore;
                } else {
                    storageVolume.removable = isRemovableStore;
                }
                storageVolumes.add(storageVolume);
            }
            return storageVolumes;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }
}
