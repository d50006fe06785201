package com.kk.kkfilemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.database.MatrixCursor;
import android.net.*;
import android.net.wifi.*;
import android.os.Environment;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.kk.kkfilemanager.Analysis.AnalyzeActivity;
import com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile.NewFileActivity;
import com.kk.kkfilemanager.Category.FTPService.FTPServerService;
import com.kk.kkfilemanager.Category.FTPService.FtpActivity;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.music.MusicActivity;
import com.kk.kkfilemanager.Category.video.VideoActivity;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Area C: storage analysis, recent files, category selection actions, FTP server. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisCategoriesFtpJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private static File newFile(File dir, String name, int bytes) throws Exception {
        dir.mkdirs();
        return java.nio.file.Files.write(new File(dir, name).toPath(), new byte[bytes]).toFile();
    }

    private <T extends Activity> T start(Class<T> screen) { return Robolectric.buildActivity(screen, new Intent(app, screen)).setup().get(); }

    private static String next(Activity a) { return shadowOf(a).getNextStartedActivity().getComponent().getClassName(); }

    private String str(int id, Object... args) { return app.getString(id, args); }

    private static String text(View root, int id) { return ((TextView) root.findViewById(id)).getText().toString(); }

    private static View row(ListView list, int textId, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) if (name.equals(text(list.getChildAt(i), textId))) return list.getChildAt(i);
        throw new AssertionError("no row " + name);
    }

    private static List<String> paths(AdapterView<?> list) {
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) paths.add(((FileItem) list.getItemAtPosition(i)).path);
        return paths;
    }

    private static void choose(ActionMode mode, int itemId) {
        mode.getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    private static void tick(ListView list, String name) {
        row(list, R.id.file_name, name).findViewById(R.id.file_checkbox_area).performClick();
    }

    private static void rename(String to) {
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.text)).setText(to);
        input.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void analysisShowsTheVolumeAndItsShortcutsOpenTheirScreens() throws Exception {
        newFile(new File(root, "Music"), "song.mp3", 4096);
        // the home screen counts the categories' bytes that the analysis shows
        FileExplorerTabActivity home = start(FileExplorerTabActivity.class);
        View loading = home.findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);
        waitFor(() -> new RecentFileStore(app).queryRecentFiles(2).getCount() == 1);
        recentFiles();
        AnalyzeActivity activity = start(AnalyzeActivity.class);
        View page = activity.getWindow().getDecorView();
        FileAssistantUtil.FileSummary local = KKFileManagerApplication.localStorage;
        assertEquals(FileAssistantUtil.formatFileSize(local.available), text(page, R.id.size_spare_space));
        assertEquals(FileAssistantUtil.formatFileSize(4096), text(page, R.id.size_music));
        // "other" is the used space outside the categories
        assertEquals(FileAssistantUtil.formatFileSize(local.total - local.available - 4096), text(page, R.id.size_other));
        // the ring's centre text takes the legend's colour, not RingBar's pure-green default
        assertEquals(app.getColor(R.color.text_dark), ((com.kk.kkfilemanager.ui.RingBar) page.findViewById(R.id.ringbar)).getTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.sd_card2_view).getVisibility());
        assertEquals(str(R.string.recent_file_instruction, 2, 3), text(page, R.id.recent_file_instruction));

        activity.findViewById(R.id.clean_button_area).performClick();
        assertEquals(CleanJunkActivity.class.getName(), next(activity));
        activity.findViewById(R.id.recent_file_button_area).performClick();
        assertEquals(NewFileActivity.class.getName(), next(activity));
    }

    @Test
    public void analysisShowsNoNegativeOtherWhenTheCategoriesOutgrowTheUsedSpace() throws Exception {
        // the home screen counts a 50 GB song (sparse), more than the 48 GB the volume reports as used
        try (RandomAccessFile song = new RandomAccessFile(newFile(new File(root, "Music"), "long.mp3", 10), "rw")) {
            song.setLength(50L << 30);
        }
        View loading = start(FileExplorerTabActivity.class).findViewById(R.id.loading_layout);
        waitFor(() -> loading.getVisibility() == View.GONE);
        AnalyzeActivity activity = start(AnalyzeActivity.class);
        assertEquals(FileAssistantUtil.formatFileSize(0), text(activity.getWindow().getDecorView(), R.id.size_other));
    }

    /** a.txt, b.pdf, c.zip, newest first, and rows of paths gone, stored as the home screen stores recent files. */
    private List<File> recentFiles(String... gone) throws Exception {
        File dir = new File(root, "Download");
        List<File> files = Arrays.asList(newFile(dir, "a.txt", 10), newFile(dir, "b.pdf", 20), newFile(dir, "c.zip", 30));
        MatrixCursor rows = new MatrixCursor(new String[] { "_id", "_data", "_size", "date_modified", "mime_type" });
        for (int i = 0; i < 3; i++) rows.addRow(new Object[] { i, files.get(i).getPath(), files.get(i).length(), System.currentTimeMillis() / 1000 - i, null });
        for (String path : gone) rows.addRow(new Object[] { 9, path, 7, System.currentTimeMillis() / 1000, null });
        new RecentFileStore(app).rebuildRecentFiles(new MatrixCursor[] { rows });
        return files;
    }

    private static ActionMode check(NewFileActivity activity, String name) {
        row(activity.findViewById(R.id.lv_recent_file), R.id.tv_recent_name, name).findViewById(R.id.file_checkbox_frame).performClick();
        return activity.getActionMode();
    }

    @Test
    public void recentFilesAreListedNewestFirstOpenedAndDeleted() throws Exception {
        List<File> files = recentFiles("/gone/c.pdf"); // a row whose file is gone is left out
        NewFileActivity activity = start(NewFileActivity.class);
        ListView list = activity.findViewById(R.id.lv_recent_file);
        assertEquals(Arrays.asList(files.get(0).getPath(), files.get(1).getPath(), files.get(2).getPath()), paths(list));
        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());

        check(activity, "a");
        ActionMode mode = check(activity, "c");
        assertEquals(str(R.string.multi_select_sum_title, 2, 3), text(mode.getCustomView(), R.id.title));
        choose(mode, R.id.action_delete);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(str(R.string.operation_delete_confirm_message, 2), text(confirm.getWindow().getDecorView(), R.id.dialog_msg));
        confirm.findViewById(R.id.btn_delete).performClick();
        idle();
        assertFalse(files.get(0).exists() || files.get(2).exists());
        assertTrue(files.get(1).exists());
        assertEquals(Arrays.asList(files.get(1).getPath()), paths(list));
        assertNull(activity.getActionMode());
    }

    @Test
    public void otherActionsOnCheckedRecentFiles() throws Exception {
        List<File> files = recentFiles();
        NewFileActivity activity = start(NewFileActivity.class);

        for (int id : new int[] { R.id.action_copy, R.id.action_move }) {
            choose(check(activity, "a"), id);
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(FileOperationActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(Arrays.asList(files.get(0).getPath()), next.getSerializableExtra("Copy_path"));
            assertEquals(id == R.id.action_move, next.getBooleanExtra("isMove", false));
        }

        choose(check(activity, "c"), R.id.action_info);
        View info = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppStartTest.show("details", info).contains("c.zip"));
        assertEquals(FileAssistantUtil.formatDateTime(app, files.get(2).lastModified()), text(info, R.id.information_modified));
        assertEquals(str(R.string.yes), text(info, R.id.information_canwrite));
        choose(check(activity, "c"), R.id.action_favorite);
        assertTrue(FavoriteManager.getInstance(app).isFavorite(files.get(2).getPath()));

        choose(check(activity, "b"), R.id.action_rename);
        rename("c.zip"); // taken: refused, and c.zip stays
        assertEquals(str(R.string.rename_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(files.get(1).exists() && files.get(2).length() == 30);
        choose(check(activity, "b"), R.id.action_rename);
        rename("report.pdf");
        File report = new File(files.get(1).getParent(), "report.pdf");
        assertTrue(report.exists() && !files.get(1).exists());
        assertNull(activity.getActionMode());
        assertEquals(Arrays.asList(files.get(0).getPath(), report.getPath(), files.get(2).getPath()), paths(activity.findViewById(R.id.lv_recent_file)));

        choose(check(activity, "a"), R.id.action_encrypt);
        assertFalse(files.get(0).exists());
        assertTrue(new File(KKFileManagerApplication.localStorage.path, ".kkfile/a.txt").exists());
        assertFalse(paths(activity.findViewById(R.id.lv_recent_file)).contains(files.get(0).getPath()));
    }

    /** Selection actions of the category lists (CategoryController), through the music list. */
    @Test
    public void musicSelectionDeletesTheCheckedSongsAfterConfirmation() throws Exception {
        File dir = new File(root, "Music");
        File a = newFile(dir, "a.mp3", 1), b = newFile(dir, "b.mp3", 2), c = newFile(dir, "c.mp3", 3);
        MusicActivity activity = start(MusicActivity.class);
        ListView list = activity.findViewById(R.id.category);
        waitFor(() -> list.getCount() == 3);

        View rowA = row(list, R.id.file_name, "a.mp3");
        list.getOnItemLongClickListener().onItemLongClick(list, rowA, list.getPositionForView(rowA), 0);
        tick(list, "b.mp3");
        choose(activity.getActionMode(), R.id.action_delete); // cancelled: both stay
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertTrue(a.exists() && b.exists());
        assertNull(activity.getActionMode());

        tick(list, "a.mp3");
        tick(list, "b.mp3");
        choose(activity.getActionMode(), R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertFalse(a.exists() || b.exists());
        waitFor(() -> paths(list).equals(Arrays.asList(c.getPath())));
    }

    /** Selection actions of the picture and video grids (MediaActionController), through the video grid. */
    @Test
    public void videoSelectionRenamesAndEncryptsTheCheckedVideo() throws Exception {
        File dir = new File(root, "Movies");
        File a = newFile(dir, "a.mp4", 10), b = newFile(dir, "b.mp4", 20);
        VideoActivity activity = start(VideoActivity.class);
        GridView grid = activity.getSupportFragmentManager().findFragmentById(R.id.video_grid).getView().findViewById(R.id.video_grid);
        waitFor(() -> grid.getCount() == 2);
        var longPress = grid.getOnItemLongClickListener();

        longPress.onItemLongClick(grid, null, paths(grid).indexOf(a.getPath()), 0);
        choose(activity.getActionMode(), R.id.action_rename);
        rename("b.mp4"); // taken: refused, and b.mp4 stays whole
        assertEquals(str(R.string.fail_to_rename), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(a.exists() && b.length() == 20);
        choose(activity.getActionMode(), R.id.action_rename);
        rename("c.mp4");
        File c = new File(dir, "c.mp4");
        assertTrue(c.exists() && !a.exists());
        waitFor(() -> paths(grid).contains(c.getPath()) && !paths(grid).contains(a.getPath()));

        longPress.onItemLongClick(grid, null, paths(grid).indexOf(b.getPath()), 0);
        choose(activity.getActionMode(), R.id.action_encrypt);
        waitFor(() -> !b.exists() && !paths(grid).contains(b.getPath()));
        assertTrue(new File(KKFileManagerApplication.localStorage.path, ".kkfile/b.mp4").exists());
    }

    @Test
    public void ftpServerNeedsWifiThenServesAnAnonymousClientAndStops() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(root, "Shared").mkdirs();
        FtpActivity activity = start(FtpActivity.class);
        View page = activity.getWindow().getDecorView();
        assertEquals(str(R.string.no_wifi), text(page, R.id.start_stop_button_text));
        assertFalse(activity.findViewById(R.id.start_stop_button).isEnabled());

        // Wi-Fi comes up, with this device at the loopback address
        WifiManager wifi = app.getSystemService(WifiManager.class);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        idle();
        assertEquals(str(R.string.start_server), text(page, R.id.start_stop_button_text));

        activity.findViewById(R.id.start_stop_button).performClick();
        var service = Robolectric.buildService(FTPServerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(FTPServerService::isRunning);
        idle();
        assertEquals("ftp://127.0.0.1:" + FTPServerService.getPort(), text(page, R.id.ip_address));
        assertEquals(str(R.string.stop_server), text(page, R.id.start_stop_button_text));

        try (Socket socket = new Socket("127.0.0.1", FTPServerService.getPort())) {
            socket.setSoTimeout(5000);
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            String[] talk = { "", "220", "USER anonymous", "331", "PASS guest@example.com", "230", "PWD", "257 \"/\"",
                    "MKD /Shared/made-over-ftp", "257", "QUIT", "221" };
            for (int i = 0; i < talk.length; i += 2) {
                if (!talk[i].isEmpty()) out.write(talk[i] + "\r\n");
                out.flush();
                String reply = in.readLine();
                while (reply.charAt(3) == '-') reply = in.readLine(); // a multi-line reply ends with "nnn "
                assertTrue(talk[i] + " -> " + reply, reply.startsWith(talk[i + 1]));
            }
        }
        assertTrue(new File(root, "Shared/made-over-ftp").isDirectory());

        activity.findViewById(R.id.start_stop_button).performClick();
        assertEquals(FTPServerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(FTPServerService.isRunning());
        waitFor(() -> str(R.string.start_server).equals(text(page, R.id.start_stop_button_text)));
    }
}
