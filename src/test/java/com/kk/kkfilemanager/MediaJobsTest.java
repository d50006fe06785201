package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.MultiMedia.fileops.FileOperation;
import com.kk.kkfilemanager.Category.music.MusicActivity;
import com.kk.kkfilemanager.Category.music.MusicFragment;
import com.kk.kkfilemanager.Category.picture.Activity.FolderActivity;
import com.kk.kkfilemanager.Category.picture.Activity.ImageActivity;
import com.kk.kkfilemanager.Category.picture.Activity.PhotoActivity;
import com.kk.kkfilemanager.Category.picture.Fragment.ImagePagerFragment;
import com.kk.kkfilemanager.Category.video.VideoActivity;
import com.kk.kkfilemanager.boostanim.BoostAnimActivity;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.kk.kkfilemanager.memory.BoostActivity;
import com.kk.kkfilemanager.memory.MemoryActivity;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Area F: music, pictures, video and phone boost, each started the way the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class MediaJobsTest {

    private static File newFile(String dir, String name, int bytes, long modifiedSecs) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), dir);
        folder.mkdirs();
        File f = new File(folder, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        f.setLastModified(modifiedSecs * 1000);
        return f;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((FileItem) list.getItemAtPosition(i)).name);
        return names;
    }

    @Test
    public void musicListsAudioNewestFirstSortsAndReturnsTheCount() throws Exception {
        newFile("Music", "old.mp3", 300, 1_000_000);
        newFile("Download", "new.ogg", 100, 2_000_000);
        newFile("Music", "notes.txt", 10, 3_000_000);
        MusicActivity activity = start(MusicActivity.class, new Intent(RuntimeEnvironment.getApplication(), MusicActivity.class));
        ListView list = activity.findViewById(R.id.category);
        waitFor(() -> list.getCount() == 2);
        assertEquals(Arrays.asList("new.ogg", "old.mp3"), names(list));
        assertEquals(View.GONE, activity.findViewById(R.id.scanning).getVisibility());

        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_sort_by_size));
        assertEquals(Arrays.asList("old.mp3", "new.ogg"), names(list));
        // a rescan, as after a delete or rename, keeps the picked sort
        newFile("Music", "mid.mp3", 200, 3_000_000);
        ((MusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.music_list)).onSelectionChanged();
        waitFor(() -> list.getCount() == 3);
        assertEquals(Arrays.asList("old.mp3", "mid.mp3", "new.ogg"), names(list));

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(3, shadowOf(activity).getResultIntent().getIntExtra("music_count", -1));
    }

    /** The grid a category fragment shows (its container in the activity has the same id). */
    private static GridView grid(android.support.v4.app.FragmentActivity activity, int id) {
        return (GridView) activity.getSupportFragmentManager().findFragmentById(id).getView().findViewById(id);
    }

    private static String cellText(AdapterView<?> grid, int position, int textId) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return ((TextView) cell.findViewById(textId)).getText().toString();
    }

    @Test
    public void picturesShowImageFoldersThenOneFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File a = newFile("Pictures", "a.jpg", 10, 1_000_000);
        newFile("Pictures", "b.png", 10, 2_000_000);
        newFile("Pictures", "empty.jpg", 0, 4_000_000);
        newFile("Pictures", "empty.gif", 0, 4_500_000);
        newFile("Pictures", "x.txt", 10, 5_000_000);
        newFile("DCIM/Camera", "c.jpg", 10, 3_000_000);
        FolderActivity folders = start(FolderActivity.class, new Intent(app, FolderActivity.class));
        GridView grid = grid(folders, R.id.folder_grid);
        assertEquals(2, grid.getCount());
        assertEquals("Camera(1)", cellText(grid, 0, R.id.group_title));
        assertEquals("Pictures(2)", cellText(grid, 1, R.id.group_title));

        shadowOf(grid).performItemClick(1);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(a.getParent(), open.getStringExtra("EXTRA_SELECTED_FOLDER"));

        // Only the non-empty images right in that folder, newest first.
        ImageActivity images = start(ImageActivity.class, open);
        assertEquals(Arrays.asList("b.png", "a.jpg"), names(grid(images, R.id.image_grid)));
        // a tap opens the photo pager over the album at that picture
        shadowOf(grid(images, R.id.image_grid)).performItemClick(1);
        PhotoActivity photos = start(PhotoActivity.class, shadowOf(app).getNextStartedActivity());
        ViewPager pager = ((ImagePagerFragment) photos.getSupportFragmentManager().findFragmentById(R.id.photoPagerFragment)).getViewPager();
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // a checked folder's delete counts only its listed images
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        folders.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(app.getString(R.string.operation_delete_confirm_message, 2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();

        folders.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(3, shadowOf(folders).getResultIntent().getIntExtra("pic_count", -1));
    }

    @Test
    public void deletingSelectedImagesAndFolders() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File a = newFile("Pictures", "a.jpg", 10, 1_000_000);
        File b = newFile("Pictures", "b.png", 10, 2_000_000);
        File c = newFile("DCIM/Camera", "c.jpg", 10, 3_000_000);
        File d = newFile("DCIM/Camera", "d.gif", 10, 4_000_000);

        // One image: long-press selects it, delete asks, confirming removes only that file.
        ImageActivity images = start(ImageActivity.class,
                new Intent(app, ImageActivity.class).putExtra("EXTRA_SELECTED_FOLDER", a.getParent()));
        GridView grid = grid(images, R.id.image_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 1, 1);
        images.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !a.exists());
        assertTrue(b.exists());
        waitFor(() -> grid.getCount() == 1);
        assertEquals(Arrays.asList("b.png"), names(grid));

        // A whole folder: every image in it goes, the other folder stays.
        FolderActivity folders = start(FolderActivity.class, new Intent(app, FolderActivity.class));
        GridView folderGrid = grid(folders, R.id.folder_grid);
        folderGrid.getOnItemLongClickListener().onItemLongClick(folderGrid, null, 0, 0);
        // select all, then a tap leaves the other folder out
        folders.getActionMode().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        shadowOf(folderGrid).performItemClick(1);
        folders.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(app.getString(R.string.operation_delete_confirm_message, 2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !c.exists() && !d.exists());
        assertTrue(b.exists());
        waitFor(() -> folderGrid.getCount() == 1);
        assertEquals("Pictures(1)", cellText(folderGrid, 0, R.id.group_title));
    }

    @Test
    public void selectAllAfterDeselectingOneSelectsAllAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File a = newFile("Pictures", "a.jpg", 10, 1_000_000);
        newFile("Pictures", "b.png", 10, 2_000_000);
        ImageActivity images = start(ImageActivity.class,
                new Intent(app, ImageActivity.class).putExtra("EXTRA_SELECTED_FOLDER", a.getParent()));
        GridView grid = grid(images, R.id.image_grid);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        images.getActionMode().getMenu().performIdentifierAction(R.id.action_select_all, 0);
        shadowOf(grid).performItemClick(0); // one left out
        images.getActionMode().getMenu().performIdentifierAction(R.id.action_select_all, 0); // all again, not none
        images.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(app.getString(R.string.operation_delete_confirm_message, 2),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void twoDeleteBatchesQueuedTogetherBothGo() throws Exception {
        File x = newFile("Download", "x.txt", 10, 1_000_000);
        File y = newFile("Download", "y.txt", 10, 1_000_000);
        List<Runnable> queued = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(queued::add); // both tasks wait, as behind a busy executor
        FileOperation op = new FileOperation(RuntimeEnvironment.getApplication());
        op.deleteFiles(new ArrayList<>(Arrays.asList(FileAssistantUtil.getFileItem(x.getPath()))));
        op.deleteFiles(new ArrayList<>(Arrays.asList(FileAssistantUtil.getFileItem(y.getPath()))));
        for (Runnable task : queued) task.run();
        assertFalse(x.exists());
        assertFalse(y.exists());
    }

    @Test
    public void videosListNewestFirstOpenInAPlayerAndReturnTheCount() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        newFile("Movies", "old.mp4", 2048, 1_000_000);
        File newest = newFile("DCIM", "new.3gp", 10, 2_000_000);
        newFile("DCIM", "song.mp3", 10, 3_000_000);
        VideoActivity activity = start(VideoActivity.class, new Intent(app, VideoActivity.class));
        GridView grid = grid(activity, R.id.video_grid);
        assertEquals(Arrays.asList("new.3gp", "old.mp4"), names(grid));
        assertEquals(" 1970/1/12  2.0 KB", cellText(grid, 1, R.id.txtDate));
        assertEquals("old.mp4", cellText(grid, 1, R.id.txtName));

        shadowOf(grid).performItemClick(0);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getType().startsWith("video/"));
        assertTrue(view.getData().toString().endsWith(newest.getName()));

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, shadowOf(activity).getResultIntent().getIntExtra("video_count", -1));
    }

    /** A running service of pkg; installed with these flags unless below 0 (this app). */
    private static void runningApp(String pkg, int flags, int pid) {
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.process = pkg;
        service.pid = pid;
        service.uid = 10000 + pid;
        services.add(service);
        if (flags < 0) return;
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        info.packageName = info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        info.applicationInfo.nonLocalizedLabel = pkg.substring(pkg.lastIndexOf('.') + 1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    private static final List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();

    private static final long MB = 1024 * 1024;

    /** Robolectric's ActivityManager plus what it lacks: each process uses pid MB; a kill frees it. */
    @Implements(ActivityManager.class)
    public static class ProcessMemoryShadow extends ShadowActivityManager {
        @Implementation
        protected void killBackgroundProcesses(String pkg) {
            super.killBackgroundProcesses(pkg);
            ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
            getMemoryInfo(memory);
            for (ActivityManager.RunningServiceInfo s : services) if (s.process.equals(pkg)) memory.availMem += s.pid * MB;
            setMemoryInfo(memory);
        }

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = pids[i] * 1024;
            }
            return infos;
        }
    }

    @Test
    @Config(shadows = ProcessMemoryShadow.class)
    public void boostKillsTheCheckedAppsAndShowsTheResult() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        services.clear();
        runningApp("com.example.game", 0, 101);
        // the game's label is styled text, as some apps' labels are
        PackageInfo game = app.getPackageManager().getPackageInfo("com.example.game", 0);
        game.applicationInfo.nonLocalizedLabel = new SpannableString("game");
        shadowOf(app.getPackageManager()).installPackage(game);
        runningApp("com.android.systemthing", ApplicationInfo.FLAG_SYSTEM, 102);
        runningApp(app.getPackageName(), -1, 103);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        memoryInfo.totalMem = 4096 * MB;
        memoryInfo.availMem = 1000 * MB;
        shadowOf(am).setMemoryInfo(memoryInfo);

        MemoryActivity memory = start(MemoryActivity.class, new Intent(app, MemoryActivity.class));
        assertEquals(app.getString(R.string.total_memory) + " 4096MB", ((TextView) memory.findViewById(R.id.total)).getText().toString());
        ListView list = memory.findViewById(R.id.memory_list);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);

        // Killable apps first, checked; a system app is listed but not checked.
        assertEquals("game", cellText(list, 0, R.id.app_name));
        assertEquals("101.00MB", cellText(list, 0, R.id.app_size));
        assertTrue(((CheckBox) list.getAdapter().getView(0, null, list).findViewById(R.id.item_check)).isChecked());
        assertFalse(((CheckBox) list.getAdapter().getView(1, null, list).findViewById(R.id.item_check)).isChecked());

        memory.findViewById(R.id.cleanall).performClick();
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        assertTrue(memory.isFinishing());
        Intent anim = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostAnimActivity.class.getName(), anim.getComponent().getClassName());
        assertEquals("101MB", anim.getStringExtra("boost_count"));

        // The animation passes the gain on to the result page, which offers the junk cleaner.
        start(BoostAnimActivity.class, anim);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), result.getComponent().getClassName());
        BoostActivity boost = start(BoostActivity.class, result);
        assertEquals(app.getString(R.string.one_clean) + " 101MB", ((TextView) boost.findViewById(R.id.boost_text)).getText().toString());
        boost.findViewById(R.id.clean_garbage).performClick();
        assertEquals(CleanJunkActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boostWithNothingRunningGoesStraightToTheResultPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MemoryActivity memory = start(MemoryActivity.class, new Intent(app, MemoryActivity.class));
        waitFor(memory::isFinishing); // Robolectric reports no running services
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(BoostActivity.class.getName(), next.getComponent().getClassName());
        BoostActivity boost = start(BoostActivity.class, next);
        assertEquals("Boosted", ((TextView) boost.findViewById(R.id.boost_text)).getText().toString());
    }
}
