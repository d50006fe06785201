package com.kk.kkfilemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowDialog.getLatestDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.FileList.FileViewActivity;
import com.kk.kkfilemanager.FileOperationHub.Presenter.FileOperationActivity;
import com.kk.kkfilemanager.FileOperationHub.Service.DeleteService;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.search.SearchFragmentActivity;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The folder browser as the home screen's storage card opens it, its options menu and its
 * selection (action mode) menu, the destination chooser and the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserJobsTest {
    private File root;
    private File dir;
    private FileViewActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        root = Environment.getExternalStorageDirectory();
        dir = new File(root, "Docs");
        new File(dir, "Sub").mkdirs();
        write("b.txt", 300);
        write("a.txt", 10);
    }

    private void write(String name, int bytes) throws Exception {
        Files.write(new File(dir, name).toPath(), new byte[bytes]);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The browser as the storage card starts it. */
    private FileViewActivity openBrowser() {
        Intent intent = new Intent(app(), FileViewActivity.class);
        intent.putExtra("storage_path", KKFileManagerApplication.localStorage.path);
        intent.putExtra("from_path", "storage");
        FileViewActivity activity = Robolectric.buildActivity(FileViewActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The browser, in folder Docs. */
    private void openDocs() {
        activity = openBrowser();
        list = list(activity);
        tap(list, "Docs");
    }

    private boolean exists(String name) {
        return new File(dir, name).exists();
    }

    private static ListView list(Activity activity) {
        return activity.findViewById(R.id.file_path_list);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((FileItem) list.getAdapter().getItem(i)).name);
        }
        return names;
    }

    private static int position(ListView list, String name) {
        int at = names(list).indexOf(name);
        assertTrue(name, at >= 0);
        return at;
    }

    private static void tap(ListView list, String name) {
        shadowOf(list).performItemClick(position(list, name));
        idle();
    }

    /** The row of name, laid out. */
    private static View row(ListView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
    }

    /** Ticks the row's checkbox, which starts the selection menu. */
    private void tick(String name) {
        row(list, name).findViewById(R.id.file_checkbox_area).performClick();
        idle();
    }

    /** The text of view id in the latest dialog. */
    private static String text(int id) {
        return ((TextView) getLatestDialog().findViewById(id)).getText().toString();
    }

    /** Types into the input dialog and presses its OK. */
    private static void input(Dialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.text)).setText(text);
        dialog.findViewById(R.id.btn_ok).performClick();
        idle();
    }

    private void back() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        idle();
    }

    /** Picks an item of the selection (action mode) menu. */
    private void action(int id) {
        activity.getActionMode().getMenu().performIdentifierAction(id, 0);
        idle();
    }

    /** Picks the item titled title in the long-press menu shown. */
    private static void pick(int title) {
        ListView menu = ((AlertDialog) getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (app().getString(title).equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                shadowOf(menu).performItemClick(i);
            }
        }
    }

    /** Picks an item of the options menu the browser builds. */
    private static void option(Activity activity, int id) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        MenuItem item = menu.findItem(id);
        for (int i = 0; item == null && i < menu.size(); i++) {
            if (menu.getItem(i).hasSubMenu()) item = menu.getItem(i).getSubMenu().findItem(id);
        }
        assertNotNull(item);
        ((RoboMenuItem) item).click();
        idle();
    }

    @Test
    public void browseIntoAFolderOpenAFileAndBackUp() throws Exception {
        openDocs();
        assertEquals(List.of("a.txt", "b.txt", "Sub"), names(list));

        // a file opens in a viewer that may read it
        tap(list, "a.txt");
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());
        assertEquals("content", view.getData().getScheme());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        back();
        assertTrue(names(list).contains("Docs"));
        // back at the storage root leaves the screen
        back();
        assertTrue(activity.isFinishing());

        // and so does back at "/", above the storage root
        openDocs();
        activity.findViewById(R.id.mRootImageView).performClick();
        idle();
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void copyAndMoveThroughTheMovingBar() throws Exception {
        write("README", 1);
        openDocs();
        tick("b.txt");
        action(R.id.action_move);
        View confirm = activity.findViewById(R.id.button_moving_confirm);
        // not into the folder it is in already
        assertFalse(confirm.isEnabled());
        tap(list, "Sub");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        View bar = activity.findViewById(R.id.moving_operation_bar);
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertTrue(exists("Sub/b.txt"));
        assertFalse(exists("b.txt"));

        // copy: not a folder into itself; a taken name gets a number
        back();
        tick("Sub");
        tick("a.txt");
        tick("README");
        action(R.id.action_copy);
        tap(list, "Sub");
        assertFalse(confirm.isEnabled());
        back();
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(() -> bar.getVisibility() == View.GONE);
        assertTrue(exists("a 1.txt"));
        assertTrue(exists("README 1"));
        assertTrue(exists("Sub 1/b.txt"));
    }

    @Test
    public void deleteAfterConfirming() throws Exception {
        openDocs();
        tick("a.txt");
        tick("Sub");
        action(R.id.action_delete);
        assertTrue(text(R.id.dialog_msg).contains("2"));
        getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !exists("Sub") && names(list).equals(List.of("b.txt")));
        assertFalse(exists("a.txt"));
    }

    @Test
    public void deleteServiceRestartedWithoutAnIntentDoesNotCrash() {
        // the system restarts the service after its process died, with no intent
        DeleteService service = Robolectric.buildService(DeleteService.class).create().get();
        service.onStartCommand(null, 0, 1);
    }

    @Test
    public void documentTreeMoveWithoutAGrantKeepsEverything() {
        // no folder grant is stored: nothing can be moved, and nothing is lost
        new FileDeleter(root.getPath()).deleteEntry(app(), dir.getPath(), new File(root, "Dest").getPath(), true);
        assertTrue(exists("a.txt") && exists("b.txt") && exists("Sub"));
    }

    @Test
    public void renameAndItsRefusals() throws Exception {
        openDocs();
        tick("a.txt");
        action(R.id.action_rename);
        Dialog input = getLatestDialog();
        input(input, "b.txt");
        // the name is taken: a failure message, nothing renamed, the input stays open
        assertTrue(input.isShowing());
        assertTrue(exists("a.txt"));
        input(input, "c.txt");
        assertFalse(input.isShowing());
        assertTrue(exists("c.txt"));
        assertFalse(exists("a.txt"));
        assertTrue(names(list).contains("c.txt"));
    }

    @Test
    public void newFolderFromTheMenu() throws Exception {
        openDocs();
        option(activity, 100);
        Dialog input = getLatestDialog();
        input(input, "Sub");
        assertTrue(input.isShowing());
        input(input, "New");
        assertTrue(new File(dir, "New").isDirectory());
        assertTrue(names(list).contains("New"));
    }

    @Test
    public void detailsAndPermissionsOfAFile() throws Exception {
        openDocs();
        tick("b.txt");
        action(R.id.action_info);
        assertEquals(new File(dir, "b.txt").getPath(), text(R.id.information_location));
        assertTrue(text(R.id.information_size).contains("300"));

        // the permissions of the file as ls lists them (changing them needs root, absent here)
        tick("b.txt");
        action(R.id.action_permission);
        assertTrue(text(R.id.tv_text_permission).startsWith("rw-"));
        assertTrue(text(R.id.tv_digit_permission).startsWith("06"));
    }

    @Test
    public void shortcutSendFavouriteOfTheSelection() throws Exception {
        openDocs();
        tick("Sub");
        action(R.id.action_shortcut);
        Intent shortcut = app().getSystemService(ShortcutManager.class).getPinnedShortcuts().get(0).getIntent();
        assertEquals(FileExplorerTabActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(new File(dir, "Sub").getPath(), shortcut.getStringExtra("fileName"));

        tick("Sub");
        action(R.id.action_favorite);
        assertTrue(FavoriteManager.getInstance(app()).isFavorite(new File(dir, "Sub").getPath()));

        tick("a.txt");
        action(R.id.action_send);
        Intent send = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // a folder cannot be sent
        tick("Sub");
        action(R.id.action_send);
        assertEquals(app().getString(R.string.error_info_cant_send_folder),
                text(R.id.dialog_msg));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void encryptMovesIntoTheStrongbox() throws Exception {
        openDocs();
        tick("a.txt");
        action(R.id.action_encrypt);
        waitFor(() -> !exists("a.txt"));
        assertTrue(new File(root, ".kkfile/a.txt").exists());
        waitFor(() -> !names(list).contains("a.txt"));
    }

    @Test
    public void sortAndHiddenFilesAreKept() throws Exception {
        write(".secret", 1);
        openDocs();
        option(activity, 12);
        assertEquals(List.of("b.txt", "a.txt"), names(list).subList(0, 2));
        assertFalse(names(list).contains(".secret"));
        option(activity, 117);
        assertTrue(names(list).contains(".secret"));
        option(activity, 117);
        assertFalse(names(list).contains(".secret"));

        // a new browser keeps the order chosen
        ListView again = list(openBrowser());
        tap(again, "Docs");
        assertEquals("b.txt", names(again).get(0));
    }

    @Test
    public void destinationChooserMovesIntoTheChosenFolder() throws Exception {
        Intent intent = new Intent(app(), FileOperationActivity.class);
        intent.putExtra("isMove", true);
        intent.putExtra("Copy_path", new ArrayList<>(List.of(new File(dir, "a.txt").getPath())));
        FileOperationActivity activity = Robolectric.buildActivity(FileOperationActivity.class, intent).setup().get();
        idle();
        activity.findViewById(R.id.sd_card1).performClick();
        idle();
        ListView files = activity.findViewById(R.id.files_list);
        tap(files, "Docs");
        tap(files, "Sub");
        assertTrue(names(files).isEmpty());
        // a folder made in the empty folder is shown
        activity.findViewById(R.id.button_create_directory).performClick();
        input(getLatestDialog(), "New");
        assertEquals(View.VISIBLE, files.getVisibility());
        assertEquals(List.of("New"), names(files));
        activity.findViewById(R.id.button_confirm).performClick();
        waitFor(() -> exists("Sub/a.txt") && !exists("a.txt"));
        waitFor(() -> !(getLatestDialog() instanceof ProgressDialog));
        ((AlertDialog) getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchFromTheBrowserFindsByName() throws Exception {
        write("Sub/notes-a.md", 5);
        write(".data.txt", 5); // hidden files are off
        FileViewActivity browser = openBrowser();
        option(browser, 1);
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(SearchFragmentActivity.class.getName(), intent.getComponent().getClassName());
        SearchFragmentActivity search = Robolectric.buildActivity(SearchFragmentActivity.class, intent).setup().get();
        ((EditText) search.findViewById(R.id.search_input)).setText("a.");
        search.findViewById(R.id.search_button).performClick();
        ListView results = search.findViewById(R.id.file_path_list);
        waitFor(() -> search.findViewById(R.id.search_layout).getVisibility() == View.GONE);
        List<String> found = names(results);
        java.util.Collections.sort(found);
        assertEquals(List.of("a.txt", "notes-a.md"), found);

        // a result's long-press menu deletes it, after the confirmation
        row(results, "a.txt").performLongClick();
        idle();
        pick(R.string.operation_delete);
        idle();
        getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !exists("a.txt"));
        assertEquals(List.of("notes-a.md"), names(results));

        // a new search has just started: a tap and the long-press menu still act on the row shown
        ((EditText) search.findViewById(R.id.search_input)).setText("zzz");
        search.findViewById(R.id.search_button).performClick();
        shadowOf(results).performItemClick(position(results, "notes-a.md"));
        assertTrue(shadowOf(app()).getNextStartedActivity().getDataString().endsWith("notes-a.md"));
        row(results, "notes-a.md").performLongClick();
        pick(R.string.operation_delete);
        getLatestDialog().findViewById(R.id.btn_delete).performClick();
        waitFor(() -> !exists("Sub/notes-a.md"));
    }

    @Test
    public void channelCopyReturnsTheNewFile() {
        // the copy used for large files gives the new file's path, numbered if the name is taken
        String sub = new File(dir, "Sub").getPath();
        assertEquals(new File(dir, "Sub/a.txt").getPath(),
                FileAssistantUtil.copyFileByChannel(new File(dir, "a.txt").getPath(), sub));
        assertEquals(new File(dir, "Sub/a 1.txt").getPath(),
                FileAssistantUtil.copyFileByChannel(new File(dir, "a.txt").getPath(), sub));
    }
}
