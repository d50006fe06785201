/*
 * Drives a file-browsing screen: it keeps the folder being shown, the list of selected items and a
 * pending copy or cut, and it turns list taps, menu picks and bottom-bar buttons into file
 * operations. The host (FileListHost) supplies views, items and the Context, which is cast to
 * FileViewActivity or SearchFragmentActivity depending on isSearchMode. Operations run through
 * FileOperationHelper, which reports back through onOperationFinished and onMediaChanged. When the
 * current folder lies on the SD card and the SDK level is 19, 21 or 23, create, rename, delete,
 * move and paste instead go through DocumentHelper, FileDeleter, FileDeleteHelper or
 * DeleteService. Most actions end the same way: they clear the selection, finish the action mode,
 * refresh the list and send a CATEGORY_FILE_CHANGE broadcast. setRootPath or setCurrentPath must
 * be called before refresh or any operation, because those read currentPath without a null check.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.FileList.FileItemViews;
import com.kk.kkfilemanager.FileList.FileViewActivity;
import com.kk.kkfilemanager.FileList.picker.PickListener;
import com.kk.kkfilemanager.FileOperationHub.Service.DeleteService;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleteHelper;
import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.dialog.FileInfoDialog;
import com.kk.kkfilemanager.dialog.InputDialog;
import com.kk.kkfilemanager.dialog.RateDialog;
import com.kk.kkfilemanager.search.SearchFragmentActivity;
import com.kk.kkfilemanager.ui.PermissionDialog;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.PrefUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Registered with its own FileOperationHelper as the listener, so the helper's completion and
 * media-change callbacks land here.
 */
