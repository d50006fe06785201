package com.kk.kkfilemanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.net.*;
import android.net.wifi.*;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.Receive.ReceiveService;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.Send.SendService;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ApStateBroadcastReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity.*;
import com.kk.kkfilemanager.Category.Sender.wifisend.Selector.SelectorActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.*;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.*;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.function.BooleanSupplier;

/** Wi-Fi share; files travel between the app's own sender and receiver over 127.0.0.1:8821. */
@RunWith(RobolectricTestRunner.class)
public class SenderJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File storage = Environment.getExternalStorageDirectory();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private File newFile(String dir, String name, int bytes) throws Exception {
        File f = new File(storage, dir + "/" + name);
        f.getParentFile().mkdirs();
        byte[] data = new byte[bytes];
        new Random(bytes).nextBytes(data);
        return Files.write(f.toPath(), data).toFile();
    }

    private static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root) && root.isShown() && (root instanceof TextView
                ? text.equals(((TextView) root).getText().toString()) : find(root, TextView.class, text) != null)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type, text);
            if (found != null) return found;
        }
        return null;
    }

    /** Taps the row showing text, or the first row. */
    private static void clickRow(AdapterView<?> list, String text) {
        int i = 0;
        while (text != null && i < list.getChildCount() && find(list.getChildAt(i), TextView.class, text) == null) i++;
        int position = list.getFirstVisiblePosition() + i;
        list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Shows a tab of the picker and taps the row showing text once loaded. */
    private static void pickOnTab(SelectorActivity picker, int tab, String text) throws Exception {
        picker.getActionBar().setSelectedNavigationItem(tab);
        View pager = picker.findViewById(R.id.viewPager);
        waitFor(() -> find(pager, AdapterView.class, text) != null);
        clickRow(find(pager, AdapterView.class, text), text);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static byte[] bytes(File f) throws Exception {
        return Files.readAllBytes(f.toPath());
    }

    private String str(int id, Object... args) {
        return app.getString(id, args);
    }

    /** Robolectric binds no service itself: the app's own service answers bindService. */
    private void bindable(Class<? extends Service> type) {
        Service service = Robolectric.setupService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
    }

    /** The "tranList" extra as the picker's file tab fills it. */
    private Intent sendIntent(Class<? extends Activity> screen, File... files) {
        ArrayList<TransferItem> items = new ArrayList<>();
        for (File f : files) {
            TransferItem item = new TransferItem();
            item.setName(f.getName());
            item.setRange(ByteRange.forFile(f.getPath()));
            item.setType(TransferType.fromFileType(FileFilterProvider.getFileKind(f.getPath())));
            item.setPath(f.getPath());
            items.add(item);
        }
        return new Intent(app, screen).putExtra("tranList", items);
    }

    @Test
    public void entryScreenOpensThePickerTheReceiverAndSharesTheApp() {
        Activity entry = start(WiFiSenderActivity.class, new Intent(app, WiFiSenderActivity.class));
        entry.findViewById(R.id.tv_send).performClick();
        assertEquals(SelectorActivity.class.getName(), next(entry));
        entry.findViewById(R.id.tv_Receive).performClick();
        assertEquals(ReceiveActivity.class.getName(), next(entry));

        entry.findViewById(R.id.tv_receive_install_share).performClick(); // offers the app's own APK
        Intent share = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("content://com.file.manager.cleaner.fileprovider/root" + app.getApplicationInfo().sourceDir,
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickerCountsWhatIsPickedOnEveryTabAndPassesItOn() throws Exception {
        File apk = newFile("apps/com.example.notes", "base.apk", 300);
        PackageInfo notes = new PackageInfo();
        notes.applicationInfo = new ApplicationInfo();
        notes.packageName = notes.applicationInfo.packageName = "com.example.notes";
        notes.applicationInfo.sourceDir = apk.getPath();
        notes.applicationInfo.nonLocalizedLabel = "Notes";
        shadowOf(app.getPackageManager()).installPackage(notes);
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), notes);
        try (RandomAccessFile plan = new RandomAccessFile(newFile("Documents", "plan.txt", 40), "rw")) {
            plan.setLength(4_300_000_000L); // sparse: 4.3 GB long, its range covers it all
        }
        newFile("DCIM/Camera", "sea.jpg", 100).setLastModified(1_000_000_000L);
        newFile("DCIM/Camera", "sky.png", 60);
        newFile("Pictures/Broken", "empty.jpg", 0);
        newFile("Pictures/Broken", "empty.png", 0);
        newFile("DCIM/Camera", "blank.gif", 0);
        newFile("Movies", "clip.mp4", 80);
        newFile("Music", "song.mp3", 70);
        newFile("Documents", "report.pdf", 90);
        newFile("Download", "pack.zip", 50);

        SelectorActivity picker = Robolectric.buildActivity(SelectorActivity.class,
                new Intent(app, SelectorActivity.class)).setup().visible().get();
        TextView next = picker.findViewById(R.id.btn2);
        assertFalse(next.isEnabled());

        pickOnTab(picker, 1, "Notes");
        assertTrue(next.isEnabled());

        picker.getActionBar().setSelectedNavigationItem(0); // files: storage, Documents, plan.txt
        idle();
        picker.findViewById(R.id.internal_storage_view).performClick();
        idle();
        clickRow(picker.findViewById(R.id.file_path_list), "Documents");
        clickRow(picker.findViewById(R.id.file_path_list), "plan.txt");

        // Pictures: a tile per folder with its count, empty images left out; newest image first.
        picker.getActionBar().setSelectedNavigationItem(2);
        AdapterView<?> folders = picker.findViewById(R.id.image_folder_grid);
        waitFor(() -> find(folders, TextView.class, "Camera(2)") != null);
        assertEquals(1, folders.getCount());
        clickRow(folders, null);
        clickRow(picker.findViewById(R.id.image_grid_choser), null);
        picker.onBackPressed();
        assertTrue(folders.isShown());
        assertFalse(picker.isFinishing());

        pickOnTab(picker, 3, "clip.mp4");
        pickOnTab(picker, 4, "song.mp3");
        pickOnTab(picker, 5, "report.pdf");
        pickOnTab(picker, 6, "pack.zip");
        assertEquals(str(R.string.hasChosen, 7), next.getText().toString());

        next.performClick();
        Intent scan = shadowOf(picker).getNextStartedActivity();
        assertEquals(ScanReceiverActivity.class.getName(), scan.getComponent().getClassName());
        List<String> sent = new ArrayList<>();
        for (TransferItem item : (ArrayList<TransferItem>) scan.getSerializableExtra("tranList")) {
            sent.add(item.getType() + " " + item.getFileName() + " " + item.getRange().getEndByte());
        }
        Collections.sort(sent);
        assertEquals(Arrays.asList("app Notes.apk 300", "audio song.mp3 70", "file plan.txt 4300000000", "file report.pdf 90",
                "image sky.png 60", "video clip.mp4 80", "zip pack.zip 50"), sent);

        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)); // Up clears first, then leaves
        assertFalse(next.isEnabled() || picker.isFinishing());
        picker.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void scanShowsReceiversAndJoinsThePickedOne() throws Exception {
        bindable(SendService.class);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("KKShare-0-Pixel 7", "a", "[ESS]", -40, 2412),
                ShadowScanResult.newInstance("HomeWifi", "b", "[WPA2-PSK-CCMP]", -50, 2437)));
        Intent intent = sendIntent(ScanReceiverActivity.class, newFile("", "a.txt", 10));
        ScanReceiverActivity scan = start(ScanReceiverActivity.class, intent);
        idle();
        assertTrue(wifi.isWifiEnabled());
        assertEquals(Arrays.asList("Pixel 7"), AppStartTest.show("scan", scan.findViewById(R.id.scanResult)));
        assertEquals(str(R.string.scaning), text(scan, R.id.tv_info));

        ((View) find(scan.findViewById(R.id.scanResult), TextView.class, "Pixel 7").getParent()).performClick();
        assertEquals(str(R.string.linking, "Pixel 7"), text(scan, R.id.tv_info));
        assertEquals("\"KKShare-0-Pixel 7\"", wifi.getConfiguredNetworks().get(0).SSID);

        // Wi-Fi joins the hotspot; the DHCP lease names the receiver (here this device) as gateway.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("KKShare-0-Pixel 7");
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest octet first
        shadowOf(wifi).setDhcpInfo(dhcp);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(InetAddress.getByName("127.0.0.1"), SenderSettings.address);
        Intent sending = shadowOf(scan).getNextStartedActivity();
        assertEquals(SendingActivity.class.getName(), sending.getComponent().getClassName());
        assertEquals(intent.getExtras().get("tranList"), sending.getExtras().get("tranList"));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void cancellingBeforeTheSendServiceConnectsShowsFinish() throws Exception {
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, SendService.class)); // not connected yet
        SendingActivity s = start(SendingActivity.class, sendIntent(SendingActivity.class, newFile("", "a.txt", 10)));
        s.findViewById(R.id.bottomButton).performClick();
        assertEquals(str(R.string.finish), text(s, R.id.bottomButton));
    }

    @Test
    public void aSendThatCannotStartOffersRetry() throws Exception {
        SenderSettings.address = null; // no receiver address: the send cannot start
        bindable(SendService.class);
        SendingActivity s = start(SendingActivity.class, sendIntent(SendingActivity.class, newFile("", "a.txt", 10)));
        idle();
        assertEquals(str(R.string.retry), text(s, R.id.bottomButton));
    }

    @Test
    public void filesTravelFromTheSenderToTheReceiverOverLoopback() throws Exception {
        File photo = newFile("DCIM", "beach.jpg", 300_000);
        File song = newFile("Music", "song.mp3", 5_000);
        SenderSettings.address = InetAddress.getByName("127.0.0.1"); // as the scan screen sets it
        bindable(SendService.class);

        // Nobody listens yet: it fails, and retry goes back to the scan with the same files.
        SendingActivity failed = start(SendingActivity.class, sendIntent(SendingActivity.class, photo, song));
        waitFor(() -> text(failed, R.id.bottomButton).equals(str(R.string.retry)));
        failed.findViewById(R.id.bottomButton).performClick();
        Intent again = shadowOf(failed).getNextStartedActivity();
        assertEquals(ScanReceiverActivity.class.getName(), again.getComponent().getClassName());

        // The receiving screen's ReceiveService tries to open the hotspot.
        bindable(ReceiveService.class);
        ActivityController<ReceiveActivity> receiving = Robolectric.buildActivity(ReceiveActivity.class,
                new Intent(app, ReceiveActivity.class)).setup();
        ReceiveActivity receiver = receiving.get();
        // SDK 35 has no setWifiApEnabled, so no hotspot opens here; on a phone that has it, the
        // app's poller reports the hotspot up as state 9.
        assertEquals(str(R.string.apInitializedFail), text(receiver, R.id.tv_info));
        ApStateBroadcastReceiver.sendApState(9);
        idle();
        assertEquals(str(R.string.apInitialized), text(receiver, R.id.tv_info));

        SendingActivity sender = start(SendingActivity.class, new Intent(app, SendingActivity.class).putExtras(again));
        waitFor(() -> text(sender, R.id.bottomButton).equals(str(R.string.finish))
                && text(receiver, R.id.bottomButton).equals(str(R.string.stop_receive)));

        assertArrayEquals(bytes(photo), bytes(new File(storage, "KKFileManager/image/beach.jpg")));
        assertArrayEquals(bytes(song), bytes(new File(storage, "KKFileManager/audio/song.mp3")));
        assertEquals(Arrays.asList("beach.jpg", "293 KB", "100%", "song.mp3", "4.9 KB", "100%"),
                AppStartTest.show("received", receiver.findViewById(R.id.sendList)));

        // Finish leads home; stop receiving tells the home screen to reload its recent files, and closes.
        sender.findViewById(R.id.bottomButton).performClick();
        assertEquals(FileExplorerTabActivity.class.getName(), next(sender));
        receiver.findViewById(R.id.bottomButton).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("reloadRecentFile", sent.get(sent.size() - 1).getAction());
        assertTrue(receiver.isFinishing());
        receiving.pause().stop().destroy();
    }
}
