package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.widget.ListView;

import com.kk.kkfilemanager.Category.Favorite.FavoriteActivity;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.MainPage.FileFilterProvider.FileKind;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.util.FileAssistantUtil;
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

    private static List<String> names(List<FileItem> items) {
        List<String> names = new ArrayList<>();
        for (FileItem item : items) names.add(item.name);
        return names;
    }

    @Test
    public void fileEntriesCarryOneSetOfFields() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        newFile(dir, "a.txt", 10, 1000_000L);
        newFile(dir, ".hidden", 1, 1000_000L);

        FileItem file = FileAssistantUtil.getFileItem(new File(dir, "a.txt").getPath());
        assertEquals("a.txt", file.name);
        assertEquals(10, file.size);
        assertFalse(file.isDirectory);
        assertTrue(file.valid);
        assertNull(FileAssistantUtil.getFileItem(new File(dir, "missing").getPath()));

        FileItem folder = FileAssistantUtil.buildFileEntry(dir, null, false);
        assertEquals(dir.getPath(), folder.path);
        assertTrue(folder.isDirectory);
        assertEquals(1, folder.count);
        assertEquals(2, FileAssistantUtil.buildFileEntry(dir, null, true).count);
    }

    @Test
    public void hiddenFilesShowOnlyWhenTheSettingIsOn() {
        File hidden = new File(Environment.getExternalStorageDirectory(), ".nomedia");
        AppSettings.getInstance().setShowHiddenFiles(false);
        assertFalse(FileAssistantUtil.canAccessFile(hidden));
        AppSettings.getInstance().setShowHiddenFiles(true);
        assertTrue(FileAssistantUtil.canAccessFile(hidden));
        AppSettings.getInstance().setShowHiddenFiles(false);
    }

    @Test
    public void sortOrdersFollowTheStoredMethod() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        List<FileItem> items = new ArrayList<>();
        items.add(FileAssistantUtil.getFileItem(newFile(dir, "b.zip", 30, 3000_000L).getPath()));
        items.add(FileAssistantUtil.getFileItem(newFile(dir, "c.apk", 10, 2000_000L).getPath()));
        items.add(FileAssistantUtil.getFileItem(newFile(dir, "a.txt", 20, 1000_000L).getPath()));
        FileSorter sorter = new FileSorter();

        Collections.sort(items, sorter.getComparator());
        assertEquals(Arrays.asList("a.txt", "b.zip", "c.apk"), names(items));
        Collections.sort(items, sorter.getComparator("size"));
        assertEquals(Arrays.asList("b.zip", "a.txt", "c.apk"), names(items));
        Collections.sort(items, sorter.getComparator("date"));
        assertEquals(Arrays.asList("b.zip", "c.apk", "a.txt"), names(items));
        sorter.setMethod(FileSorter.SortMethod.type);
        Collections.sort(items, sorter.getComparator());
        assertEquals(Arrays.asList("c.apk", "a.txt", "b.zip"), names(items));
        // an unknown stored value falls back to the name order
        Collections.sort(items, sorter.getComparator("bogus"));
        assertEquals(Arrays.asList("a.txt", "b.zip", "c.apk"), names(items));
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
    public void documentSelectionMatchesOnlyDocumentTypes() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE files (_data TEXT, mime_type TEXT)");
        db.execSQL("INSERT INTO files VALUES ('a.pdf', 'application/pdf'), ('b.txt', 'text/plain'),"
                + " ('c.jpg', 'image/jpeg'), ('d.xls', 'application/vnd.ms-excel')");
        String selection = FileFilterProvider.buildSelection(FileAssistantUtil.documentMimeTypes.iterator());
        Cursor c = db.query("files", new String[] { "_data" }, selection, null, null, null, "_data");
        List<String> found = new ArrayList<>();
        while (c.moveToNext()) found.add(c.getString(0));
        assertEquals(Arrays.asList("a.pdf", "b.txt", "d.xls"), found);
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
    public void recentFilesAreStoredAndGroupedByFolder() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        long now = System.currentTimeMillis() / 1000;
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data", "_size", "date_modified", "mime_type" });
        rows.addRow(new Object[] { 1, newFile(dir, "a.pdf", 5, 0).getPath(), 5, now, null });
        rows.addRow(new Object[] { 2, newFile(dir, "b.pdf", 6, 0).getPath(), 6, now, "application/pdf" });
        rows.addRow(new Object[] { 3, "/gone/c.pdf", 7, now, "application/pdf" });
        RecentFileStore store = new RecentFileStore(RuntimeEnvironment.getApplication());
        store.rebuildRecentFiles(new Cursor[] { rows });

        List<List<FileItem>> groups = store.groupRecentFiles(store.queryRecentFiles(7));
        assertEquals(1, groups.size());
        assertEquals(Arrays.asList("a.pdf", "b.pdf"), names(groups.get(0)));
        assertEquals(6, groups.get(0).get(1).size);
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