public class FileListController implements FileOperationHelper.OperationListener {
    /**
     * Folder whose contents are listed. It is null until setRootPath or setCurrentPath runs. goUp
     * checks it for null, but refresh, openSearch and the SD card tests call methods on it
     * directly.
     */
    private String currentPath;
    /**
     * Lower bound for goUp: going up stops once currentPath equals this. Only setRootPath writes
     * it, and getRootPath fills it from currentPath when it is still null.
     */
    private String rootDir;
    /**
     * When true, cancelling on the moving bar also finishes the FileViewActivity.
     */
    public boolean fromFileCategory;
    /**
     * Bottom bar that holds confirm, cancel and create-folder. It is shown while a copy, cut or
     * pick is pending. Because it is looked up only in init, it stays null on the idle search
     * page.
     */
    private View movingBar;
    private MenuItem searchMenuItem;
    /**
     * Holds the pending copy or cut set and performs the file work. It calls back
     * onOperationFinished and onMediaChanged on this object.
     */
    public FileOperationHelper fileOperationHelper;
    /**
     * Written only by setCurrentPath, so it follows every crumb, root or host-driven jump.
     * goUpToParent tests it with a substring check against currentPath.
     */
    public String rootPath;
    public FileSorter sortSettings;
    /**
     * Null until setViewMode runs. In Pick mode a tap on a file calls hub.onItemPicked instead of
     * opening the file, and the select-all menu item is disabled.
     */
    private ViewMode viewMode;
    private FileListHost hub;
    /**
     * isSelecting is true exactly while this is non-null. Confirm hands it the selection, cancel
     * hands it null, and both then set it back to null.
     */
    private PickListener pickListener;
    /**
     * Kept in step with each FileItem.selected flag: code that adds or removes an item also flips
     * its flag, and clearSelection resets both. getSelectedFiles returns this same list, not a
     * copy.
     */
    private ArrayList<FileItem> selectedFiles = new ArrayList<>();
    private LinearLayout topNaviBar = null;
    private HorizontalScrollView topNaviScroll = null;
    private RelativeLayout refreshingView;
    /**
     * Set to true when a delete is confirmed. The host reads and resets it through isDataChanged
     * and setDataChanged.
     */
    private boolean dataChanged = false;
    /**
     * Set to true only after a rename on the plain (non-SD-card) route succeeds.
     */
    private boolean renamed = false;
    private boolean moveStateActive = false;
    /**
     * Number of items in the most recent confirmed delete, recorded before the helper is called.
     */
    public int pendingDeleteCount;
    /**
     * List position passed to deleteAt, later handed to SearchFragmentActivity.applySearchMode
     * when a delete is confirmed on the idle search page.
     */
    public int pendingPosition;
    /**
     * The dialog from the latest showProgress call. Each call replaces the reference, so only the
     * newest dialog can be dismissed through this field.
     */
    private ProgressDialog progressDialog;
    private ListView pathList;
    private ImageView rootImage;
    private Context context;
    /**
     * Shared handler for the moving-bar buttons and the up-level button. Each branch forwards to a
     * controller method, and unknown ids are ignored.
     */
    private View.OnClickListener bottomBarClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int i = view.getId();
            // The up-level id gets its own branch outside the switch, because it also has to close
            // the action mode.
            if (i != R.id.path_pane_up_level) {
                switch (i) {
                    case R.id.button_create_directory:
                        FileListController.this.showCreateFolder();
                        return;
                    case R.id.button_moving_cancel:
                        FileListController.this.onCancelClick();
                        return;
                    case R.id.button_moving_confirm:
                        FileListController.this.onConfirmClick();
                        return;
                    default:
                        return;
                }
            } else {
                FileListController.this.goUp();
                // goUp refreshes, and outside the idle search page that refresh clears the
                // selection, so the action mode is ended here to match. The cast is safe only
                // because the isSearchMode test rules out the search activity.
                if (!FileListController.this.isSearchMode()) {
                    ActionMode actionMode = ((FileViewActivity) FileListController.this.context).getActionMode();
                    if (actionMode != null) {
                        actionMode.finish();
                    }
                }
            }
        }
    };
    /**
     * Single listener for every item added by buildOptionsMenu. Each case runs its action and then
     * logs an analytics event through MobclickAgent, keyed on whether the search screen is active.
     */
    private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int i = menuItem.getItemId();
            // The host may claim any id first. A claimed id returns true at once, with no action
            // and no event logged here.
            if (FileListController.this.hub.handleMenuItem(i)) {
                return true;
            }
            // Ids are this class's own menu ids, matching those buildOptionsMenu passes to
            // menu.add: 1 search, 11–14 sort, 15 refresh, 16 select all, 17 settings, 18 exit, 20
            // rate, 23 share, 100 new folder, 101 favorite, 117 hidden files.
            switch (i) {
                case 1:
                    FileListController.this.openSearch();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "search");
                    break;
                case 7:
                    FileListController.this.sendFiles();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "send");
                    break;
                case 8:
                    FileListController.this.renameSelected();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "rename");
                    break;
                case 9:
                    FileListController.this.deleteSelectedFiles();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "delete");
                    break;
                case 10:
                    FileListController.this.showDetails();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "details");
                    break;
                case 11:
                    // The check mark moves even when setSortMethod finds the method unchanged and
                    // does nothing else.
                    menuItem.setChecked(true);
                    FileListController.this.setSortMethod(FileSorter.SortMethod.name);
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_submenu_para", "name");
                    break;
                case 12:
                    menuItem.setChecked(true);
                    FileListController.this.setSortMethod(FileSorter.SortMethod.size);
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_submenu_para", "size");
                    break;
                case 13:
                    menuItem.setChecked(true);
                    FileListController.this.setSortMethod(FileSorter.SortMethod.date);
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_submenu_para", "date");
                    break;
                case 14:
                    menuItem.setChecked(true);
                    FileListController.this.setSortMethod(FileSorter.SortMethod.type);
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_submenu_para", "type");
                    break;
                case 15:
                    FileListController.this.refreshFromMenu();
                    if (FileListController.this.isSearchMode()) {
                        MobclickAgent.onEvent(FileListController.this.context, "click_search_result_menu_para", "menu_refresh");
                    } else {
                        MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "refresh");
                    }
                    break;
                case 16:
                    // Ids 16 and 19 both toggle select-all. Only 16 logs an event.
                    FileListController.this.toggleSelectAll();
                    if (FileListController.this.isSearchMode()) {
                        MobclickAgent.onEvent(FileListController.this.context, "click_search_result_menu_para", "menu_select_all");
                    } else {
                        MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "select_all");
                    }
                    break;
                case 17:
                    FileListController.this.openSettings();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "preferences");
                    break;
                case 18:
                    ((FileViewActivity) FileListController.this.context).finish();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "exit");
                    break;
                case 19:
                    FileListController.this.toggleSelectAll();
                    break;
                case 20: {
                    // The rate dialog takes its title and message from string resources. No state
                    // in this controller changes.
                    String title = FileListController.this.context.getString(R.string.rate_title);
                    String strMsg = FileListController.this.context.getString(R.string.rate_msg);
                    new RateDialog(FileListController.this.context, title, strMsg).show();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "rate");
                    break;
                }
                case 21:
                    FileListController.this.showPermissions();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "permission");
                    break;
                case 22:
                    FileListController.this.createShortcut();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "short_cut");
                    break;
                case 23:
                    // shareApp is static and takes the Context explicitly, and it logs its own
                    // analytics event.
                    FileListController.shareApp(FileListController.this.context);
                    break;
                case 100:
                    FileListController.this.showCreateFolder();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "new_folder");
                    break;
                case 101:
                    FileListController.this.addToFavorites();
                    if (FileListController.this.isSearchMode()) {
                        MobclickAgent.onEvent(FileListController.this.context, "click_search_result_menu_para", "menu_add_to_favorites");
                    } else {
                        MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "add_to_favorites");
                    }
                    break;
                case 104:
                    FileListController.this.copySelected();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "copy");
                    break;
                case 105:
                    FileListController.this.pasteFiles();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "paste");
                    break;
                case 106:
                    FileListController.this.moveSelected();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "move");
                    break;
                case 117:
                    FileListController.this.toggleHiddenFiles();
                    if (FileListController.this.isSearchMode()) {
                        MobclickAgent.onEvent(FileListController.this.context, "click_search_result_menu_para", "menu_show_hidden_file");
                    } else {
                        MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_menu_para", "show_hidden_file");
                    }
                    break;
                case 118:
                    FileListController.this.copyPath();
                    MobclickAgent.onEvent(FileListController.this.context, "click_file_tab_context_menu_para", "copy_path");
                    break;
                default:
                    // Returning false lets the menu system offer the id to other handlers.
                    return false;
            }
            // Every case that reaches this point counts as handled.
            return true;
        }
    };

    public FileListController(FileListHost hub) {
        // assert runs only when assertions are enabled, so normally a null hub is not caught here
        // and fails at the next line instead.
        assert hub != null;
        this.hub = hub;
        // The helper gets the hub's Context directly, because this.context is not assigned until a
        // few lines later.
        this.fileOperationHelper = new FileOperationHelper(this.hub.getContext(), this);
        this.sortSettings = new FileSorter();
        // The saved sort name comes back through SortMethod.valueOf, with "name" as the default.
        // setSortMethod stores it with toString under the same key, and a stored value that
        // matches no constant makes valueOf throw IllegalArgumentException.
        this.sortSettings.setMethod(FileSorter.SortMethod.valueOf(PrefUtils.getString(this.hub.getContext(), "SortMethod", "name")));
        // context must be set before init, since init and the isSearchIdle test it calls read this
        // field.
        this.context = this.hub.getContext();
        init();
    }

    /**
     * Starts a copy. The items go to the helper, the selection is cleared, and the moving bar
     * appears with confirm disabled. refresh then runs updateMovingButton, which re-enables
     * confirm if canPaste accepts the current folder.
     */
    public void copyFiles(ArrayList<FileItem> items) {
        this.fileOperationHelper.copy(items);
        // clearSelection hides the moving bar when there was a selection, so it has to run before
        // setMovingBarVisible(true) or the bar would be hidden again.
        clearSelection();
        setMovingBarVisible(true);
        this.movingBar.findViewById(R.id.button_moving_confirm).setEnabled(false);
        refresh();
        // The search and file screens each keep their own action mode, so the lookup casts to
        // whichever one isSearchMode reports.
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Deletes without asking for confirmation. The route depends on whether currentPath contains
     * the SD card root, not on each item's path. On SDK 19 the helper deletes at once. On 21 or 23
     * the paths go to DeleteService if full URI permission is held, or authorization is requested.
     * Any other case uses deleteList. A media scan runs on every route.
     */
    private void deleteFilesChecked(ArrayList<FileItem> items) {
        // Example: with the SD card root "/storage/X", currentPath "/storage/X/Music" and SDK 21,
        // every part of the test is false, so the else branch runs. With SDK 22, the SDK test is
        // true and deleteList runs.
        if (KKFileManagerApplication.sdCardStorage == null || !this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) || (DocumentHelper.getSdkVersion() != 19 && DocumentHelper.getSdkVersion() != 21 && DocumentHelper.getSdkVersion() != 23)) {
            deleteList(items);
        } else {
            int sdkVersion = DocumentHelper.getSdkVersion();
            if (sdkVersion != 19) {
                if (sdkVersion == 21 || sdkVersion == 23) {
                    if (DocumentHelper.hasFullUriPermission(this.context)) {
                        Intent intent = new Intent(this.context, DeleteService.class);
                        // The service receives plain path strings under "selectedFile". Its
                        // "currentPath" extra carries the SD card root, not the folder being
                        // shown.
                        ArrayList paths = new ArrayList();
                        for (FileItem fileItem : items) {
                            paths.add(fileItem.path);
                        }
                        intent.putExtra("selectedFile", paths);
                        // setPackage limits the service intent to this app's package.
                        intent.setPackage(this.context.getPackageName());
                        intent.putExtra("currentPath", KKFileManagerApplication.sdCardStorage.path);
                        intent.setAction("ACTION_DELETE_START");
                        this.context.startService(intent);
                        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        // CATEGORY_FILE_CHANGE tells other screens listening for that action that
                        // files changed.
                        Intent fileChangeIntent = new Intent();
                        fileChangeIntent.setAction("CATEGORY_FILE_CHANGE");
                        this.context.sendBroadcast(fileChangeIntent);
                    } else {
                        DocumentHelper.requestAuthorization(this.context);
                    }
                }
            } else {
                // onOperationFinished runs as soon as delete returns, so the progress dialog
                // closes immediately whatever the helper does afterwards.
                showProgress(this.context.getString(R.string.operation_deleting));
                this.fileOperationHelper.delete(items);
                onOperationFinished();
            }
        }
        // The scan runs on every route, including the one where only authorization was requested.
        MediaScanner.scanStorage(this.context);
    }

    /**
     * Common plain-path delete: it records the count, shows progress, starts the helper, marks
     * dataChanged, then tidies selection, action mode and listeners. Nothing here dismisses the
     * progress dialog; that happens only when onOperationFinished is called.
     */
    private void deleteList(ArrayList<FileItem> items) {
        this.pendingDeleteCount = items.size();
        showProgress(this.context.getString(R.string.operation_deleting));
        this.fileOperationHelper.delete(items);
        this.dataChanged = true;
        // Only on the search activity's page 0 is the search screen told which position was
        // removed. The "is_delete_from_search" preference is set to true for readers elsewhere.
        if (isSearchIdle()) {
            ((SearchFragmentActivity) this.context).applySearchMode(this.pendingPosition);
            PreferenceManager.getDefaultSharedPreferences(this.context).edit().putBoolean("is_delete_from_search", true).apply();
        }
        clearSelection();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
        Intent intent = new Intent();
        intent.setAction("CATEGORY_FILE_CHANGE");
        this.context.sendBroadcast(intent);
    }

    /**
     * Reloads currentPath through hub.loadPath with the current sorter and rebuilds the breadcrumb
     * bar. The selection is cleared before loading, so stale selected flags are reset on the old
     * items.
     */
    public void refresh() {
        if (!isSearchIdle()) {
            clearSelection();
        }
        rebuildNaviBar();
        this.hub.loadPath(this.currentPath, this.sortSettings);
        // Shows the refreshing indicator. Nothing in this class hides it again.
        if (this.refreshingView != null) {
            this.refreshingView.setVisibility(View.VISIBLE);
        }
        // The moving bar exists only when init ran, which is exactly the non-idle case tested
        // here.
        if (!isSearchIdle()) {
            updateMovingButton();
        }
    }

    /**
     * Updates the confirm button label and state. While picking it reads "send" and is enabled
     * only with at least one selected item. With a pending copy or cut it reads "paste" and
     * follows canPaste(currentPath). Otherwise the label resets to paste and the enabled state is
     * left alone.
     */
    private void updateMovingButton() {
        // A hidden bar is left untouched, so its button state is set again the next time the bar
        // is shown and refreshed.
        if (this.movingBar.getVisibility() == View.GONE) {
            return;
        }
        Button button = (Button) this.movingBar.findViewById(R.id.button_moving_confirm);
        int textRes = R.string.operation_paste;
        if (isSelecting()) {
            button.setEnabled(this.selectedFiles.size() != 0);
            textRes = R.string.operation_send;
        } else if (hasPendingOperation()) {
            button.setEnabled(this.fileOperationHelper.canPaste(this.currentPath));
        }
        button.setText(textRes);
    }

    /**
     * Looks the bar up lazily, because on the idle search page init skips initTopNavi. It then
     * replaces every crumb with one per path returned by FileAssistantUtil.listAncestorPaths for
     * currentPath, in list order.
     */
    private void rebuildNaviBar() {
        if (this.topNaviBar == null) {
            this.topNaviBar = (LinearLayout) this.hub.findView(R.id.mLinearTopNavi);
        }
        this.topNaviBar.removeAllViews();
        List<String> relativePathList = FileAssistantUtil.listAncestorPaths(this.currentPath);
        for (int i = 0; i < relativePathList.size(); i++) {
            addNaviItem(relativePathList.get(i));
        }
    }

    private void addNaviItem(String path) {
        // Inflated with no parent; addView attaches it to the bar below.
        View crumbView = LayoutInflater.from(this.context).inflate(R.layout.file_navi_item, null);
        ((TextView) crumbView.findViewById(R.id.mTvNaviItem)).setText(FileAssistantUtil.getFileName(path));
        // The tag holds the full path, so a tap can navigate without recomputing it from the
        // label.
        crumbView.setTag(path);
        crumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setCurrentPath also overwrites rootPath, so a crumb tap changes what
                // goUpToParent compares against.
                FileListController.this.setCurrentPath((String) view.getTag());
                FileListController.this.refresh();
            }
        });
        this.topNaviBar.addView(crumbView);
        // Called for each crumb, so each one posts a scroll. The last one to run leaves the bar at
        // its end.
        scrollNaviToEnd();
    }

    private void scrollNaviToEnd() {
        if (this.topNaviScroll == null) {
            this.topNaviScroll = (HorizontalScrollView) this.hub.findView(R.id.mTopNaviScroll);
        }
        // post delays the scroll until after the new crumbs are laid out; scrolling earlier would
        // use the old content width.
        this.topNaviScroll.post(new Runnable() {
            @Override
            public void run() {
                FileListController.this.topNaviScroll.fullScroll(66);
            }
        });
    }

    /**
     * Re-sorts the items already loaded by handing the sorter to the host, without reloading from
     * disk.
     */
    public void applySort() {
        this.hub.applySorter(this.sortSettings);
    }

    public boolean isMovingBarHidden() {
        View view = this.movingBar;
        // True only when the bar exists and its visibility is not 0, so a bar that was never found
        // counts as not hidden.
        return view != null && view.getVisibility() != 0;
    }

    /**
     * On the idle search page every view lookup is skipped, so movingBar, pathList and the
     * navigation views stay null there.
     */
    private void init() {
        if (!isSearchIdle()) {
            initTopNavi();
            initListView();
            initMovingBar();
            initRefreshing();
        }
    }

    private void initTopNavi() {
        this.topNaviBar = (LinearLayout) this.hub.findView(R.id.mLinearTopNavi);
        this.topNaviScroll = (HorizontalScrollView) this.hub.findView(R.id.mTopNaviScroll);
        this.rootImage = (ImageView) this.hub.findView(R.id.mRootImageView);
        // The root icon is optional in the layout. When present, a tap jumps to "/" and through
        // setCurrentPath also resets rootPath.
        if (this.rootImage != null) {
            this.rootImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FileListController.this.setCurrentPath("/");
                    FileListController.this.refresh();
                }
            });
        }
    }

    private void initRefreshing() {
        this.refreshingView = (RelativeLayout) this.hub.findView(R.id.refreshing);
    }

    /**
     * Both listeners forward to the handlers below. Returning true from the long-click consumes
     * the event so no ordinary click follows it.
     */
    private void initListView() {
        this.pathList = (ListView) this.hub.findView(R.id.file_path_list);
        this.pathList.setLongClickable(true);
        this.pathList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long j) {
                FileListController.this.handleItemLongClick(adapterView, view, i, j);
                return true;
            }
        });
        this.pathList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                FileListController.this.handleItemClick(adapterView, view, i, j);
            }
        });
    }

    /**
     * Only confirm, cancel and create-folder are bound here. The up-level id in
     * bottomBarClickListener needs a binding made elsewhere.
     */
    private void initMovingBar() {
        this.movingBar = this.hub.findView(R.id.moving_operation_bar);
        bindClickListener(this.movingBar, R.id.button_moving_confirm);
        bindClickListener(this.movingBar, R.id.button_moving_cancel);
        bindClickListener(this.movingBar, R.id.button_create_directory);
    }

    private void bindClickListener(View view, int id) {
        // With a null parent view the button is looked up across the whole host, and a button
        // absent from the layout is silently skipped.
        View button = view != null ? view.findViewById(id) : this.hub.findView(id);
        if (button != null) {
            button.setOnClickListener(this.bottomBarClickListener);
        }
    }

    /**
     * Goes through the same refresh path as any other reload, so it also clears the selection and
     * updates the moving bar.
     */
    private void refreshFromMenu() {
        refresh();
    }

    /**
     * With nothing selected the current folder itself is added, otherwise each selected item.
     * addFavorite skips paths already stored. The toast and the FAVORITE_DATABASE_CHANGED
     * broadcast happen even if every path was already a favorite.
     */
    public void addToFavorites() {
        if (getSelectedFiles().size() == 0) {
            addFavorite(this.currentPath);
        } else {
            for (FileItem fileItem : getSelectedFiles()) {
                addFavorite(fileItem.path);
            }
        }
        clearSelection();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.FAVORITE_DATABASE_CHANGED");
        this.context.sendBroadcast(intent);
        Toast.makeText(this.context, R.string.added_favorite, Toast.LENGTH_SHORT).show();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void openSettings() {
        Intent intent = new Intent(this.context, FileExplorerPreferenceActivity.class);
        try {
            this.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing settings activity is logged and ignored rather than crashing.
            Log.e("MediaFileOperationHub", "fail to start setting: " + e.toString());
        }
    }

    public void addFavorite(String path) {
        // The label stored is the last path part from getFileName. A null manager means nothing is
        // added.
        FavoriteManager favoriteManager = FavoriteManager.getInstance(this.context);
        if (favoriteManager != null && !favoriteManager.isFavorite(path)) {
            favoriteManager.addFavorite(FileAssistantUtil.getFileName(path), path);
        }
    }

    /**
     * Flips the shared in-memory setting, saves it under "showDotAndHiddenFiles", then reloads so
     * the listing reflects it.
     */
    private void toggleHiddenFiles() {
        AppSettings.getInstance().setShowHiddenFiles(!AppSettings.getInstance().isShowHiddenFiles());
        PrefUtils.putBoolean(this.context, "showDotAndHiddenFiles", AppSettings.getInstance().isShowHiddenFiles());
        refresh();
    }

    public void toggleSelectAll() {
        // If not everything is selected, everything gets selected, even when some items already
        // were. Otherwise the selection is cleared.
        if (!isAllSelected()) {
            enterSelectMode();
        } else {
            clearSelection();
        }
    }

    /**
     * Selects every item the host returns from getAllItems and starts an action mode if none is
     * running, showing the count as both selected and total. isAllSelected, by contrast, compares
     * against getSelectableCount.
     */
    public void enterSelectMode() {
        this.selectedFiles.clear();
        for (FileItem fileItem : this.hub.getAllItems()) {
            fileItem.selected = true;
            this.selectedFiles.add(fileItem);
        }
        if (isSearchMode()) {
            SearchFragmentActivity searchFragmentActivity = (SearchFragmentActivity) this.context;
            if (searchFragmentActivity.getActionMode() == null) {
                ActionMode startActionMode = searchFragmentActivity.startActionMode(new FileItemViews.OperationCallback(this.context, this));
                searchFragmentActivity.setActionMode(startActionMode);
                FileAssistantUtil.setupActionMode(startActionMode, this.context, getSelectedFiles().size(), getSelectedFiles().size());
            }
            ((SearchFragmentActivity) this.context).setSearchBarVisible(!hasSelection());
        } else {
            FileViewActivity fileViewActivity = (FileViewActivity) this.context;
            if (fileViewActivity.getActionMode() == null) {
                ActionMode mode = fileViewActivity.startActionMode(new FileItemViews.OperationCallback(this.context, this));
                fileViewActivity.setActionMode(mode);
                FileAssistantUtil.setupActionMode(mode, this.context, getSelectedFiles().size(), getSelectedFiles().size());
            }
        }
        // Redraws the rows so the new selected flags show as ticked boxes.
        this.hub.refreshView();
    }

    /**
     * The host gets first claim through menu id 3. Returns false at rootDir, at "/" or with no
     * current path, so the back press can fall through to the activity.
     */
    public boolean goUp() {
        if (this.hub.handleMenuItem(3)) {
            return true;
        }
        if (this.currentPath == null || this.rootDir.equals(this.currentPath) || "/".equals(this.currentPath)) {
            return false;
        }
        // new File("/sdcard/Music").getParent() returns "/sdcard". A refresh then lists that
        // folder.
        this.currentPath = new File(this.currentPath).getParent();
        refresh();
        return true;
    }

    /**
     * Uses a substring test: if rootPath is "/sdcard/Music" and currentPath is "/sdcard", contains
     * is true and it returns true without moving. It returns false both at rootDir and after
     * stepping up a level.
     */
    public boolean goUpToParent() {
        if (this.rootPath.contains(this.currentPath)) {
            return true;
        }
        if (this.rootDir.equals(this.currentPath)) {
            return false;
        }
        this.currentPath = new File(this.currentPath).getParent();
        refresh();
        return false;
    }

    /**
     * The dialog is pre-filled with the default new-folder name. Whether it closes depends on
     * createFolder's return value. Tapping outside does not dismiss it, but the back key does.
     */
    public void showCreateFolder() {
        InputDialog inputDialog = new InputDialog(this.context, this.context.getString(R.string.operation_create_folder), this.context.getString(R.string.operation_create_folder_message), this.context.getString(R.string.new_folder_name), new InputDialog.InputCallback() {
            @Override
            public boolean onInput(String str) {
                return FileListController.this.createFolder(str);
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
    }

    /**
     * On the plain route an empty name returns false. A successful create adds the new folder's
     * FileItem to the list and scrolls to the last row. A failure shows an alert and returns
     * false. The SD card route skips the empty-name check and returns true after refresh on every
     * branch.
     */
    private boolean createFolder(String folderName) {
        if (KKFileManagerApplication.sdCardStorage == null || !this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) || (DocumentHelper.getSdkVersion() != 19 && DocumentHelper.getSdkVersion() != 21 && DocumentHelper.getSdkVersion() != 23)) {
            if (TextUtils.isEmpty(folderName)) {
                return false;
            }
            if (this.fileOperationHelper.createFolder(this.currentPath, folderName)) {
                this.hub.addItem(FileAssistantUtil.getFileItem(FileAssistantUtil.joinPath(this.currentPath, folderName)));
                // Scrolls to the final row of the list.
                this.pathList.setSelection(this.pathList.getCount() - 1);
                return true;
            }
            new AlertDialog.Builder(this.context).setMessage(this.context.getString(R.string.fail_to_create_folder)).setPositiveButton(R.string.confirm, null).create().show();
            return false;
        } else {
            int sdkVersion = DocumentHelper.getSdkVersion();
            if (sdkVersion != 19) {
                if (sdkVersion == 21 || sdkVersion == 23) {
                    if (DocumentHelper.hasFullUriPermission(this.context)) {
                        // On SDK 21 or 23 the folder is created through FileDeleter, rooted at the
                        // SD card, using the granted URI access.
                        new FileDeleter(KKFileManagerApplication.sdCardStorage.path).createDirectory(this.context, this.currentPath, folderName);
                    } else {
                        DocumentHelper.requestAuthorization(this.context);
                    }
                }
            } else {
                try {
                    // On SDK 19 FileDeleteHelper.mkdir is used. An IOException shows a
                    // not-supported toast, and onOperationFinished follows either way.
                    FileDeleteHelper.mkdir(this.context, new File(FileAssistantUtil.joinPath(this.currentPath, folderName)));
                } catch (IOException e) {
                    Toast.makeText(this.context, R.string.not_support, Toast.LENGTH_SHORT).show();
                }
                onOperationFinished();
            }
            refresh();
            return true;
        }
    }

    /**
     * The search screen opens scoped to the current folder. "/" is replaced by the local storage
     * root, so a search never starts at the file system root.
     */
    public void openSearch() {
        Intent intent = new Intent(this.context, SearchFragmentActivity.class);
        if (!this.currentPath.equals("/")) {
            intent.putExtra("searchPath", this.currentPath);
        } else {
            intent.putExtra("searchPath", KKFileManagerApplication.localStorage.path);
        }
        this.context.startActivity(intent);
        ((Activity) this.context).overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
    }

    public void setSortMethod(FileSorter.SortMethod sortMethod) {
        // Choosing the method already in use does nothing: no save and no re-sort.
        if (this.sortSettings.getMethod() != sortMethod) {
            this.sortSettings.setMethod(sortMethod);
            // Same key the constructor and buildOptionsMenu read, so the choice survives restarts
            // and sets the menu check mark.
            PrefUtils.putString(this.context, "SortMethod", sortMethod.toString());
            applySort();
        }
    }

    public void copySelected() {
        // Passes the live selection list itself. copyFiles clears that list after handing it to
        // the helper.
        copyFiles(getSelectedFiles());
    }

    public void copyPath() {
        // Acts only when exactly one item is selected. The selection is cleared in every case.
        if (getSelectedFiles().size() == 1) {
            copyToClipboard((CharSequence) getSelectedFiles().get(0).path);
        }
        clearSelection();
    }

    private void copyToClipboard(CharSequence text) {
        ((ClipboardManager) this.context.getSystemService(Context.CLIPBOARD_SERVICE)).setText(text);
    }

    /**
     * If paste reports false, nothing will call back, so onOperationFinished runs here to close
     * the progress dialog. On true, the dialog stays up until the helper calls
     * onOperationFinished.
     */
    private void pasteFiles() {
        showProgress(this.context.getString(R.string.operation_pasting));
        if (!this.fileOperationHelper.paste(this.currentPath)) {
            onOperationFinished();
        }
    }

    public ArrayList<FileItem> getSelectedFiles() {
        // Callers get the live list, so changing it changes the selection without updating the
        // item flags.
        return this.selectedFiles;
    }

    public Collection<FileItem> getAllFiles() {
        // Every item currently loaded by the host, not only the selectable ones.
        return this.hub.getAllItems();
    }

    public boolean isDataChanged() {
        // Flags these methods expose, set by delete, rename and confirm, for the host to read and
        // reset.
        return this.dataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        this.dataChanged = dataChanged;
    }

    public boolean isRenamed() {
        return this.renamed;
    }

    public void setRenamed(boolean renamed) {
        this.renamed = renamed;
    }

    public boolean isMoveStateActive() {
        // Set to true by onConfirmClick after a move or paste starts, including when the start
        // call reported failure.
        return this.moveStateActive;
    }

    public void setMoveStateActive(boolean moveStateActive) {
        this.moveStateActive = moveStateActive;
    }

    /**
     * Like copyFiles but marks the selection as a cut, so confirm later moves the files instead of
     * copying them.
     */
    public void moveSelected() {
        this.fileOperationHelper.cut(getSelectedFiles());
        clearSelection();
        setMovingBarVisible(true);
        this.movingBar.findViewById(R.id.button_moving_confirm).setEnabled(false);
        refresh();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    // Copies the selected files into the hidden .kkfile folder, then deletes the originals.
    public void moveSelectedToPrivateFolder() {
        try {
            // Destination is the ".kkfile" folder directly under the local storage root.
            String newPath = FileAssistantUtil.joinPath(KKFileManagerApplication.localStorage.path, ".kkfile");
            ArrayList<FileItem> successItems = new ArrayList<>();
            for (FileItem fileItem : getSelectedFiles()) {
                // The parent folder decides the copy method: copyFileByChannel when isNotSecureDir
                // is true, otherwise copyFile. Only items whose copy returned non-null are later
                // deleted.
                if (FileAssistantUtil.isNotSecureDir(fileItem.parentPath)) {
                    if (FileAssistantUtil.copyFileByChannel(fileItem.path, newPath) != null) {
                        successItems.add(fileItem);
                    }
                } else if (FileAssistantUtil.copyFile(fileItem.path, newPath) != null) {
                    successItems.add(fileItem);
                }
            }
            // Deletes the copied originals with no dialog, routed by the folder being shown.
            deleteFilesChecked(successItems);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks before deleting. On a plain path showDeleteDialog handles it. On an SD card path with
     * SDK 21 or 23 and full URI permission, a similar dialog sends the paths to DeleteService. On
     * SDK 19 it deletes at once with no dialog. The media scan at the end runs before the user has
     * answered any dialog.
     */
    private void confirmDeleteList(final ArrayList<FileItem> items) {
        if (KKFileManagerApplication.sdCardStorage == null || !this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) || (DocumentHelper.getSdkVersion() != 19 && DocumentHelper.getSdkVersion() != 21 && DocumentHelper.getSdkVersion() != 23)) {
            showDeleteDialog(items);
        } else {
            int sdkVersion = DocumentHelper.getSdkVersion();
            if (sdkVersion != 19) {
                if (sdkVersion == 21 || sdkVersion == 23) {
                    if (!DocumentHelper.hasFullUriPermission(this.context)) {
                        DocumentHelper.requestAuthorization(this.context);
                    } else if (items.size() > 0) {
                        float screenWidth = (float) this.context.getResources().getDisplayMetrics().widthPixels;
                        // Height over width decides the dialog size. For example, 2160/1080 = 2.0
                        // > 1.8 gives a 326 dp width and a 20 dp upward shift; 1920/1080 ≈ 1.78
                        // gives 306 dp and 45 dp.
                        float scale = ((float) this.context.getResources().getDisplayMetrics().heightPixels) / screenWidth;
                        View view = View.inflate(this.context, R.layout.dialog_delete, null);
                        TextView text = (TextView) view.findViewById(R.id.dialog_msg);
                        Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
                        Button button_delete = (Button) view.findViewById(R.id.btn_delete);
                        final Dialog dialog = new Dialog(this.context);
                        dialog.setContentView(view);
                        dialog.getWindow().setBackgroundDrawableResource(17170445);
                        // The platform title divider is looked up by name. If there is no such
                        // view, the null check skips it.
                        int dividerId = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
                        View mDividerView = dialog.findViewById(dividerId);
                        if (mDividerView != null) {
                            mDividerView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        // The confirmation message is formatted with the number of items.
                        text.setText(String.format(this.context.getString(R.string.operation_delete_confirm_message), items.size()));
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Cancel clears the selection, resets "is_delete_from_search" to
                                // false and ends the action mode without deleting anything.
                                FileListController.this.clearSelection();
                                PreferenceManager.getDefaultSharedPreferences(FileListController.this.context).edit().putBoolean("is_delete_from_search", false).apply();
                                ActionMode actionMode = FileListController.this.isSearchMode() ? ((SearchFragmentActivity) FileListController.this.context).getActionMode() : ((FileViewActivity) FileListController.this.context).getActionMode();
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                dialog.dismiss();
                            }
                        });
                        button_delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent deleteServiceIntent = new Intent(FileListController.this.context, DeleteService.class);
                                ArrayList paths = new ArrayList();
                                for (FileItem fileItem : items) {
                                    paths.add(fileItem.path);
                                }
                                deleteServiceIntent.putExtra("selectedFile", paths);
                                deleteServiceIntent.setPackage(FileListController.this.context.getPackageName());
                                // As in deleteFilesChecked, the service is given the SD card root
                                // rather than the folder being shown.
                                deleteServiceIntent.putExtra("currentPath", KKFileManagerApplication.sdCardStorage.path);
                                deleteServiceIntent.setAction("ACTION_DELETE_START");
                                FileListController.this.context.startService(deleteServiceIntent);
                                ActionMode actionMode = FileListController.this.isSearchMode() ? ((SearchFragmentActivity) FileListController.this.context).getActionMode() : ((FileViewActivity) FileListController.this.context).getActionMode();
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                Intent intent = new Intent();
                                intent.setAction("CATEGORY_FILE_CHANGE");
                                FileListController.this.context.sendBroadcast(intent);
                                dialog.dismiss();
                            }
                        });
                        try {
                            // A failed show is logged, and the window sizing below still runs.
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The layout is changed after show and takes effect when setAttributes is
                        // applied at the end.
                        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
                        if (((double) scale) > 1.8d) {
                            params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0f));
                        } else {
                            params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0f));
                        }
                        params.height = -2;
                        params.gravity = 16;
                        if (((double) scale) > 1.8d) {
                            params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0f));
                        } else {
                            params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0f));
                        }
                        dialog.setCancelable(true);
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.getWindow().setAttributes(params);
                    }
                }
            } else {
                showProgress(this.context.getString(R.string.operation_deleting));
                this.fileOperationHelper.delete(items);
                onOperationFinished();
            }
        }
        MediaScanner.scanStorage(this.context);
    }

    /**
     * Deletes one row by position. The position is stored so the idle search page can be told
     * about it. This always uses the plain confirmation dialog, whatever storage the item is on.
     */
    public void deleteAt(int i) {
        this.pendingPosition = i;
        FileItem item = this.hub.getItemAt(i);
        if (item != null) {
            ArrayList<FileItem> items = new ArrayList<>();
            items.add(item);
            showDeleteDialog(items);
        }
    }

    /**
     * Confirmation dialog for the plain route. Delete does the same steps as deleteList; cancel
     * only clears the selection. Its width and vertical offset follow the same aspect-ratio rule
     * as the SD card dialog.
     */
    private void showDeleteDialog(final ArrayList<FileItem> items) {
        float screenWidth = (float) this.context.getResources().getDisplayMetrics().widthPixels;
        float scale = ((float) this.context.getResources().getDisplayMetrics().heightPixels) / screenWidth;
        View view = View.inflate(this.context, R.layout.dialog_delete, null);
        TextView text = (TextView) view.findViewById(R.id.dialog_msg);
        final Button cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        final Button button_delete = (Button) view.findViewById(R.id.btn_delete);
        final Dialog dialog = new Dialog(this.context);
        dialog.setContentView(view);
        dialog.getWindow().setBackgroundDrawableResource(17170445);
        int dividerId = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
        View mDividerView = dialog.findViewById(dividerId);
        if (mDividerView != null) {
            mDividerView.setBackgroundColor(Color.TRANSPARENT);
        }
        text.setText(String.format(this.context.getString(R.string.operation_delete_confirm_message), items.size()));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListController.this.clearSelection();
                PreferenceManager.getDefaultSharedPreferences(FileListController.this.context).edit().putBoolean("is_delete_from_search", false).apply();
                ActionMode actionMode = FileListController.this.isSearchMode() ? ((SearchFragmentActivity) FileListController.this.context).getActionMode() : ((FileViewActivity) FileListController.this.context).getActionMode();
                if (actionMode != null) {
                    actionMode.finish();
                }
                dialog.dismiss();
            }
        });
        button_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count is recorded before the helper starts, so it reflects the list as
                // confirmed.
                FileListController.this.pendingDeleteCount = items.size();
                FileListController.this.showProgress(FileListController.this.context.getString(R.string.operation_deleting));
                FileListController.this.fileOperationHelper.delete(items);
                FileListController.this.dataChanged = true;
                // Only page 0 of the search activity is told the position and gets the preference
                // flag set to true.
                if (FileListController.this.isSearchIdle()) {
                    ((SearchFragmentActivity) FileListController.this.context).applySearchMode(FileListController.this.pendingPosition);
                    PreferenceManager.getDefaultSharedPreferences(FileListController.this.context).edit().putBoolean("is_delete_from_search", true).apply();
                }
                // Runs after delete(items) has been called. When items is the live selection list,
                // this clears that same list.
                FileListController.this.clearSelection();
                ActionMode actionMode = FileListController.this.isSearchMode() ? ((SearchFragmentActivity) FileListController.this.context).getActionMode() : ((FileViewActivity) FileListController.this.context).getActionMode();
                if (actionMode != null) {
                    actionMode.finish();
                }
                Intent intent = new Intent();
                intent.setAction("CATEGORY_FILE_CHANGE");
                FileListController.this.context.sendBroadcast(intent);
                dialog.dismiss();
            }
        });
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Applies the same width rule as the SD card dialog: 326 dp if the height-to-width ratio
        // is over 1.8, else 306 dp.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        if (((double) scale) > 1.8d) {
            params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0f));
        } else {
            params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0f));
        }
        params.height = -2;
        params.gravity = 16;
        if (((double) scale) > 1.8d) {
            params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0f));
        } else {
            params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0f));
        }
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Selection mode is tied to this list not being empty. Taps toggle items while it is true.
     */
    public boolean hasSelection() {
        return this.selectedFiles.size() > 0;
    }

    /**
     * The live selection list becomes the list to delete.
     */
    public void deleteSelectedFiles() {
        confirmDeleteList(getSelectedFiles());
    }

    /**
     * In search mode it does nothing. Elsewhere it only redraws the list, with no reload.
     */
    public void deleteSelectedFromSearch() {
        if (!isSearchMode()) {
            this.hub.refreshView();
        }
    }

    public FileItem getItemAt(int i) {
        return this.hub.getItemAt(i);
    }

    /**
     * Compares the exact class, so a subclass of SearchFragmentActivity counts as not search mode.
     * A null context is refilled from the host first.
     */
    public boolean isSearchMode() {
        if (this.context == null) {
            this.context = this.hub.getContext();
        }
        return this.context.getClass() == SearchFragmentActivity.class;
    }

    public boolean isSearchIdle() {
        if (this.context == null) {
            this.context = this.hub.getContext();
        }
        // True only for the search activity on page 0. This is the state in which init builds no
        // views and refresh keeps the selection.
        return this.context != null && this.context.getClass() == SearchFragmentActivity.class && ((SearchFragmentActivity) this.context).getCurrentPage() == 0;
    }

    public boolean hasPendingOperation() {
        // A pending operation means the helper holds either a cut (move) set or a copy set.
        return this.fileOperationHelper.isMoveState() || this.fileOperationHelper.isCopyState();
    }

    /**
     * Renames the first selected item. The selection is cleared before the dialog opens, but the
     * item reference is kept for the callback. The action mode ends as soon as the dialog is
     * shown, not when the rename finishes.
     */
    public void renameSelected() {
        if (getSelectedFiles().size() == 0) {
            return;
        }
        final FileItem fileItem = getSelectedFiles().get(0);
        clearSelection();
        InputDialog inputDialog = new InputDialog(this.context, this.context.getString(R.string.operation_rename), this.context.getString(R.string.operation_rename_message), fileItem.name, new InputDialog.InputCallback() {
            @Override
            public boolean onInput(String str) {
                return FileListController.this.renameFile(fileItem, str);
            }
        });
        inputDialog.setCancelable(true);
        inputDialog.setCanceledOnTouchOutside(false);
        inputDialog.show();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void showRenameDialog(int position, final FileItem fileItem) {
        // A position of -1 means no row and is ignored. Unlike renameSelected, this leaves the
        // selection and action mode alone.
        if (position == -1) {
            return;
        }
        new InputDialog(this.context, this.context.getString(R.string.operation_rename), this.context.getString(R.string.operation_rename_message), fileItem.name, new InputDialog.InputCallback() {
            @Override
            public boolean onInput(String str) {
                return FileListController.this.renameFile(fileItem, str);
            }
        }).show();
    }

    /**
     * An empty name returns false so the dialog stays open. On the SD card route every branch
     * refreshes and returns true. On the plain route a successful rename updates the item in
     * place, and a failure shows an alert and returns false.
     */
    private boolean renameFile(FileItem fileItem, String newName) {
        if (TextUtils.isEmpty(newName)) {
            return false;
        }
        if (KKFileManagerApplication.sdCardStorage != null && this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) && (DocumentHelper.getSdkVersion() == 19 || DocumentHelper.getSdkVersion() == 21 || DocumentHelper.getSdkVersion() == 23)) {
            int sdkVersion = DocumentHelper.getSdkVersion();
            if (sdkVersion != 19) {
                if (sdkVersion == 21 || sdkVersion == 23) {
                    if (DocumentHelper.hasFullUriPermission(this.context)) {
                        new FileDeleter(KKFileManagerApplication.sdCardStorage.path).renameItem(this.context, fileItem.path, newName);
                    } else {
                        DocumentHelper.requestAuthorization(this.context);
                    }
                }
            } else {
                // On SDK 19 renaming on the SD card shows a not-supported alert.
                new AlertDialog.Builder(this.context).setMessage(R.string.not_support).setPositiveButton(R.string.ok, null).create().show();
                onOperationFinished();
            }
            refresh();
            return true;
        }
        if (this.fileOperationHelper.rename(fileItem, newName)) {
            fileItem.name = newName;
            // If getParentDirectory returns "/sdcard/Docs" and the new name is "b.txt", the path
            // becomes "/sdcard/Docs/b.txt". The row is redrawn rather than reloaded.
            fileItem.path = FileAssistantUtil.getParentDirectory(fileItem.path) + "/" + newName;
            this.hub.refreshView();
            this.renamed = true;
            // Triggers a media rescan so media listings pick up the new name.
            MediaScanner.scanStorage(this.context);
            return true;
        }
        new AlertDialog.Builder(this.context).setMessage(this.context.getString(R.string.fail_to_rename)).setPositiveButton(R.string.confirm, null).create().show();
        return false;
    }

    /**
     * Shows details for the first selected item only. The selection is cleared and the action mode
     * ended after the dialog opens.
     */
    public void showDetails() {
        if (getSelectedFiles().size() == 0) {
            return;
        }
        FileItem firstFile = getSelectedFiles().get(0);
        if (firstFile == null) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.no_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        FileInfoDialog fid = new FileInfoDialog(this.context, firstFile);
        fid.setCancelable(true);
        fid.setCanceledOnTouchOutside(false);
        fid.show();
        clearSelection();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void showPermissions() {
        if (getSelectedFiles().size() == 0) {
            return;
        }
        FileItem firstFile = getSelectedFiles().get(0);
        if (firstFile == null) {
            Toast.makeText(this.context, this.context.getResources().getString(R.string.no_file_exist), Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog also receives the host's file set along with the chosen item.
        PermissionDialog pd = new PermissionDialog(this.context, firstFile, this.hub.getFiles());
        pd.setCancelable(true);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        clearSelection();
        ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    /**
     * Uses the first selected item as the shortcut target and does nothing without a selection.
     * The shortcut opens FileExplorerTabActivity, which reads "fileName".
     */
    public void createShortcut() {
        if (getSelectedFiles().size() != 0) {
            // The shortcut id is the item's path, so pinning the same path again uses the same id.
            FileItem getItem = getSelectedFiles().get(0);
            Intent intent = new Intent("android.intent.action.MAIN");
            intent.putExtra("fileName", getItem.path);
            intent.setClassName(this.context, FileExplorerTabActivity.class.getName());
            // Below API 26 this sends the launcher's INSTALL_SHORTCUT broadcast; from 26 on it asks
            // ShortcutManager to pin the shortcut.
            ShortcutManagerCompat.requestPinShortcut(this.context, new ShortcutInfoCompat.Builder(this.context, getItem.path).setShortLabel(getItem.name).setIcon(IconCompat.createWithResource(this.context, R.drawable.short_icon_2)).setIntent(intent).build(), null);
            clearSelection();
            ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Handles the moving-bar confirm in one of four cases: finishing a pick, carrying out a move,
     * carrying out a paste on a plain path, or on the SD card route. The SD card route on SDK 21
     * or 23 runs copyOrMove on a new thread. The media scan at the end starts right away, before
     * that thread finishes.
     */
    public void onConfirmClick() {
        Log.d("FileInteractionHub", String.valueOf(this.fileOperationHelper.isMoveState()));
        Log.i("MediaFileOperationHub", "确定按钮");
        if (isSelecting()) {
            // The pick listener receives the live selection list, and clearSelection then empties
            // it.
            this.pickListener.onResult(this.selectedFiles);
            this.pickListener = null;
            clearSelection();
            Log.i("MediaFileOperationHub", "isSelectingFiles()");
        } else if (this.fileOperationHelper.isMoveState()) {
            if (KKFileManagerApplication.sdCardStorage == null || !this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) || (DocumentHelper.getSdkVersion() != 19 && DocumentHelper.getSdkVersion() != 21 && DocumentHelper.getSdkVersion() != 23)) {
                showProgress(this.context.getString(R.string.operation_moving));
                // If startMove reports false there will be no callback, so the progress dialog is
                // closed here. moveStateActive is still set to true afterwards.
                if (!this.fileOperationHelper.startMove(this.currentPath)) {
                    onOperationFinished();
                }
                Log.i("MediaFileOperationHub", "mFileOperationHelper.isMoveState()");
                this.moveStateActive = true;
            } else {
                int sdkVersion = DocumentHelper.getSdkVersion();
                if (sdkVersion != 19) {
                    if (sdkVersion == 21 || sdkVersion == 23) {
                        if (DocumentHelper.hasFullUriPermission(this.context)) {
                            showProgress(this.context.getString(R.string.operation_moving));
                            // copyOrMove runs on a worker thread with true for move.
                            // onOperationFinished is then called on that same thread, and it
                            // reaches the UI through hub.post.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    FileListController.this.fileOperationHelper.copyOrMove(FileListController.this.context, FileListController.this.currentPath, KKFileManagerApplication.sdCardStorage.path, true);
                                    FileListController.this.onOperationFinished();
                                }
                            }).start();
                        } else {
                            DocumentHelper.requestAuthorization(this.context);
                        }
                    }
                } else {
                    showProgress(this.context.getString(R.string.operation_moving));
                    if (!this.fileOperationHelper.startMove(this.currentPath)) {
                        onOperationFinished();
                    }
                    Log.i("MediaFileOperationHub", "mFileOperationHelper.isMoveState()");
                    this.moveStateActive = true;
                }
            }
        } else if (KKFileManagerApplication.sdCardStorage == null || !this.currentPath.contains(KKFileManagerApplication.sdCardStorage.path) || (DocumentHelper.getSdkVersion() != 19 && DocumentHelper.getSdkVersion() != 21 && DocumentHelper.getSdkVersion() != 23)) {
            // With no pending cut, confirm means paste of the copy set into the current folder.
            pasteFiles();
            Log.i("MediaFileOperationHub", "onOperationPaste()");
            this.moveStateActive = true;
        } else {
            int sdkVersion = DocumentHelper.getSdkVersion();
            if (sdkVersion != 19) {
                if (sdkVersion == 21 || sdkVersion == 23) {
                    if (DocumentHelper.hasFullUriPermission(this.context)) {
                        showProgress(this.context.getString(R.string.operation_pasting));
                        // Copy runs on a worker thread, and the change broadcast is sent from that
                        // thread before the finish callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FileListController.this.fileOperationHelper.copyOrMove(FileListController.this.context, FileListController.this.currentPath, KKFileManagerApplication.sdCardStorage.path, false);
                                Intent intent = new Intent();
                                intent.setAction("CATEGORY_FILE_CHANGE");
                                FileListController.this.context.sendBroadcast(intent);
                                FileListController.this.onOperationFinished();
                            }
                        }).start();
                    } else {
                        DocumentHelper.requestAuthorization(this.context);
                    }
                }
            } else {
                pasteFiles();
                Log.i("MediaFileOperationHub", "onOperationPaste()");
                this.moveStateActive = true;
            }
        }
        MediaScanner.scanStorage(this.context);
    }

    /**
     * If any selected item is a directory, an explanation dialog opens and nothing is shared. The
     * loop stops at the first directory. That branch clears the selection but leaves the action
     * mode open; the share branch ends it.
     */
    public void sendFiles() {
        ArrayList<FileItem> files = getSelectedFiles();
        boolean isDirectory = false;
        Iterator<FileItem> it = files.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().isDirectory) {
                isDirectory = true;
                break;
            }
        }
        if (isDirectory) {
            float screenWidth = (float) this.context.getResources().getDisplayMetrics().widthPixels;
            // The send dialog uses the same 1.8 aspect-ratio rule as the delete dialog.
            final float scale = ((float) this.context.getResources().getDisplayMetrics().heightPixels) / screenWidth;
            View view = View.inflate(this.context, R.layout.dialog_send, null);
            final TextView text_content = (TextView) view.findViewById(R.id.dialog_msg);
            final Button okButton = (Button) view.findViewById(R.id.btn_ok);
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(17170445);
            int dividerId = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View mDividerView = dialog.findViewById(dividerId);
            if (mDividerView != null) {
                mDividerView.setBackgroundColor(Color.TRANSPARENT);
            }
            text_content.setText(this.context.getResources().getString(R.string.error_info_cant_send_folder));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (((double) scale) > 1.8d) {
                params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0f));
            } else {
                params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0f));
            }
            params.height = -2;
            params.gravity = 16;
            if (((double) scale) > 1.8d) {
                params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0f));
            } else {
                params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0f));
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
            clearSelection();
        } else {
            // FileIntents builds the share intent. A null intent skips sharing, but the selection
            // is still cleared.
            Intent intent = FileIntents.createShareIntent(files);
            if (intent != null) {
                try {
                    this.hub.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e("MediaFileOperationHub", "fail to view file: " + e.toString());
                }
            }
            clearSelection();
            ActionMode actionMode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
            if (actionMode != null) {
                actionMode.finish();
            }
        }
    }

    /**
     * Shares a single item. For a directory it shows the same explanation dialog and returns
     * without touching the selection.
     */
    public void sendFile(FileItem fileItem) {
        ArrayList<FileItem> tempFiles = new ArrayList<>();
        tempFiles.add(fileItem);
        boolean isDirectory = false;
        Iterator<FileItem> it = tempFiles.iterator();
        while (true) {
            if (!it.hasNext()) {
                break;
            } else if (it.next().isDirectory) {
                isDirectory = true;
                break;
            }
        }
        if (isDirectory) {
            float screenWidth = (float) this.context.getResources().getDisplayMetrics().widthPixels;
            final float scale = ((float) this.context.getResources().getDisplayMetrics().heightPixels) / screenWidth;
            View view = View.inflate(this.context, R.layout.dialog_send, null);
            final TextView text_content = (TextView) view.findViewById(R.id.dialog_msg);
            final Button okButton = (Button) view.findViewById(R.id.btn_ok);
            final Dialog dialog = new Dialog(this.context);
            dialog.setContentView(view);
            dialog.getWindow().setBackgroundDrawableResource(17170445);
            int dividerId = this.context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View mDividerView = dialog.findViewById(dividerId);
            if (mDividerView != null) {
                mDividerView.setBackgroundColor(Color.TRANSPARENT);
            }
            text_content.setText(this.context.getResources().getString(R.string.error_info_cant_send_folder));
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            if (((double) scale) > 1.8d) {
                params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(326.0f));
            } else {
                params.width = Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(306.0f));
            }
            params.height = -2;
            params.gravity = 16;
            if (((double) scale) > 1.8d) {
                params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(20.0f));
            } else {
                params.y = -Math.round(com.blankj.utilcode.util.ConvertUtils.dp2px(45.0f));
            }
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setAttributes(params);
            return;
        }
        Intent intent = FileIntents.createShareIntent(tempFiles);
        if (intent != null) {
            try {
                this.hub.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e("MediaFileOperationHub", "fail to view file: " + e.toString());
            }
        }
        clearSelection();
    }

    /**
     * Shares this app's own installed APK by looking up its source path for the fixed package name
     * and sending it as a file named "kkfilemanager.apk". A missing package only prints the stack
     * trace. The analytics event is logged in every case.
     */
    public static void shareApp(Context context2) {
        try {
            String apkSourceDir = KKFileManagerApplication.getInstance().getPackageManager().getPackageInfo("com.kk.kkfilemanager", 0).applicationInfo.sourceDir;
            FileItem item = new FileItem();
            item.path = apkSourceDir;
            item.name = "kkfilemanager.apk";
            ArrayList<FileItem> tempFiles = new ArrayList<>();
            tempFiles.add(item);
            Intent intent = FileIntents.createShareIntent(tempFiles);
            if (intent != null) {
                try {
                    context2.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (PackageManager.NameNotFoundException exception) {
            exception.printStackTrace();
        }
        MobclickAgent.onEvent(context2, "click_share_tab_para", "share");
    }

    public void onCancelClick() {
        // clearState runs before the branches below, so the isMoveState test sees the helper after
        // it was cleared.
        this.fileOperationHelper.clearState();
        setMovingBarVisible(false);
        if (isSelecting()) {
            // Cancelling a pick sends null, so the listener can tell it apart from an empty
            // selection.
            this.pickListener.onResult(null);
            this.pickListener = null;
            clearSelection();
        } else if (this.fileOperationHelper.isMoveState()) {
            this.fileOperationHelper.startMove(null);
            refresh();
        } else {
            refresh();
        }
        // When the screen was opened from a file category, cancelling closes it.
        if (this.fromFileCategory) {
            ((FileViewActivity) this.context).finish();
        }
        Log.i("MediaFileOperationHub", "isFromFileCategoryActivity" + this.fromFileCategory);
    }

    /**
     * Builds the options menu and clears any selection first. Items are added through
     * addMenuItemWithIcon, so the host can hide any id. Titles are then restyled with 14 dp text,
     * a fixed color and a normal typeface. Search, new folder, settings and exit appear only
     * outside search mode.
     */
    public boolean buildOptionsMenu(Menu menu) {
        clearSelection();
        if (!isSearchMode()) {
            this.searchMenuItem = menu.add(0, 1, 0, R.string.menu_item_search);
            this.searchMenuItem.setOnMenuItemClickListener(this.menuItemClickListener).setIcon(this.context.getResources().getDrawable(R.drawable.ic_file_search)).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        addMenuItemWithIcon(menu, 16, 1, R.string.operation_selectall, R.drawable.ic_menu_select_all);
        String str = this.context.getResources().getString(R.string.operation_selectall);
        SpannableString ss = new SpannableString(str);
        // AbsoluteSizeSpan with true reads 14 as a dip value, so the text scales with screen
        // density.
        ss.setSpan(new AbsoluteSizeSpan(14, true), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(-11711155), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.NORMAL), 0, str.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(16).setTitle(ss);
        String sortTitle = this.context.getResources().getString(R.string.menu_item_sort);
        SpannableString sortSpan = new SpannableString(sortTitle);
        sortSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, sortTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sortSpan.setSpan(new ForegroundColorSpan(-11711155), 0, sortTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sortSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The sort submenu uses id 3, the same id goUp passes to hub.handleMenuItem.
        SubMenu subMenu = menu.addSubMenu(0, 3, 2, sortSpan).setIcon(R.drawable.ic_menu_sort);
        subMenu.clearHeader();
        addMenuItem(subMenu, 11, 0, R.string.menu_item_sort_name);
        addMenuItem(subMenu, 12, 1, R.string.menu_item_sort_size);
        addMenuItem(subMenu, 13, 2, R.string.menu_item_sort_date);
        addMenuItem(subMenu, 14, 3, R.string.menu_item_sort_type);
        // Makes group 0 of the submenu exclusive, so setting one check clears the others.
        subMenu.setGroupCheckable(0, true, true);
        String sortBy = PrefUtils.getString(this.context, "SortMethod", "name");
        int c = -1;
        // The hash tests only narrow the choice before equals confirms it. "size" gives 0, "date"
        // 1, "type" 2. "name" and any other value stay at -1, and the default case checks the
        // first item.
        int hashCode = sortBy.hashCode();
        if (hashCode != 3076014) {
            if (hashCode != 3530753) {
                if (hashCode == 3575610 && sortBy.equals("type")) {
                    c = 2;
                }
            } else if (sortBy.equals("size")) {
                c = 0;
            }
        } else if (sortBy.equals("date")) {
            c = 1;
        }
        switch (c) {
            case 0:
                // getItem indexes by position. It matches ids 11 to 14 only if the host hid none
                // of the four sort items.
                subMenu.getItem(1).setChecked(true);
                break;
            case 1:
                subMenu.getItem(2).setChecked(true);
                break;
            case 2:
                subMenu.getItem(3).setChecked(true);
                break;
            default:
                subMenu.getItem(0).setChecked(true);
                break;
        }
        String str_name = this.context.getResources().getString(R.string.menu_item_sort_name);
        SpannableString ss_name = new SpannableString(str_name);
        ss_name.setSpan(new AbsoluteSizeSpan(14, true), 0, str_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_name.setSpan(new ForegroundColorSpan(-11711155), 0, str_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_name.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMenu.findItem(11).setTitle(ss_name);
        String str_size = this.context.getResources().getString(R.string.menu_item_sort_size);
        SpannableString ss_size = new SpannableString(str_size);
        ss_size.setSpan(new AbsoluteSizeSpan(14, true), 0, str_size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_size.setSpan(new ForegroundColorSpan(-11711155), 0, str_size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_size.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_size.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMenu.findItem(12).setTitle(ss_size);
        String str_date = this.context.getResources().getString(R.string.menu_item_sort_date);
        SpannableString ss_date = new SpannableString(str_date);
        ss_date.setSpan(new AbsoluteSizeSpan(14, true), 0, str_date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_date.setSpan(new ForegroundColorSpan(-11711155), 0, str_date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_date.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_date.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMenu.findItem(13).setTitle(ss_date);
        String str_type = this.context.getResources().getString(R.string.menu_item_sort_type);
        SpannableString ss_type = new SpannableString(str_type);
        ss_type.setSpan(new AbsoluteSizeSpan(14, true), 0, str_type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_type.setSpan(new ForegroundColorSpan(-11711155), 0, str_type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_type.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_type.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        subMenu.findItem(14).setTitle(ss_type);
        // Rate and share share order 2, so their relative placement is left to the menu.
        addMenuItem(menu, 20, 2, R.string.menu_rate);
        addMenuItem(menu, 23, 2, R.string.share);
        if (!isSearchMode()) {
            addMenuItemWithIcon(menu, 100, 3, R.string.operation_create_folder, R.drawable.ic_menu_new_folder);
            String str_folder = this.context.getResources().getString(R.string.operation_create_folder);
            SpannableString ss_folder = new SpannableString(str_folder);
            ss_folder.setSpan(new AbsoluteSizeSpan(14, true), 0, str_folder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_folder.setSpan(new ForegroundColorSpan(-11711155), 0, str_folder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_folder.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_folder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(100).setTitle(ss_folder);
        }
        addMenuItemWithIcon(menu, 101, 4, R.string.operation_favorite, R.drawable.ic_menu_delete_favorite);
        addMenuItemWithIcon(menu, 117, 5, R.string.operation_show_sys, R.drawable.ic_menu_show_sys);
        addMenuItemWithIcon(menu, 15, 6, R.string.operation_refresh, R.drawable.ic_menu_refresh);
        if (!isSearchMode()) {
            addMenuItemWithIcon(menu, 17, 7, R.string.menu_setting, android.R.drawable.ic_menu_preferences);
            addMenuItemWithIcon(menu, 18, 8, R.string.menu_exit, android.R.drawable.ic_menu_close_clear_cancel);
            String str_setting = this.context.getResources().getString(R.string.menu_setting);
            SpannableString ss_setting = new SpannableString(str_setting);
            ss_setting.setSpan(new AbsoluteSizeSpan(14, true), 0, str_setting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_setting.setSpan(new ForegroundColorSpan(-11711155), 0, str_setting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_setting.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_setting.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(17).setTitle(ss_setting);
            String str_exit = this.context.getResources().getString(R.string.menu_exit);
            SpannableString ss_exit = new SpannableString(str_exit);
            ss_exit.setSpan(new AbsoluteSizeSpan(14, true), 0, str_exit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_exit.setSpan(new ForegroundColorSpan(-11711155), 0, str_exit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_exit.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_exit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            menu.findItem(18).setTitle(ss_exit);
        }
        String str_favorite = this.context.getResources().getString(R.string.operation_favorite);
        SpannableString ss_favorite = new SpannableString(str_favorite);
        ss_favorite.setSpan(new AbsoluteSizeSpan(14, true), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_favorite.setSpan(new ForegroundColorSpan(-11711155), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_favorite.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_favorite.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(101).setTitle(ss_favorite);
        String str_refresh = this.context.getResources().getString(R.string.operation_refresh);
        SpannableString ss_refresh = new SpannableString(str_refresh);
        ss_refresh.setSpan(new AbsoluteSizeSpan(14, true), 0, str_refresh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_refresh.setSpan(new ForegroundColorSpan(-11711155), 0, str_refresh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_refresh.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_refresh.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(15).setTitle(ss_refresh);
        return true;
    }

    /**
     * -1 means no icon, because addMenuItemWithIcon sets an icon only for a positive resource.
     */
    private void addMenuItem(Menu menu, int item, int order, int string) {
        addMenuItemWithIcon(menu, item, order, string, -1);
    }

    private void addMenuItemWithIcon(Menu menu, int item, int order, int string, int iconRes) {
        // Ids the host reports as hidden are never added, so later findItem calls for them return
        // null.
        if (!this.hub.isMenuHidden(item)) {
            MenuItem mi = menu.add(0, item, order, string).setOnMenuItemClickListener(this.menuItemClickListener);
            if (iconRes > 0) {
                mi.setIcon(iconRes);
            }
        }
    }

    /**
     * Runs before each display of the menu, so titles follow the current selection and hidden-file
     * setting.
     */
    public boolean onPrepareMenu(Menu menu) {
        updateMenuTitles(menu);
        return true;
    }

    private void updateMenuTitles(Menu menu) {
        String str_select = this.context.getResources().getString(R.string.operation_selectall);
        SpannableString ss_select = new SpannableString(str_select);
        ss_select.setSpan(new AbsoluteSizeSpan(14, true), 0, str_select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_select.setSpan(new ForegroundColorSpan(-11711155), 0, str_select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_select.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_select.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        String str_cancel = this.context.getResources().getString(R.string.operation_cancel_selectall);
        SpannableString ss_cancel = new SpannableString(str_cancel);
        ss_cancel.setSpan(new AbsoluteSizeSpan(14, true), 0, str_cancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_cancel.setSpan(new ForegroundColorSpan(-11711155), 0, str_cancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss_cancel.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_cancel.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The select-all item is labelled with what a tap would do: cancel when everything is
        // selected, select all otherwise.
        if (isAllSelected()) {
            menu.findItem(16).setTitle(ss_cancel);
        } else {
            menu.findItem(16).setTitle(ss_select);
        }
        // Disabled in Pick mode and enabled in every other mode, including a null viewMode.
        menu.findItem(16).setEnabled(this.viewMode != ViewMode.Pick);
        MenuItem showItem = menu.findItem(117);
        if (showItem != null) {
            String str_show_hidden = this.context.getResources().getString(R.string.operation_hide_sys);
            SpannableString ss_show_hidden = new SpannableString(str_show_hidden);
            ss_show_hidden.setSpan(new AbsoluteSizeSpan(14, true), 0, str_show_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_show_hidden.setSpan(new ForegroundColorSpan(-11711155), 0, str_show_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_show_hidden.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_show_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            String str_hide_hidden = this.context.getResources().getString(R.string.operation_show_sys);
            SpannableString ss_hide_hidden = new SpannableString(str_hide_hidden);
            ss_hide_hidden.setSpan(new AbsoluteSizeSpan(14, true), 0, str_hide_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_hide_hidden.setSpan(new ForegroundColorSpan(-11711155), 0, str_hide_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss_hide_hidden.setSpan(new StyleSpan(Typeface.NORMAL), 0, str_hide_hidden.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The label names the action a tap would take. With hidden files off it shows the
            // operation_show_sys text; with them on, the operation_hide_sys text.
            if (!AppSettings.getInstance().isShowHiddenFiles()) {
                showItem.setTitle(ss_hide_hidden);
            } else {
                showItem.setTitle(ss_show_hidden);
            }
        }
    }

    /**
     * With a selection active, a tap toggles the row. Otherwise a file opens, or is picked in Pick
     * mode, and a folder is entered. Entering a folder in the file view appends the name to
     * currentPath and ends the action mode. In search it jumps to the item's full path.
     */
    public void handleItemClick(AdapterView<?> parent, View v, int position, long id) {
        FileItem f = (FileItem) parent.getAdapter().getItem(position);
        if (f == null) {
            Log.e("MediaFileOperationHub", "file does not exist on position:" + position);
        } else if (hasSelection()) {
            boolean selected = f.selected;
            ActionMode mode = isSearchMode() ? ((SearchFragmentActivity) this.context).getActionMode() : ((FileViewActivity) this.context).getActionMode();
            ImageView checkbox = (ImageView) v.findViewById(R.id.file_checkbox);
            if (selected) {
                // The list entry and the checkbox image are updated first, and f.selected is
                // flipped below, after the mode is invalidated.
                this.selectedFiles.remove(f);
                this.selectedFiles.size();
                checkbox.setImageResource(R.drawable.btn_check_off_holo_light);
            } else {
                this.selectedFiles.add(f);
                checkbox.setImageResource(R.drawable.btn_check_on_holo_light);
            }
            mode.invalidate();
            f.selected = !selected;
            // Updates the action mode's display with the selected count out of all loaded items.
            FileAssistantUtil.setupActionMode(mode, this.context, this.selectedFiles.size(), getAllFiles().size());
            if (isSearchMode()) {
                ((SearchFragmentActivity) this.context).setSearchBarVisible(!hasSelection());
            } else {
                this.hub.refreshView();
            }
            // The select-all icon switches between cancel and select-all depending on
            // isAllSelected.
            MenuItem menuItem = mode.getMenu().findItem(R.id.action_select_all);
            if (menuItem != null) {
                menuItem.setIcon(isAllSelected() ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            }
        } else if (!f.isDirectory) {
            if (this.viewMode == ViewMode.Pick) {
                this.hub.onItemPicked(f);
            } else {
                openFile(f);
            }
        } else {
            if (!isSearchMode()) {
                // joinPath("/", "sdcard") gives "/sdcard", and joinPath("/sdcard", "Music") gives
                // "/sdcard/Music".
                this.currentPath = joinPath(this.currentPath, f.name);
                ActionMode mode = ((FileViewActivity) this.context).getActionMode();
                if (mode != null) {
                    mode.finish();
                }
            } else {
                // Search results come from many folders, so the item's full path is used instead
                // of joining with currentPath.
                this.currentPath = f.path;
            }
            refresh();
        }
    }

    /**
     * Long press starts or reuses the action mode and toggles the tapped item. If a selection
     * already exists, it navigates into the item instead when it is a folder.
     */
    private void handleItemLongClick(AdapterView<?> parent, View v, int position, long id) {
        FileItem f = (FileItem) parent.getAdapter().getItem(position);
        if (f == null) {
            Log.e("MediaFileOperationHub", "file does not exist on position:" + position);
        } else if (!hasSelection()) {
            boolean selected = f.selected;
            ActionMode mode = null;
            if (isSearchMode()) {
                mode = ((SearchFragmentActivity) this.context).getActionMode();
                if (mode == null) {
                    mode = ((SearchFragmentActivity) this.context).startActionMode(new FileItemViews.OperationCallback(this.context, this));
                    ((SearchFragmentActivity) this.context).setActionMode(mode);
                } else {
                    mode.invalidate();
                }
            } else {
                mode = ((FileViewActivity) this.context).getActionMode();
                if (mode == null) {
                    mode = ((FileViewActivity) this.context).startActionMode(new FileItemViews.OperationCallback(this.context, this));
                    ((FileViewActivity) this.context).setActionMode(mode);
                } else {
                    mode.invalidate();
                }
            }
            ImageView checkbox = (ImageView) v.findViewById(R.id.file_checkbox);
            if (selected) {
                this.selectedFiles.remove(f);
                this.selectedFiles.size();
                checkbox.setImageResource(R.drawable.btn_check_off_holo_light);
            } else {
                this.selectedFiles.add(f);
                checkbox.setImageResource(R.drawable.btn_check_on_holo_light);
            }
            f.selected = !selected;
            // Updates the action mode's display with the new selected count out of all loaded
            // items.
            FileAssistantUtil.setupActionMode(mode, this.context, this.selectedFiles.size(), getAllFiles().size());
            if (isSearchMode()) {
                ((SearchFragmentActivity) this.context).setSearchBarVisible(!hasSelection());
            } else {
                this.hub.refreshView();
            }
            if (mode != null) {
                mode.getMenu().findItem(R.id.action_select_all).setIcon(isAllSelected() ? R.drawable.operation_cancel : R.drawable.operation_button_selectall);
            }
        } else if (f.isDirectory) {
            if (!isSearchMode()) {
                this.currentPath = joinPath(this.currentPath, f.name);
                ActionMode mode = ((FileViewActivity) this.context).getActionMode();
                if (mode != null) {
                    mode.finish();
                }
            } else {
                this.currentPath = f.path;
            }
            refresh();
        }
    }

    /**
     * Sets rootDir and currentPath together but leaves rootPath alone, unlike setCurrentPath.
     */
    public void setRootPath(String rootPath) {
        this.rootDir = rootPath;
        this.currentPath = rootPath;
    }

    public String getRootPath() {
        // If no root was set, the first call fixes rootDir to whatever folder is current at that
        // moment.
        if (this.rootDir == null) {
            this.rootDir = this.currentPath;
        }
        return this.rootDir;
    }

    public String getCurrentPath() {
        return this.currentPath;
    }

    /**
     * Also copies the path into rootPath, which goUpToParent compares against.
     */
    public void setCurrentPath(String currentPath) {
        this.currentPath = currentPath;
        this.rootPath = this.currentPath;
    }

    private String joinPath(String parent, String name) {
        // Avoids a double slash when the parent is the root "/".
        return parent.equals("/") ? parent + name : parent + File.separator + name;
    }

    private void setMovingBarVisible(boolean visible) {
        // Safe to call before init or on the idle search page, where the bar is null.
        if (this.movingBar != null) {
            this.movingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public boolean isPathSelected(String path) {
        // Delegates to fileOperationHelper.contains, which is used to tell whether a path is in
        // the pending operation set.
        return this.fileOperationHelper.contains(path);
    }

    public void setViewMode(ViewMode mode) {
        this.viewMode = mode;
    }

    public ViewMode getViewMode() {
        return this.viewMode;
    }

    /**
     * The caller sets item.selected first; this adds or removes the item to match the flag. It
     * returns false while a copy or cut is pending, and while picking it refuses directories.
     * ArrayList.add does not check for an existing entry.
     */
    public boolean toggleSelection(FileItem item, View view) {
        if (hasPendingOperation()) {
            return false;
        }
        if (!isSelecting() || !item.isDirectory) {
            if (item.selected) {
                this.selectedFiles.add(item);
            } else {
                this.selectedFiles.remove(item);
            }
            return true;
        }
        return false;
    }

    private boolean isSelecting() {
        return this.pickListener != null;
    }

    public boolean isAllSelected() {
        // Zero selectable items always gives false. With 5 selectable and 5 selected it gives
        // true.
        return this.hub.getSelectableCount() != 0 && this.selectedFiles.size() == this.hub.getSelectableCount();
    }

    /**
     * Does nothing when the selection is empty. Otherwise it resets each flag, empties the list,
     * redraws, shows the search bar again in search mode, and hides the moving bar.
     */
    public void clearSelection() {
        if (this.selectedFiles.size() > 0) {
            for (FileItem file : this.selectedFiles) {
                if (file != null) {
                    file.selected = false;
                }
            }
            this.selectedFiles.clear();
            this.hub.refreshView();
            if (isSearchMode()) {
                ((SearchFragmentActivity) this.context).setSearchBarVisible(!hasSelection());
            }
            setMovingBarVisible(false);
        }
    }

    private void openFile(FileItem f) {
        try {
            // Opening is delegated to FileIntents. When no app can handle the file, the error is
            // logged and ignored.
            FileIntents.openFile(this.context, f.path);
        } catch (ActivityNotFoundException e) {
            Log.e("MediaFileOperationHub", "fail to view file: " + e.toString());
        }
    }

    public boolean onBackPressed() {
        // Back first clears a selection, then tries to go up a level. It returns false only when
        // goUp declines, so the activity can handle the key.
        if (hasSelection()) {
            clearSelection();
        } else if (!goUp()) {
            return false;
        }
        return true;
    }

    /**
     * Starts a cut for the given list without touching the current selection, then shows the bar.
     * The bar is updated once here and again by refresh outside the idle search page.
     */
    public void moveFiles(ArrayList<FileItem> files) {
        this.fileOperationHelper.cut(files);
        setMovingBarVisible(true);
        updateMovingButton();
        refresh();
    }

    private void showProgress(String msg) {
        // Each call makes a new indeterminate dialog the user cannot cancel. It stays up until
        // onOperationFinished dismisses it.
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(msg);
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);
        this.progressDialog.show();
        Log.i("MediaFileOperationHub", "showProgress");
    }

    @Override
    public void onOperationFinished() {
        Log.i("MediaFileOperationHub", "onfinish");
        // Set to null after dismissing, so a second finish call does not dismiss again.
        // showProgress always creates a new dialog. The field is read once, as this can run on a
        // worker thread.
        ProgressDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
            this.progressDialog = null;
        }
        // On the idle search page only a redraw is done. Otherwise the bar hiding, state clearing,
        // selection clearing and refresh are posted through the host rather than run inline on the
        // calling thread.
        if (isSearchIdle()) {
            this.hub.refreshView();
        } else {
            this.hub.post(new Runnable() {
                @Override
                public void run() {
                    FileListController.this.setMovingBarVisible(false);
                    FileListController.this.fileOperationHelper.clearState();
                    FileListController.this.clearSelection();
                    FileListController.this.refresh();
                }
            });
        }
    }

    @Override
    public void onMediaChanged(String path) {
        notifyMediaScanner(path);
    }

    private void notifyMediaScanner(String path) {
        // A null path or one that no longer exists is ignored, so nothing is redrawn or broadcast
        // for it.
        if (path != null) {
            File f = new File(path);
            if (f.exists()) {
                this.hub.refreshView();
                Intent intent;
                if (f.isDirectory()) {
                    // Below SDK 19 a changed directory triggers a media-mounted broadcast to the
                    // media provider's scanner receiver for the whole external storage root, not
                    // just that folder.
                    if (Build.VERSION.SDK_INT < 19) {
                        intent = new Intent("android.intent.action.MEDIA_MOUNTED");
                        intent.setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
                        intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
                        Log.v("MediaFileOperationHub", "directory changed, send broadcast:" + intent.toString());
                    } else {
                        intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
                        // From SDK 24, file URIs may only leave the app with legacy scanner
                        // actions, so the file-scan action carries the folder's file URI.
                        if (Build.VERSION.SDK_INT >= 24) {
                            intent.setAction("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                            intent.setData(Uri.fromFile(new File(path)));
                        } else {
                            intent.setData(Uri.fromFile(new File(path)));
                        }
                        Log.v("MediaFileOperationHub", "directory changed, send broadcast:" + intent.toString());
                    }
                } else {
                    // A single file is always scanned with the file-scan action and its file URI.
                    intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.fromFile(new File(path)));
                    Log.v("MediaFileOperationHub", "file changed, send broadcast:" + intent.toString());
                }
                this.context.sendBroadcast(intent);
            }
        }
    }

    /**
     * View opens files on tap. Pick hands them to hub.onItemPicked and disables the select-all
     * menu item.
     */
    public enum ViewMode {
        View,
        Pick
    }
}
