package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.kk.kkfilemanager.clear.CleanAppActivity;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.kk.kkfilemanager.clear.FileSizeHelper;
import com.kk.kkfilemanager.clear.JunkCleanFragment;
import com.kk.kkfilemanager.clear.PrefsHelper;
import com.kk.kkfilemanager.clear.SafeActivity;
import com.kk.kkfilemanager.cleananim.CleanAnimActivity;
import com.kk.kkfilemanager.memory.MemoryActivity;
import com.kk.kkfilemanager.util.ClickThrottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Junk cleaner, clean-done screen, process cleaner and the clean-tools screen (area G). */
@RunWith(RobolectricTestRunner.class)
public class CleanerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A file of bytes zeros under the shared storage. */
    private static File write(String path, long bytes) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            out.setLength(bytes);
        }
        return f;
    }

    private static String started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        ApplicationInfo ai = info.applicationInfo = new ApplicationInfo();
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.storageUuid = StorageManager.UUID_DEFAULT;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static View row(ExpandableListView list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView title = row.findViewById(textId);
            if (title != null && text.equals(title.getText().toString())) return row;
        }
        throw new AssertionError("no row " + text);
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        AppStartTest.collectTexts(view, out);
        return out;
    }

    private static View groupCheck(ExpandableListView list, String name) {
        return row(list, R.id.tv_group, name).findViewById(R.id.item_check);
    }

    private static void expand(ExpandableListView list, String group) {
        View row = row(list, R.id.tv_group, group);
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static CleanJunkActivity openJunkCleaner() throws Exception {
        // Each test is a fresh app process: the list of installed apps is cached per process.
        ReflectionHelpers.setStaticField(JunkCleanFragment.class, "installedApps", null);
        CleanJunkActivity activity = Robolectric.buildActivity(CleanJunkActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CleanJunkActivity.class)).setup().get();
        View before = activity.findViewById(R.id.before_list);
        waitFor(() -> before.getVisibility() == View.GONE);
        // System cache, temp and APK groups are selected on their own after 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void junkScanListsTheJunkAndCleanDeletesTheSelectionThenShowsTheAmount() throws Exception {
        File tmp = write("Download/a.tmp", 100);
        File log = write("logs/b.log", 200);
        File thumb = write("DCIM/.thumbnails/t.jpg", 300);
        File empty = new File(Environment.getExternalStorageDirectory(), "empty");
        empty.mkdirs();
        File big = write("Movies/big.mkv", 11 << 20);
        File xlog = write("tencent/MicroMsg/xlog/1.xlog", 500);
        File keep = write("Documents/keep.txt", 10);
        // A known leftover cache of an app that is not installed is neither listed nor deleted.
        File other = write("WhatsApp/.trash/x.jpg", 700);
        // Nor is the strongbox.
        File diary = write(".kkfile/diary.log", 200);
        File secret = write(".kkfile/private.mp4", 12 << 20);
        // WeChat is installed and holds 7000 bytes of system cache.
        install("com.tencent.mm", "WeChat");
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 7000;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                "com.tencent.mm", Process.myUserHandle(), stats);

        // The home screen's large-file/junk tile starts it with no extras.
        CleanJunkActivity activity = openJunkCleaner();
        ExpandableListView list = activity.findViewById(R.id.expandable_list);
        List<String> shown = texts(list);
        assertTrue(shown.containsAll(Arrays.asList("System cache", "6.8K", "Temporary files", "APK files", "None",
                "Large files", "11.0M", "WeChat", "500.0B")));

        // The user adds the large files (confirming the warning) and WeChat's leftover logs.
        groupCheck(list, "Large files").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select).performClick();
        groupCheck(list, "WeChat").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A system-cache row opens the app's system page, where its cache can be cleared.
        expand(list, "System cache");
        row(list, R.id.app_name, "WeChat").performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS package:com.tencent.mm",
                details.getAction() + " " + details.getData());

        long temp = tmp.length() + log.length() + thumb.length() + empty.length();
        String expected = new FileSizeHelper().formatSize(7000 + temp + big.length() + 500);
        activity.findViewById(R.id.clean_all).performClick();
        waitFor(activity::isFinishing);
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(CleanAnimActivity.class.getName(), done.getComponent().getClassName());
        assertEquals(expected, done.getStringExtra("clean_count"));
        for (File f : new File[] { tmp, log, thumb, empty, big, xlog }) assertFalse(f.getPath(), f.exists());
        assertTrue(keep.exists() && other.exists() && diary.exists() && secret.exists());
        assertFalse(shown.contains("WhatsApp"));

        // The done screen shows the amount, then the results screen, which closes it.
        CleanAnimActivity anim = Robolectric.buildActivity(CleanAnimActivity.class, done).setup().get();
        assertEquals("Cleaned " + expected, ((TextView) anim.findViewById(R.id.clean_count)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(SafeActivity.class.getName(), started(anim));
        Robolectric.buildActivity(SafeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(anim.isFinishing());
    }

    @Test
    public void onlyWhatTheUserPicksIsCleanedAndLargeFilesComeLargestFirst() throws Exception {
        File log = write("logs/b.log", 200);
        File tmp = write("Download/a.tmp", 100);
        File film = write("Movies/film.mkv", 3L << 30);
        File clip = write("Movies/clip.mp4", 20 << 20);
        CleanJunkActivity activity = openJunkCleaner();
        ExpandableListView list = activity.findViewById(R.id.expandable_list);
        View clean = activity.findViewById(R.id.clean_all);

        // The user unticks the temporary files: nothing is selected, so nothing is cleaned.
        groupCheck(list, "Temporary files").performClick();
        clean.performClick();
        assertEquals(app.getString(R.string.please_select), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        expand(list, "Large files");
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.indexOf("film.mkv") < shown.indexOf("clip.mp4"));
        // A large file is picked only through its warning: cancel leaves it, select picks it.
        row(list, R.id.app_name, "clip.mp4").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
        assertFalse(((CheckBox) row(list, R.id.app_name, "clip.mp4").findViewById(R.id.item_check)).isChecked());
        row(list, R.id.app_name, "clip.mp4").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        expand(list, "Temporary files");
        row(list, R.id.app_name, "Log files").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        clean.performClick();
        waitFor(activity::isFinishing);
        assertEquals(new FileSizeHelper().formatSize(200 + (20 << 20)),
                shadowOf(activity).getNextStartedActivity().getStringExtra("clean_count"));
        assertFalse(log.exists() || clip.exists());
        assertTrue(tmp.exists() && film.exists());
    }

    /** Game and Chat are installed; these processes run. */
    private void runningApps(String... names) {
        install("com.example.game", "Game");
        install("com.example.chat", "Chat");
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String name : names) processes.add(new ActivityManager.RunningAppProcessInfo(name, 100, new String[] { name }));
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(processes);
    }

    private CleanAppActivity openProcessCleaner() throws Exception {
        CleanAppActivity activity = Robolectric.buildActivity(CleanAppActivity.class,
                new Intent(app, CleanAppActivity.class)).setup().get();
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void processCleanerKillsTheRunningAppsThenShowsTheResults() throws Exception {
        runningApps("com.example.game", "com.example.chat:push", app.getPackageName());
        ActivityManager am = app.getSystemService(ActivityManager.class);
        CleanAppActivity activity = openProcessCleaner();
        RecyclerView grid = activity.findViewById(R.id.app);
        assertEquals(2, grid.getAdapter().getItemCount());
        waitFor(() -> PrefsHelper.getInt(app, "clean_app_size", 0) == 2);
        assertEquals("com.example.chat", shadowOf(am).getBackgroundPackage());

        // The ring runs to 100 in about 4 s, the icons go and the results screen follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, grid.getAdapter().getItemCount());
        assertTrue(activity.isFinishing());
        assertEquals(SafeActivity.class.getName(), started(activity));
    }

    @Test
    public void processCleanerFinishesAfterTheUserLeavesAndComesBack() throws Exception {
        runningApps("com.example.game", "com.example.chat");
        ActivityController<CleanAppActivity> screen = Robolectric.buildActivity(CleanAppActivity.class,
                new Intent(app, CleanAppActivity.class)).setup();
        waitFor(() -> PrefsHelper.getInt(app, "clean_app_size", 0) == 2);
        // A second into the ring the user leaves, then comes back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(screen.get().isFinishing());
        assertEquals(SafeActivity.class.getName(), started(screen.get()));
    }

    /** Opens the process cleaner after a clean of lastCount apps minutesAgo; true if it cleans. */
    private boolean cleansAfter(int lastCount, long minutesAgo) throws Exception {
        ReflectionHelpers.setStaticField(ShadowActivityManager.class, "backgroundPackage", null);
        ShadowToast.reset();
        PrefsHelper.putInt(app, "clean_app_size", lastCount);
        PrefsHelper.putString(app, "clean_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(new Date(System.currentTimeMillis() - minutesAgo * 60_000)));
        openProcessCleaner();
        Thread.sleep(300);
        boolean cleaned = shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage() != null;
        assertEquals(cleaned ? null : app.getString(R.string.nothing_clean), ShadowToast.getTextOfLatestToast());
        return cleaned;
    }

    @Test
    public void processCleanerRunsAgainOnlyWhenTheCountAndTheMinuteChanged() throws Exception {
        runningApps("com.example.game", "com.example.chat");
        // The same minute must last through the checks.
        if (LocalTime.now().getSecond() > 50) Thread.sleep(11_000);
        assertFalse(cleansAfter(2, 2));
        assertFalse(cleansAfter(1, 0));
        assertTrue(cleansAfter(1, 2));
        waitFor(() -> PrefsHelper.getInt(app, "clean_app_size", 0) == 2);
    }

    @Test
    public void toolsScreenEntriesOpenBoostAndJunkCleaner() throws Exception {
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, new Intent(app, SafeActivity.class)).setup().get();
        // The click throttle is static; a click of an earlier test must not swallow these.
        ReflectionHelpers.setStaticField(ClickThrottle.class, "lastClickTime", 0L);
        safe.findViewById(R.id.phone_boost).performClick();
        assertEquals(MemoryActivity.class.getName(), started(safe));
        Thread.sleep(1100);
        safe.findViewById(R.id.clean_garbage).performClick();
        assertEquals(CleanJunkActivity.class.getName(), started(safe));
        safe.findViewById(R.id.back_up).performClick();
        assertTrue(safe.isFinishing());
    }
}
