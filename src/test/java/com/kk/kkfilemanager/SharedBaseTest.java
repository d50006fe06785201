package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.widget.ListView;

import com.kk.kkfilemanager.Category.Favorite.FavoriteActivity;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.MainPage.FileFilterProvider.FileKind;
import com.kk.kkfilemanager.util.FileAssistantUtil.FileSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseTest {

    private static File newFile(File dir, String name, int bytes, long modified) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(modified);
        return f;
    }

    @Test
    public void kindOfAFileAndTheCategoryFilter() throws Exception {
        assertEquals(FileKind.App, FileFilterProvider.getFileKind("/sdcard/x.APK"));
        assertEquals(FileKind.Picture, FileFilterProvider.getFileKind("/sdcard/x.jpg"));
        assertEquals(FileKind.Video, FileFilterProvider.getFileKind("/sdcard/x.mp4"));
        assertEquals(FileKind.Music, FileFilterProvider.getFileKind("/sdcard/x.mp3"));
        assertEquals(FileKind.Doc, FileFilterProvider.getFileKind("/sdcard/x.pdf"));
        assertEquals(FileKind.Zip, FileFilterProvider.getFileKind("/sdcard/x.rar"));
        assertEquals(FileKind.Other, FileFilterProvider.getFileKind("/sdcard/noextension"));

        File dir = new File(Environment.getExternalStorageDirectory(), "mixed");
        new File(dir, "sub").mkdirs();
        newFile(dir, "song.mp3", 1, 0);
        newFile(dir, "photo.jpg", 1, 0);
        FileFilterProvider provider = new FileFilterProvider(RuntimeEnvironment.getApplication());
        assertEquals(3, dir.listFiles(provider.getFilter()).length);
        provider.setCurrentCategory(FileKind.Music);
        List<String> listed = new ArrayList<>();
        for (File f : dir.listFiles(provider.getFilter())) listed.add(f.getName());
        Collections.sort(listed);
        assertEquals(Arrays.asList("song.mp3", "sub"), listed);
    }

    @Test
    public void storageSummaryOfTheFirstMatchingVolume() {
        String internal = Environment.getExternalStorageDirectory().getPath();
        ShadowStatFs.registerStats(internal, 100, 20, 10);
        StorageVolume sd = new StorageVolume("/storage/1234-5678");
        sd.removable = true;
        List<StorageVolume> volumes = Arrays.asList(sd, new StorageVolume(internal));

        FileSummary summary = StorageVolume.getStorageInfo(volumes, false);
        assertEquals(internal, summary.path);
        assertEquals(100L * 4096, summary.total);
        assertEquals(10L * 4096, summary.available);
        assertEquals(90L * 4096, summary.usedSpace);
    }

    @Test
    public void pickingAFavouriteFolderReturnsItsPath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "Work");
        dir.mkdirs();
        FavoriteManager manager = FavoriteManager.getInstance(RuntimeEnvironment.getApplication());
        manager.addFavorite("Work", dir.getPath());
        assertTrue(new FavoriteManager(RuntimeEnvironment.getApplication()).isFavorite(dir.getPath()));

        Activity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.favorite_list);
        int position = -1;
        for (int i = 0; i < list.getCount(); i++) {
            if (dir.getPath().equals(((com.kk.kkfilemanager.Category.Favorite.FavoriteItem) list.getItemAtPosition(i)).path)) position = i;
        }
        shadowOf(list).performItemClick(position);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertNotNull(shadowOf(activity).getResultIntent());
        assertEquals(dir.getPath(), shadowOf(activity).getResultIntent().getStringExtra("favourite"));
    }
}
