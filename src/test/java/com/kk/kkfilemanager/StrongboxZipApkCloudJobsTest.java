package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Robolectric.buildActivity;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Encrypt.Activity.EncryptActivity;
import com.kk.kkfilemanager.Category.Encrypt.Activity.PasswordActivity;
import com.kk.kkfilemanager.Category.Encrypt.Activity.SettingActivity;
import com.kk.kkfilemanager.Category.ZipDoc.DocListFragment;
import com.kk.kkfilemanager.Category.ZipDoc.DocZipActivity;
import com.kk.kkfilemanager.Category.ZipDoc.ZipFragment;
import com.kk.kkfilemanager.Category.apk.AppApkActivity;
import com.kk.kkfilemanager.Category.apk.list.ApkSelectionState;
import com.kk.kkfilemanager.Category.cloudstorage.StorageActivity;
import com.kk.kkfilemanager.Category.cloudstorage.Provider.StorageDbHelper;
import com.kk.kkfilemanager.Category.cloudstorage.Provider.StorageListProvider;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Strongbox, zip and document lists, apps and APKs, cloud storage. */
@RunWith(RobolectricTestRunner.class)
public class StrongboxZipApkCloudJobsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    private static File newFile(File dir, String name, int bytes, long modifiedSecs) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
        if (modifiedSecs > 0) f.setLastModified(modifiedSecs * 1000);
        return f;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private <T extends Activity> T start(Class<T> type) {
        return buildActivity(type, new Intent(app, type)).setup().get();
    }

    private static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle(0);
    }

    /** Taps the strongbox keypad: cells 0-8 are 1-9, cell 10 is 0, cell 11 deletes ('<'). */
    private static void type(View screen, String keys) {
        GridView grid = screen.findViewById(R.id.numbers_gridView);
        for (char c : keys.toCharArray()) shadowOf(grid).performItemClick(c == '<' ? 11 : c == '0' ? 10 : c - '1');
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            names.add(item instanceof FileItem ? ((FileItem) item).name : ((AppCacheInfo) item).getAppName());
        }
        return names;
    }

    private static List<String> sorted(List<String> names) {
        Collections.sort(names);
        return names;
    }

    /** The row on screen that shows {@code name} (a file name or an app label). */
    private static View row(ListView list, String name) {
        idle(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View label = row.findViewById(R.id.file_name) != null ? row.findViewById(R.id.file_name) : row.findViewById(R.id.app_name);
            if (name.equals(((TextView) label).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    /** The list of the pager page that holds a fragment of the given type. */
    private static ListView page(FragmentActivity screen, Class<?> type, int id) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView().findViewById(id);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static void menu(Activity screen, int id) {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
    }

    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void strongboxPasswordIsSetThenOnlyItUnlocks() {
        Activity lock = start(PasswordActivity.class);
        Intent setting = nextStarted(); // no password yet: the setting screen comes first
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        Activity settings = buildActivity(SettingActivity.class, setting).setup().get();
        View page = settings.findViewById(R.id.settings);

        // Fewer than four digits go no further than the first page.
        type(page, "12");
        click(page, R.id.next);
        assertEquals(app.getString(R.string.strongbox_new_password), ShadowToast.getTextOfLatestToast());
        assertNull(page.findViewById(R.id.done));

        // A different code on the confirm page is refused and nothing is stored.
        type(page, "34");
        click(page, R.id.next);
        type(page, "1243");
        click(page, R.id.done);
        assertEquals(app.getString(R.string.setting_password_failed), text(dialog(), R.id.dialog_msg));
        click(dialog(), R.id.btn_ok);
        assertNull(PrefUtils.getString(app, "strongbox_password", null));

        // Back to the first page; the same code twice is stored, and OK closes the screen.
        click(page, R.id.previous);
        type(page, "5678");
        click(page, R.id.next);
        type(page, "5678");
        click(page, R.id.done);
        assertEquals(app.getString(R.string.setting_password_success), text(dialog(), R.id.dialog_msg));
        click(dialog(), R.id.btn_ok);
        assertTrue(settings.isFinishing());
        assertEquals("5678", PrefUtils.getString(app, "strongbox_password", null));

        // The lock refuses a wrong code; a fifth digit is ignored, delete takes one back.
        View keypad = lock.getWindow().getDecorView();
        type(keypad, "5670");
        assertNull(nextStarted());
        type(keypad, "0<8");
        assertEquals(EncryptActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void strongboxListsItsFilesRestoresAndDeletes() throws Exception {
        File box = new File(root, ".kkfile");
        newFile(box, "plan.txt", 10, 0);
        newFile(box, "photo.jpg", 20, 0);
        newFile(box, ".nomedia", 0, 0);
        newFile(new File(box, "old"), "a.txt", 1, 0);

        ActivityController<EncryptActivity> controller = buildActivity(EncryptActivity.class, new Intent(app, EncryptActivity.class)).setup();
        EncryptActivity strongbox = controller.get();
        ListView list = strongbox.findViewById(R.id.file_path_list);
        assertEquals(Arrays.asList("old", "photo.jpg", "plan.txt"), sorted(names(list)));

        // Choose a file; Restore hands its path to the folder picker.
        click(row(list, "plan.txt"), R.id.all_select_area);
        strongbox.getActionMode().getMenu().performIdentifierAction(R.id.action_restore_file, 0);
        Intent restore = nextStarted();

        // In the picker: internal storage, then Restore; the file moves to the storage root.
        Activity picker = buildActivity(FileOperationActivity.class, restore).setup().get();
        click(picker, R.id.sd_card1);
        click(picker, R.id.button_confirm);
        waitFor(() -> new File(root, "plan.txt").exists() && !new File(box, "plan.txt").exists());
        picker.finish();

        // Back in the strongbox: delete the photo after confirming.
        controller.pause().resume();
        assertEquals(Arrays.asList("old", "photo.jpg"), sorted(names(list)));
        click(row(list, "photo.jpg"), R.id.all_select_area);
        strongbox.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        assertEquals(String.format(app.getString(R.string.operation_delete_confirm_message), 1), text(dialog(), R.id.dialog_msg));
        click(dialog(), R.id.btn_delete);
        assertFalse(new File(box, "photo.jpg").exists());
        assertEquals(Arrays.asList("old"), names(list));
        assertNull(strongbox.getActionMode());
    }

    @Test
    public void zipAndDocumentListsSortOpenAndDelete() throws Exception {
        newFile(new File(root, "Download"), "photos.zip", 30, 1_000_000);
        newFile(root, "backup.rar", 10, 3_000_000);
        newFile(root, "tools.7z", 20, 2_000_000);
        newFile(root, "notes.txt", 5, 0);
        newFile(root, "report.pdf", 6, 0);
        newFile(root, "pic.jpg", 7, 0);

        DocZipActivity screen = start(DocZipActivity.class);
        ListView zips = page(screen, ZipFragment.class, R.id.category);
        waitFor(() -> zips.getCount() == 3);
        assertEquals(Arrays.asList("backup.rar", "tools.7z", "photos.zip"), names(zips)); // newest first
        menu(screen, R.id.action_sort_by_name);
        assertEquals(Arrays.asList("backup.rar", "photos.zip", "tools.7z"), names(zips));

        shadowOf(zips).performItemClick(1);
        Intent open = nextStarted();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/zip", open.getType());

        // A name taken in the same folder is refused and both files stay; the selection stays.
        click(row(zips, "tools.7z"), R.id.file_checkbox_area);
        screen.getActionMode().getMenu().performIdentifierAction(R.id.action_rename, 0);
        ((TextView) dialog().findViewById(R.id.text)).setText("backup.rar");
        click(dialog(), R.id.btn_ok);
        assertEquals(app.getString(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(root, "backup.rar").length() == 10 && new File(root, "tools.7z").exists());

        screen.getActionMode().getMenu().performIdentifierAction(R.id.action_delete, 0);
        click(dialog(), R.id.btn_delete);
        assertFalse(new File(root, "tools.7z").exists());
        waitFor(() -> zips.getCount() == 2);

        // A free name is taken, the selection bar closes, and the reloaded list holds each file once.
        click(row(zips, "backup.rar"), R.id.file_checkbox_area);
        screen.getActionMode().getMenu().performIdentifierAction(R.id.action_rename, 0);
        ((TextView) dialog().findViewById(R.id.text)).setText("old.rar");
        click(dialog(), R.id.btn_ok);
        assertNull(screen.getActionMode());
        waitFor(() -> names(zips).contains("old.rar"));
        assertEquals(Arrays.asList("old.rar", "photos.zip"), sorted(names(zips)));
        // An older archive turns up on the next reload, which keeps the name order.
        newFile(root, "archive.zip", 1, 500_000);
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f instanceof ZipFragment) ((ZipFragment) f).onSelectionChanged(); // what delete/rename call
        waitFor(() -> zips.getCount() == 3);
        assertEquals(Arrays.asList("archive.zip", "old.rar", "photos.zip"), names(zips));

        ViewPager pager = screen.findViewById(R.id.vPager);
        pager.setCurrentItem(1);
        ListView docs = page(screen, DocListFragment.class, R.id.category);
        waitFor(() -> docs.getCount() == 2);
        assertEquals(Arrays.asList("notes.txt", "report.pdf"), sorted(names(docs)));
    }

    /** Installs an app whose APK is a real 7-byte file, with the sizes the system reports. */
    private void install(String pkg, String label, long code, long data, int flags) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
        info.applicationInfo.sourceDir = newFile(new File(app.getCacheDir(), pkg), "base.apk", 7, 0).getPath();
        PackageStats stats = new PackageStats(pkg);
        stats.codeSize = code;
        stats.dataSize = data;
        shadowOf(app.getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void installedAppsAreListedSortedUninstalledAndBackedUp() throws Exception {
        install("com.example.alpha", "Alpha Maps", 3 * 1024 * 1024, 1024, 0);
        install("com.example.zeta", "Zeta Notes", 1024 * 1024, 2048, 0);
        install("com.example.system", "System Thing", 10, 10, ApplicationInfo.FLAG_SYSTEM);

        AppApkActivity screen = start(AppApkActivity.class);
        idle(300); // the pager is built 200 ms late
        ListView list = screen.findViewById(R.id.list);
        assertEquals(Arrays.asList("Alpha Maps", "Zeta Notes"), names(list));
        menu(screen, R.id.action_sort_by_app_size);
        assertEquals(Arrays.asList("Zeta Notes", "Alpha Maps"), names(list));
        assertEquals("3.00MB", text(row(list, "Alpha Maps"), R.id.app_size));

        // Uninstall with nothing chosen is refused; with one chosen the system is asked.
        click(screen, R.id.uninstall);
        assertEquals(app.getString(R.string.please_select_uninstall), ShadowToast.getTextOfLatestToast());
        click(row(list, "Zeta Notes"), R.id.checkbox_area);
        click(screen, R.id.uninstall);
        Intent uninstall = nextStarted();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.zeta", uninstall.getDataString());
        assertNull(screen.getActionMode());

        // Back up the chosen app's APK into Backup_apk, named after its label. A tap on the row
        // chooses it as its tick box does.
        shadowOf(list).performItemClick(1);
        assertTrue(screen.getActionMode() != null);
        click(screen, R.id.backup);
        File copy = new File(root, "Backup_apk/Alpha Maps.apk");
        String finished = String.format(app.getString(R.string.backup_finished), copy.getParent());
        waitFor(() -> finished.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(7, copy.length());
        // A copy that cannot be written (a label naming no file) is reported as a failure.
        install("com.example.radio", "TV/Radio", 10, 10, 0);
        AppApkActivity again = start(AppApkActivity.class);
        idle(300);
        click(row((ListView) again.findViewById(R.id.list), "TV/Radio"), R.id.checkbox_area);
        click(again, R.id.backup);
        waitFor(() -> app.getString(R.string.operation_failed).equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

        // Back pressed before the pager is built closes the screen.
        AppApkActivity early = start(AppApkActivity.class);
        early.onBackPressed();
        assertTrue(early.isFinishing());
    }

    @Test
    public void apkFilesShowWhetherTheirAppIsInstalled() throws Exception {
        File dir = new File(root, "Download");
        install("com.example.alpha", "Alpha Maps", 100, 100, 0);
        for (String name : new String[] { "alpha", "game" }) {
            PackageInfo archive = new PackageInfo();
            archive.packageName = "com.example." + name;
            File apk = newFile(dir, name + ".apk", 10, name.equals("alpha") ? 3_000_000 : 2_000_000);
            shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
        }
        newFile(dir, "broken.apk", 20, 1_000_000);

        AppApkActivity screen = start(AppApkActivity.class);
        idle(300);
        ((ViewPager) screen.findViewById(R.id.vPager)).setCurrentItem(1);
        ListView apks = page(screen, ApkSelectionState.class, R.id.category);
        waitFor(() -> apks.getCount() == 3);
        assertEquals(Arrays.asList("alpha.apk", "game.apk", "broken.apk"), names(apks));
        assertEquals(app.getString(R.string.apk_installed), text(row(apks, "alpha.apk"), R.id.installed));
        assertEquals(app.getString(R.string.apk_not_installed), text(row(apks, "game.apk"), R.id.installed));

        // The chosen order holds while a file is selected.
        menu(screen, R.id.action_sort_by_name);
        click(row(apks, "game.apk"), R.id.file_checkbox_area);
        idle(200);
        assertEquals(Arrays.asList("alpha.apk", "broken.apk", "game.apk"), names(apks));
        screen.getActionMode().finish();

        // Installing the game relists, each APK once and still by name: its APK now shows as
        // installed.
        install("com.example.game", "Game", 100, 100, 0);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitFor(() -> app.getString(R.string.apk_installed).equals(text(row(apks, "game.apk"), R.id.installed)));
        assertEquals(Arrays.asList("alpha.apk", "broken.apk", "game.apk"), names(apks));
    }

    private void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void cloudStorageAddsAccountsUpToTheServer() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        StorageActivity screen = start(StorageActivity.class);
        ListView list = screen.findViewById(android.R.id.list);
        assertEquals(1, list.getCount()); // only "add storage"

        // OneDrive: sign-in is refused here and the user is told; no account row appears.
        shadowOf(list).performItemClick(0);
        assertEquals("[Dropbox, OneDrive]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle(0);
        assertEquals("OneDrive sign-in is not available", ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());

        // On mobile data a warning comes first; then Dropbox opens its sign-in page.
        network(ConnectivityManager.TYPE_MOBILE);
        shadowOf(list).performItemClick(0);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.cloud_storage_warning), shadowOf(warning).getTitle().toString());
        click(warning.getWindow().getDecorView(), android.R.id.button1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("com.dropbox.core.android.AuthActivity", nextStarted().getComponent().getClassName());

        network(-1);
        shadowOf(list).performItemClick(0);
        assertEquals(app.getString(R.string.storage_noconnection), ShadowToast.getTextOfLatestToast());

        // A long press removes a linked account; the next visit after linking another shows that one.
        linkDropbox("1", "Ann");
        ListView linked = start(StorageActivity.class).findViewById(android.R.id.list);
        waitFor(() -> linked.getCount() == 2);
        linked.getOnItemLongClickListener().onItemLongClick(linked, linked.getChildAt(1), 1, 0);
        click(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.button1);
        assertEquals(1, linked.getCount());
        linkDropbox("2", "Bob");
        ListView relinked = start(StorageActivity.class).findViewById(android.R.id.list);
        waitFor(() -> relinked.getCount() == 2);
        assertEquals("Bob", text(relinked.getChildAt(1), R.id.storage_service_name));

        // Turning the device rebuilds the screen with one list, not two on top of each other.
        StorageActivity turned = buildActivity(StorageActivity.class, new Intent(app, StorageActivity.class)).setup().recreate().get();
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void storageListProviderReadsAndChangesOnlyTheRowItsUriNames() {
        // It serves the cloud screen's storage table; a row's Uri ends in its id.
        Robolectric.setupContentProvider(StorageListProvider.class, "com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider");
        Uri dropbox = Uri.parse("content://com.kk.kkfilemanager.Category.cloudstorage.storagelistprovider/Dropbox");
        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.put("service", 1);
        row.put("username", "Ann");
        Uri ann = resolver.insert(dropbox, row);
        row.put("username", "Bob");
        Uri bob = resolver.insert(dropbox, row);
        ContentValues renamed = new ContentValues();
        renamed.put("username", "Annie");
        assertEquals(1, resolver.update(ann, renamed, null, null));
        assertEquals(1, resolver.delete(bob, null, null));
        try (Cursor left = resolver.query(ContentUris.withAppendedId(dropbox, 1), new String[] { "username" }, null, null, null)) {
            assertTrue(left.moveToFirst());
            assertEquals(1, left.getCount());
            assertEquals("Annie", left.getString(0));
        }
    }

    /** What linking a Dropbox account leaves behind; its sign-in and servers cannot be had here. */
    private void linkDropbox(String id, String name) {
        app.getSharedPreferences("dropbox", Context.MODE_PRIVATE).edit().putString("access-token", "token" + id).commit();
        app.getSharedPreferences("storage", Context.MODE_PRIVATE).edit().putString("StorageList: DropboxSpaceLeft" + name, "1 KB/2 GB").commit();
        new StorageDbHelper(app).getWritableDatabase().execSQL("insert into storage values(?,?)", new String[] { "Dropbox" + id, name });
    }
}
