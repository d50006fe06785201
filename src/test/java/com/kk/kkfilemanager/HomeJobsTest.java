package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.blankj.utilcode.util.PermissionUtils;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.apk.packages.InstalledAppLister;
import com.kk.kkfilemanager.FileList.FileViewActivity;
import com.kk.kkfilemanager.MainPage.FileFilterProvider.FileKind;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.daemon.AliveJobService;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.TimeZone;

/** The home screen, its drawer, the settings, the new-files push and the splash's denied paths. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The home screen once its storage card has loaded. */
    private static FileExplorerTabActivity startHome() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileExplorerTabActivity home = Robolectric.buildActivity(FileExplorerTabActivity.class).setup().get();
        View loading = home.findViewById(R.id.loading_layout);
        for (int i = 0; i < 100 && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.GONE, loading.getVisibility());
        return home;
    }

    /** A user taps no faster than once a second; ClickThrottle drops quicker taps. */
    private static void click(Activity activity, int id) throws Exception {
        Field last = ClickThrottle.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void newFiles(String... paths) throws Exception {
        for (String path : paths) {
            File file = new File(root, path);
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[100]);
            }
        }
    }

    private String userApps() {
        return "(" + InstalledAppLister.getNonSystemPackageNames(app.getPackageManager()).size() + ")";
    }

    @Test
    public void tilesCountTheFilesOnStorageAndTheRecentListIsRebuilt() throws Exception {
        newFiles("DCIM/a.jpg", "DCIM/b.png", "Music/song.mp3", "Movies/clip.mp4", "Download/pack.zip", "Download/notes.txt");
        new File(root, "Work").mkdirs();
        FavoriteManager favorites = new FavoriteManager(app);
        favorites.addFavorite("Work", new File(root, "Work").getPath());
        favorites.loadFavorites(); // the preset folders that exist, and Work

        FileExplorerTabActivity home = startHome();
        for (int i = 0; i < 100 && text(home, R.id.category_picture_count).isEmpty(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("(2)", text(home, R.id.category_picture_count));
        assertEquals("(1)", text(home, R.id.category_music_count));
        assertEquals("(1)", text(home, R.id.category_video_count));
        assertEquals("(1)", text(home, R.id.category_zip_count));
        assertEquals("(" + favorites.getFavoriteCount() + ")", text(home, R.id.category_favorite_count));
        assertEquals(userApps(), text(home, R.id.category_app_count));

        // The home page rebuilds the recent-file list the recent screen shows.
        RecentFileStore recent = new RecentFileStore(app);
        for (int i = 0; i < 100 && recent.queryRecentFiles(1).getCount() < 6; i++) {
            Thread.sleep(50);
        }
        assertEquals(6, recent.queryRecentFiles(1).getCount());

        // A picture deleted in the browser leaves the tile and the recent list.
        FileViewActivity browser = Robolectric.buildActivity(FileViewActivity.class, new Intent(app, FileViewActivity.class)
                .putExtra("storage_path", new File(root, "DCIM").getPath())).setup().get();
        ListView files = browser.findViewById(R.id.file_path_list);
        files.layout(0, 0, 480, 2000);
        files.getChildAt(1).performLongClick(); // b.png
        browser.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        for (int i = 0; i < 100 && !text(home, R.id.category_picture_count).equals("(1)"); i++) {
            Thread.sleep(50);
            idle();
        }
        assertFalse(new File(root, "DCIM/b.png").exists());
        assertEquals("(1)", text(home, R.id.category_picture_count));
        for (int i = 0; i < 100 && recent.queryRecentFiles(1).getCount() > 5; i++) {
            Thread.sleep(50);
        }
        assertEquals(5, recent.queryRecentFiles(1).getCount());
    }

    @Test
    public void tilesStorageCardAndSearchOpenTheirScreens() throws Exception {
        FileExplorerTabActivity home = startHome();
        Object[][] tiles = { // tile, screen, request code (the kind when a result comes back)
                { R.id.category_picture, ".FolderActivity", FileKind.Picture.ordinal() },
                { R.id.category_video, ".VideoActivity", FileKind.Video.ordinal() },
                { R.id.category_music, ".MusicActivity", FileKind.Music.ordinal() },
                { R.id.category_app, ".AppApkActivity", FileKind.App.ordinal() },
                { R.id.category_zip, ".DocZipActivity", FileKind.Zip.ordinal() },
                { R.id.category_favorite, ".FavoriteActivity", FileKind.Favorite.ordinal() },
                { R.id.category_large, ".CleanJunkActivity", -1 },
                { R.id.category_ftp, ".FtpActivity", -1 },
                { R.id.category_strongbox, ".PasswordActivity", -1 },
                { R.id.category_storage, ".StorageActivity", -1 },
                { R.id.category_sender, ".WiFiSenderActivity", -1 },
                { R.id.category_recent, ".NewFileActivity", -1 },
                { R.id.phone_boost, ".MemoryActivity", -1 },
                { R.id.virus_layout, ".CleanAppActivity", -1 },
                { R.id.analyze_btn, ".AnalyzeActivity", -1 } };
        for (Object[] tile : tiles) {
            click(home, (Integer) tile[0]);
            IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
            assertTrue((String) tile[1], started.intent.getComponent().getClassName().endsWith((String) tile[1]));
            assertEquals(tile[2], started.requestCode);
        }

        assertEquals("16.0 GB free/64.0 GB", text(home, R.id.sd_card_available));
        click(home, R.id.sd_card1);
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(root.getPath(), browse.getStringExtra("storage_path"));
        assertEquals("storage", browse.getStringExtra("from_path"));

        // The user browses into Music, closes the browser and searches from home: everywhere.
        File music = new File(root, "Music");
        music.mkdirs();
        Robolectric.buildActivity(FileViewActivity.class,
                new Intent(app, FileViewActivity.class).putExtra("storage_path", music.getPath())).setup().pause().stop().destroy();
        idle();
        click(home, R.id.search);
        Intent search = shadowOf(home).getNextStartedActivity();
        assertTrue(search.getComponent().getClassName().endsWith(".SearchFragmentActivity"));
        assertNull(search.getStringExtra("searchPath"));
    }

    @Test
    public void categoryResultsUpdateTheTilesAndAFavouriteOpensItsFolder() throws Exception {
        FileExplorerTabActivity home = startHome();
        click(home, R.id.category_picture);
        Intent request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("pic_count", 7));
        assertEquals("(7)", text(home, R.id.category_picture_count));

        // A zip result carries an app count; the app tile counts installed user apps.
        click(home, R.id.category_zip);
        request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("zipCount", 4).putExtra("app_count", 99));
        assertEquals("(4)", text(home, R.id.category_zip_count));
        assertEquals(userApps(), text(home, R.id.category_app_count));

        String work = new File(root, "Work").getPath();
        click(home, R.id.category_favorite);
        request = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("favourite", work));
        Intent browse = shadowOf(home).getNextStartedActivity();
        assertEquals(FileViewActivity.class.getName(), browse.getComponent().getClassName());
        assertEquals(work, browse.getStringExtra("storage_path"));
        assertEquals("favourite", browse.getStringExtra("from_path"));
    }

    @Test
    public void drawerEntriesRatingPromptAndBackTwice() throws Exception {
        FileExplorerTabActivity home = startHome();
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        View menu = home.findViewById(R.id.menu_layout);
        click(home, R.id.open_menu);
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60 && !drawer.isDrawerOpen(menu); i++) { // it slides in frame by frame
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            home.getWindow().getDecorView().draw(canvas);
        }
        assertTrue(drawer.isDrawerOpen(menu));
        assertEquals("Current version : 1.0", text(home, R.id.version_text));
        // The boost screen's rating prompt: rating there stops only that prompt.
        home.sendBroadcast(new Intent("show_rate_dialog").putExtra("from", "boost"));
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertTrue(prefs.getBoolean("stop_boost_rate", false));
        assertFalse(prefs.contains("stop_junk_file_rate"));
        shadowOf(home).clearNextStartedActivities();

        click(home, R.id.navigation_setting);
        assertEquals(FileExplorerPreferenceActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        click(home, R.id.navigation_share);
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(app.getString(R.string.preference_share_message), send.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.navigation_privacy);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));

        click(home, R.id.navigation_rate);
        ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertEquals("com.android.vending", store.getPackage());

        // Back twice within two seconds leaves the app.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(home.isFinishing());
        assertEquals(app.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(home.isFinishing());
    }

    @Test
    public void settingsSwitchHiddenFilesAndTheNotification() {
        File hidden = new File(root, ".secret");
        ListView list = Robolectric.buildActivity(FileExplorerPreferenceActivity.class).setup().get().getListView();
        idle();
        assertFalse(FileAssistantUtil.canAccessFile(hidden));
        shadowOf(list).performItemClick(0);
        assertTrue(FileAssistantUtil.canAccessFile(hidden));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("showDotAndHiddenFiles", false));

        assertTrue(FeatureSwitch.isNotificationEnabled(app));
        shadowOf(list).performItemClick(1);
        assertFalse(FeatureSwitch.isNotificationEnabled(app));

        shadowOf(list).performItemClick(0);
        assertFalse(AppSettings.getInstance().isShowHiddenFiles());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the notification's icon as Android does
    public void newFilesArePushedOnceOnAnEveningScreenOn() throws Exception {
        newFiles("DCIM/today.jpg", "Download/today.pdf");
        startHome();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(AliveJobService.class.getName(),
                app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getService().getClassName());
        Robolectric.setupService(AliveJobService.class).onStartJob(null); // the system runs the job

        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        TimeZone zone = TimeZone.getDefault();
        int offset = Math.floorMod(21 - Instant.now().atZone(ZoneOffset.UTC).getHour() + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", offset))); // 21 h here
        try {
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            Notification pushed = shadowOf(notifications).getNotification(564);
            TextView title = pushed.contentView.apply(app, null).findViewById(R.id.title_text);
            assertEquals(String.format(app.getString(R.string.new_file_found), "2 "), title.getText().toString());
            assertNotNull(pushed.largeIcon); // the app icon, decoded as a bitmap
            Intent tap = shadowOf(pushed.contentIntent).getSavedIntent();
            assertEquals(FileExplorerTabActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("show_recent_files", tap.getDataString());

            notifications.cancelAll();
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            idle();
            assertNull(shadowOf(notifications).getNotification(564));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** The splash asks (the explanation was seen before); the user denies, with "don't ask again" or not. */
    private ActivityController<SplashActivity> splashDenied(boolean askAgainLater) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("show_permission_dialog", false).commit();
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        splash.windowFocusChanged(true);
        Activity request = Robolectric.buildActivity(PermissionUtils.PermissionActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        PermissionsRequest asked = shadowOf(request).getLastRequestedPermission();
        shadowOf(app).clearNextStartedActivities(); // the system's own permission dialog
        for (String permission : asked.requestedPermissions) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, askAgainLater);
        }
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        request.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied);
        idle();
        return splash;
    }

    @Test
    public void deniedStorageClosesTheSplashAndDeniedForeverOpensTheAppSettings() {
        assertTrue(splashDenied(true).get().isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        assertFalse(splashDenied(false).get().isFinishing());
        assertEquals(app.getString(R.string.permission_denied_forever), ShadowToast.getTextOfLatestToast());
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
    }
}
