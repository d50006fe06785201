/*
 * Drives the file manager's home screen: category tiles with file counts, bars for internal and
 * external storage, shortcut tiles and a recent-files section. Loading runs as a chain of steps on
 * uiHandler. Message 1 binds the tile clicks and starts CategoryLoadTask on a new thread. That
 * task queries the category cursors, saves per-volume byte totals and counts, and posts message 2
 * to fill the storage views, which then posts message 3 to start RecentLoadTask. Media, favorite
 * and file-change broadcasts restart the chain through scheduleReload, a one-second debounce that
 * also clears refreshScheduled. The worker threads and the UI thread share categoryData,
 * refreshScheduled and recentFiles.
 */
package com.kk.kkfilemanager.MainPage;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.kkfilemanager.Analysis.AnalyzeActivity;
import com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile.NewFileActivity;
import com.kk.kkfilemanager.Category.Encrypt.Activity.PasswordActivity;
import com.kk.kkfilemanager.Category.FTPService.FtpActivity;
import com.kk.kkfilemanager.Category.Favorite.FavoriteActivity;
import com.kk.kkfilemanager.Category.Favorite.FavoriteManager;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity.WiFiSenderActivity;
import com.kk.kkfilemanager.Category.ZipDoc.DocZipActivity;
import com.kk.kkfilemanager.Category.apk.AppApkActivity;
import com.kk.kkfilemanager.Category.apk.packages.InstalledAppLister;
import com.kk.kkfilemanager.Category.cloudstorage.StorageActivity;
import com.kk.kkfilemanager.Category.music.MusicActivity;
import com.kk.kkfilemanager.Category.picture.Activity.FolderActivity;
import com.kk.kkfilemanager.Category.video.VideoActivity;
import com.kk.kkfilemanager.FeatureSwitch;
import com.kk.kkfilemanager.FileExplorerPreferenceActivity;
import com.kk.kkfilemanager.FileExplorerTabActivity.ActionCallback;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileList.FileViewActivity;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider.FileKind;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.clear.CleanAppActivity;
import com.kk.kkfilemanager.clear.CleanJunkActivity;
import com.kk.kkfilemanager.dialog.RateDialog;
import com.kk.kkfilemanager.memory.MemoryActivity;
import com.kk.kkfilemanager.search.SearchFragmentActivity;
import com.kk.kkfilemanager.ui.CategoryBarNew;
import com.kk.kkfilemanager.util.ClickThrottle;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FileStatsFragment extends Fragment implements ActionCallback {


    /**
     * Registered in onCreateView through registerReceivers and unregistered in onDestroy, so each
     * fragment instance holds one registration for its lifetime.
     */
    private MediaScanReceiver mediaReceiver;
    private FavoriteManager favoriteManager;
    private FavoriteReceiver favoriteReceiver;
    private View rootView;
    /**
     * Recreated each time initCategoryBars runs. The recent-file loaders create it only if it is
     * still null, so they can run before the first category load.
     */
    private FileFilterProvider categoryData;
    /**
     * Captured in onCreateView. The worker threads and click listeners use it, so it must be set
     * before any message is handled.
     */
    private Activity activity;
    /**
     * View id to tile kind, filled once in the constructor. categoryClickListener resolves clicks
     * through it, so a tile bound in bindCategoryClicks needs an entry here or its clicks are
     * ignored.
     */
    private HashMap<Integer, FileKind> categoryById = new HashMap<Integer, FileKind>();
    /**
     * Category to segment index in the internal bar. The index is the category's position in
     * categoryData.categories. initCategoryBars fills it, and setStorageBarValue reads it.
     */
    private HashMap<FileKind, Integer> categoryIndexBar1 = new HashMap<FileKind, Integer>();
    /**
     * Same mapping as the internal bar, but for the external bar. setExternalBarValue reads it.
     */
    private HashMap<FileKind, Integer> categoryIndexBar2 = new HashMap<FileKind, Integer>();
    private CategoryBarNew storageBar;
    private CategoryBarNew externalStorageBar;
    private View sdCard2View;
    private View sdCard1View;

    /**
     * Set in updateStorageViews and read later by the card click listeners, so a click opens the
     * path known at the last refresh.
     */
    private String storagePath1;
    private String storagePath2;
    private View analyzeTextView;
    private View analyzeButton;
    private RecentFileStore recentFileAdapter;
    private LinearLayout recentLayout;


    /**
     * Grouped recent files. It is cleared and refilled only inside runOnUiThread callbacks, so the
     * worker threads never touch the list itself.
     */
    private List<List<FileItem>> recentFiles = new ArrayList<List<FileItem>>();

    /**
     * Read only by reloadRecentFiles: when true that call reports code 300 and resets the flag,
     * otherwise it reports 200.
     */
    boolean pendingRefresh = false;

    private boolean pendingInit = true;
    private boolean dirty = false;
    private LinearLayout boostLayout;
    private LinearLayout virusLayout;
    private boolean active = false;
    /**
     * Lets loadRecentFiles start at most one RecentLoadTask. Only the scheduleReload timer task
     * sets it back to false; the task does not, so later message 3s start nothing until a
     * debounced reload fires.
     */
    private boolean refreshScheduled = false;
    /**
     * Null when no reload is pending. It is guarded by the fragment's monitor in scheduleReload,
     * its TimerTask and onDestroy.
     */
    private Timer refreshTimer;// 防止磁盘监听频繁刷新.

    /**
     * Target of the status codes the recent-file loaders send: 300 when recent files were loaded,
     * 400 when both queries were empty, 200 after a plain reload.
     */
    private Handler recentHandler;
    /**
     * Runs the loading chain in order: 1 loads categories, 2 fills the storage views, 3 loads
     * recent files. Any other code is ignored.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case 1:
                    loadCategories();

                    break;
                case 2:
                    updateStorageViews();
                    break;
                case 3:
                    loadRecentFiles();
                    break;
            }
        }
    };


    /**
     * Maps each clickable tile id to its kind. The eleven ids here are the same eleven that
     * bindCategoryClicks attaches the shared listener to.
     */
    public FileStatsFragment() {
        categoryById.put(R.id.category_large, FileKind.Large);
        categoryById.put(R.id.category_music, FileKind.Music);
        categoryById.put(R.id.category_video, FileKind.Video);
        categoryById.put(R.id.category_picture, FileKind.Picture);
        categoryById.put(R.id.category_zip, FileKind.Zip);
        categoryById.put(R.id.category_app, FileKind.App);
        categoryById.put(R.id.category_favorite, FileKind.Favorite);
        categoryById.put(R.id.category_ftp, FileKind.FTP);
        categoryById.put(R.id.category_strongbox, FileKind.Strongbox);
        categoryById.put(R.id.category_storage, FileKind.Storage);
        categoryById.put(R.id.category_sender, FileKind.Sender);

        // Its handleMessage reads the code and defers to the base Handler, so codes sent here
        // start no further work in this class.
        recentHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                super.handleMessage(msg);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        final float scrnRatio = 1.0f * activity.getResources().getDisplayMetrics().heightPixels
                / activity.getResources().getDisplayMetrics().widthPixels;
        if (scrnRatio > 1.8) {
            rootView = inflater.inflate(R.layout.recent_file_list_max, container, false);
        } else {
            rootView = inflater.inflate(R.layout.recent_file_list, container, false);

        }


        favoriteManager = new FavoriteManager(activity);
        recentFileAdapter = new RecentFileStore(activity);
        initView();

        registerReceivers();
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        recentLayout = (LinearLayout) rootView.findViewById(R.id.category_recent);
        recentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), NewFileActivity.class);
                if (!ClickThrottle.isRapidClick()) {
                    getActivity().startActivity(intent);
                    MobclickAgent.onEvent(getActivity(), "main_click_recent");
                }
            }
        });

        boostLayout = (LinearLayout) rootView.findViewById(R.id.phone_boost);
        boostLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), MemoryActivity.class);
                if (!ClickThrottle.isRapidClick()) {
                    getActivity().startActivity(intent);
                    MobclickAgent.onEvent(getActivity(), "main_click_phoneboost");
                    // The static counter starts at zero in each process and is never read back
                    // from preferences here, so the stored value counts entries since the process
                    // started.
                    boostEntryCount++;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("enter_boost_count",boostEntryCount).apply();
                }


            }
        });

        virusLayout = (LinearLayout) rootView.findViewById(R.id.virus_layout);
        virusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(), CleanAppActivity.class);
                if (!ClickThrottle.isRapidClick()) {
                    getActivity().startActivity(intent);
                    MobclickAgent.onEvent(getActivity(), "main_click_antivirus");
                }
            }
        });
        // Each call loads the font asset again. Every id listed must exist in both the regular and
        // tall layouts, or the cast call throws.
        applyFontToView(rootView,R.id.junk_text,getActivity());
        applyFontToView(rootView,R.id.boost_text,getActivity());
        applyFontToView(rootView,R.id.recent_text,getActivity());
        applyFontToView(rootView,R.id.photo_text,getActivity());
        applyFontToView(rootView,R.id.category_picture_count,getActivity());
        applyFontToView(rootView,R.id.video_text,getActivity());
        applyFontToView(rootView,R.id.category_video_count,getActivity());
        applyFontToView(rootView,R.id.music_text,getActivity());
        applyFontToView(rootView,R.id.category_music_count,getActivity());
        applyFontToView(rootView,R.id.app_text,getActivity());
        applyFontToView(rootView,R.id.category_app_count,getActivity());
        applyFontToView(rootView,R.id.doc_text,getActivity());
        applyFontToView(rootView,R.id.category_zip_count,getActivity());
        applyFontToView(rootView,R.id.ftp_text,getActivity());
        applyFontToView(rootView,R.id.favorite_text,getActivity());
        applyFontToView(rootView,R.id.category_favorite_count,getActivity());
        applyFontToView(rootView,R.id.strongbox_text,getActivity());
        applyFontToView(rootView,R.id.analyze_text1,getActivity());
        applyFontToView(rootView,R.id.analyze_text2,getActivity());


    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Message msg = new Message();
        msg.what = 1;
        uiHandler.sendMessage(msg);

    }


    /**
     * Runs on the UI thread from message 3. The flag is checked and set there, so repeated message
     * 3s start only one loader until scheduleReload clears it.
     */
    private void loadRecentFiles() {
        if (!refreshScheduled) {
            refreshScheduled = true;
            new Thread(new RecentLoadTask()).start();
        }
    }

    /**
     * Stores the loaded file count of each category.
     */
    public void updateCategorySizes() {
        // Counts come from what onCursorsLoaded saved through saveCounts. Entry i is paired with
        // categories[i], and the size is stored as 0 because only counts are tracked here.
        int[] counts = FileAssistantUtil.loadCounts(activity);

        for (int i = 0; i < counts.length; i++) {
            FileKind category = categoryData.categories[i];
            int count = counts[i];
            categoryData.setCategoryInfo(category, count, 0);
        }

    }

    /**
     * Both receivers must be registered before onDestroy, which unregisters them without checking.
     */
    private void registerReceivers() {
        registerMediaReceiver();
        registerFavoriteReceiver();
    }

    /**
     * Process-wide counters, persisted after each boost or junk entry under "enter_boost_count"
     * and "enter_junk_file_count".
     */
    public static long boostEntryCount = 0;
    public static long junkEntryCount = 0;

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FileCategoryFragment");
        reportNotificationStatus();

    }

    /**
     * On the very first call it only clears the "firstLauncher" flag. Every later call reports the
     * notification setting as an analytics event, once per resume.
     */
    private void reportNotificationStatus() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        boolean isFirstLauncher = sp.getBoolean("firstLauncher", true);
        if(isFirstLauncher){
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("firstLauncher", false);
            editor.apply();
        }else{
            if(FeatureSwitch.isNotificationEnabled(activity)){
                MobclickAgent.onEvent(activity,"push_notification_status_para ","enable");
            }else{
                MobclickAgent.onEvent(activity,"push_notification_status_para ","disable");
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FileCategoryFragment");
    }

    /**
     * The "file" data scheme is needed because mount and scanner broadcasts carry a file URI. An
     * IntentFilter with no scheme does not match intents that carry data, so these actions would
     * never arrive.
     */
    private void registerMediaReceiver() {
        mediaReceiver = new MediaScanReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addDataScheme("file");
        activity.registerReceiver(mediaReceiver, iFilter);
    }

    /**
     * Listens for app-internal actions. Favorite and category changes lead to a debounced full
     * reload, and "reloadRecentFile" leads to an immediate recent-file reload.
     */
    private void registerFavoriteReceiver() {
        favoriteReceiver = new FavoriteReceiver();
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("android.intent.action.FAVORITE_DATABASE_CHANGED");
        iFilter.addAction("reloadRecentFile");
        iFilter.addAction("CATEGORY_FILE_CHANGE");
        activity.registerReceiver(favoriteReceiver, iFilter);
    }

    /**
     * Only the two storage cards are looked up here. updateStorageViews shows or hides them
     * depending on which volumes are present.
     */
    private void initView() {
         sdCard1View = rootView.findViewById(R.id.sd_card1);
         sdCard2View = rootView.findViewById(R.id.sd_card2);

    }

    /**
     * Creates a fresh provider on every call, including when the bars already exist. The early
     * return stops a second load from adding another eight segments to each bar. Both bars get
     * eight segments in one fixed order, and each index map gives every provider category its
     * array position.
     */
    private void initCategoryBars() {
        categoryData = new FileFilterProvider(activity);
        if (storageBar == rootView.findViewById(R.id.category_bar) && !categoryIndexBar1.isEmpty()) {
            return;
        }
        storageBar = (CategoryBarNew) rootView.findViewById(R.id.category_bar);
        externalStorageBar = (CategoryBarNew) rootView.findViewById(R.id.category_bar2);
        storageBar.addCategory(R.drawable.category_bar_music);
        externalStorageBar.addCategory(R.drawable.category_bar_music);
        storageBar.addCategory(R.drawable.category_bar_video);
        externalStorageBar.addCategory(R.drawable.category_bar_video);
        storageBar.addCategory(R.drawable.category_bar_picture);
        externalStorageBar.addCategory(R.drawable.category_bar_picture);
        storageBar.addCategory(R.drawable.category_bar_theme);
        externalStorageBar.addCategory(R.drawable.category_bar_theme);
        storageBar.addCategory(R.drawable.category_bar_document);
        externalStorageBar.addCategory(R.drawable.category_bar_document);
        storageBar.addCategory(R.drawable.category_bar_zip);
        externalStorageBar.addCategory(R.drawable.category_bar_zip);
        storageBar.addCategory(R.drawable.category_bar_apk);
        externalStorageBar.addCategory(R.drawable.category_bar_apk);
        storageBar.addCategory(R.drawable.category_bar_other);
        externalStorageBar.addCategory(R.drawable.category_bar_other);

        for (int i = 0; i < categoryData.categories.length; i++) {
            categoryIndexBar1.put(categoryData.categories[i], i);
            categoryIndexBar2.put(categoryData.categories[i], i);
        }
    }

    /**
     * Runs off the UI thread, started once for each message 1. Category counts are redrawn on the
     * UI thread only when external storage is mounted; otherwise the tiles keep their previous
     * text.
     */
    private class CategoryLoadTask implements Runnable {
        @Override
        public void run() {
            // Order matters here. The bars and provider must exist before refreshCategoryInfo, and
            // the counts are saved from the cursors before they are read back. If any step throws,
            // the exception is printed, message 2 is never sent, and neither the storage views
            // nor the recent list load.
            try {
                initCategoryBars();
                categoryData.refreshCategoryInfo();
                final Cursor[] cursorsData = categoryData.queryCategoryCursors();
                onCursorsLoaded(cursorsData);
                updateCategorySizes();
                if (FileAssistantUtil.isExternalStorageMounted()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshCategoryCounts();
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Started by loadRecentFiles on a new thread. The cursor that is finally used is closed
     * exactly once, either in the UI callback or in the else branch.
     */
    private class RecentLoadTask implements Runnable {
        @Override
        public void run() {
            try {
                if (categoryData == null) {
                    categoryData = new FileFilterProvider(activity);
                }
                final Cursor[] cursorsData = categoryData.queryCategoryCursors();
                recentFileAdapter.rebuildRecentFiles(cursorsData);
                Cursor c;
                // Queries with argument 2 first. Only if that cursor is empty is it closed and the
                // query repeated with argument 5, so an empty first result costs two queries.
                Cursor first = recentFileAdapter.queryRecentNonTextFiles(2);
                if (first.getCount() == 0) {
                    first.close();
                    c = recentFileAdapter.queryRecentNonTextFiles(5);
                    // When both queries are empty it reports 400 and then falls through to the
                    // else branch below, which closes the second cursor.
                    if (c.getCount() == 0) {
                        recentHandler.sendEmptyMessage(400);
                    }
                } else {
                    c = first;
                }
                if (c.getCount() > 0) {
                    final Cursor result = c;
                    // Grouping and list replacement run on the UI thread, so recentFiles only ever
                    // changes on that thread. Code 300 may be handled before this callback runs.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<List<FileItem>> recentFileData = recentFileAdapter.groupRecentFiles(result);
                            result.close();
                            if (recentFileData != null) {
                                recentFiles.clear();
                                recentFiles.addAll(recentFileData);
                            }
                        }
                    });
                    recentHandler.sendEmptyMessage(300);
                } else {
                    c.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the UI thread. Each provider category with a count view gets its stored count, then
     * favorites are reloaded for their own total. Kinds without a count view are skipped inside
     * showCategoryCount.
     */
    private void refreshCategoryCounts() {
        for (FileKind fileKind : categoryData.categories) {
            showCategoryCount(fileKind, categoryData.getCategoryInfos().get(fileKind).count);
        }


        favoriteManager.loadFavorites();
        showCategoryCount(FileKind.Favorite, favoriteManager.getFavoriteCount());

        SharedPreferences totalSizePrefs;
        totalSizePrefs = activity.getSharedPreferences("totalSize", Context.MODE_PRIVATE);
        // Read from the "totalSize" preferences file, defaulting to 0 when nothing has been saved
        // there yet.
        int c = totalSizePrefs.getInt("bigFileCount", 0);
        showCategoryCount(FileKind.Large, c);
    }

    /**
     * Rebinding the same shared listener on every reload is harmless. The category query runs on a
     * new thread so the UI thread is not blocked.
     */
    private void loadCategories() {
        bindCategoryClicks();
        new Thread(new CategoryLoadTask()).start();
    }

    /**
     * Each card is shown only if the application holds storage info for it. The bar's full value
     * is the total, and the Other segment is set to the free space. For example, 64 GB total with
     * 16 GB available sets full 64 GB and Other 16 GB. Labels and the dismiss broadcast are
     * guarded by isAdded because getString needs an attached fragment.
     */
    private void updateStorageViews() {
        if (null != KKFileManagerApplication.localStorage) {
            sdCard1View.setVisibility(View.VISIBLE);
            storageBar.setFullValue(KKFileManagerApplication.localStorage.total);
            setStorageBarValue(FileKind.Other,KKFileManagerApplication.localStorage.available);
            if (isAdded()) {
                setCountText(R.id.sd_card_capacity, getString(R.string.sd_card_size));
                // The label is built with the sdcard_size format from two formatted sizes:
                // available first, then total.
                FileAssistantUtil.setSizeLabel(rootView, R.id.sd_card_available,
                        String.format(getString(R.string.sdcard_size),
                                FileAssistantUtil.formatFileSize(KKFileManagerApplication.localStorage.available),
                                FileAssistantUtil.formatFileSize(KKFileManagerApplication.localStorage.total)),
                        activity);
                getActivity().sendBroadcast(new Intent("dismiss_progress_dialog"));
            }

            // The path is captured before the listener is set, so the listener reads the current
            // field and not a value captured when it was created.
            this.storagePath1 = KKFileManagerApplication.localStorage.path;
            sdCard1View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.isRapidClick()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, FileViewActivity.class);
                        if (null != storagePath1) {
                            intent.putExtra("storage_path", storagePath1);
                            intent.putExtra("from_path", "storage");
                        }
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
                        MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","internal storage");
                        MobclickAgent.onEvent(getActivity(), "main_click_storage");
                    }
                }
            });

        } else {
            sdCard1View.setVisibility(View.GONE);
        }
        if (null != KKFileManagerApplication.sdCardStorage) {
            sdCard2View.setVisibility(View.VISIBLE);
            MobclickAgent.onEvent(activity,"external_sdcard_para","sdcard");
            externalStorageBar.setFullValue(KKFileManagerApplication.sdCardStorage.total);
            setExternalBarValue(FileKind.Other,KKFileManagerApplication.sdCardStorage.available);

            if (isAdded()) {
                setCountText(R.id.sd_card2_capacity, getString(R.string.sd_card2_size));
                FileAssistantUtil.setSizeLabel(rootView, R.id.sd_card2_available,
                        getString(R.string.sdcard_size,
                                FileAssistantUtil.formatFileSize(KKFileManagerApplication.sdCardStorage.available),
                                FileAssistantUtil.formatFileSize(KKFileManagerApplication.sdCardStorage.total)),
                        activity);
                getActivity().sendBroadcast(new Intent("dismiss_progress_dialog"));
            }
            this.storagePath2 = KKFileManagerApplication.sdCardStorage.path;
            sdCard2View.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.isRapidClick()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, FileViewActivity.class);
                        if (null != storagePath2) {
                            intent.putExtra("storage_path", storagePath2);
                            intent.putExtra("from_path", "storage");
                        }

                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
                        MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","extenal sd card");
                        MobclickAgent.onEvent(getActivity(), "main_click_sdcard");
                    }
                }
            });
        } else {
            sdCard2View.setVisibility(View.GONE);
            MobclickAgent.onEvent(activity,"external_sdcard_para","no_sdcard");

        }
        // Only visible bars are redrawn, so a bar hidden with its card keeps its last drawing.
        if(storageBar.getVisibility() == View.VISIBLE) {
            storageBar.refreshBars();
        }
        if(externalStorageBar.getVisibility() == View.VISIBLE) {
            externalStorageBar.refreshBars();
        }

        // The text link appears only when both volumes exist. The else-if condition is the exact
        // opposite, so the button appears whenever either volume is missing.
        if (KKFileManagerApplication.localStorage != null && KKFileManagerApplication.sdCardStorage != null) {
            analyzeTextView = (View) rootView.findViewById(R.id.to_analyze_tv);
            analyzeTextView.setVisibility(View.VISIBLE);
            analyzeTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.isRapidClick()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, AnalyzeActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
                        MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","analyze");
                        MobclickAgent.onEvent(getActivity(), "main_click_analyze");
                    }
                }
            });
        } else if (KKFileManagerApplication.localStorage == null || KKFileManagerApplication.sdCardStorage == null) {
            analyzeButton = (View) rootView.findViewById(R.id.analyze_btn);
            analyzeButton.setVisibility(View.VISIBLE);
            analyzeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!ClickThrottle.isRapidClick()) {
                        Intent intent = new Intent();
                        intent.setClass(activity, AnalyzeActivity.class);
                        activity.startActivity(intent);
                        activity.overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
                        MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","analyze");
                    }
                }
            });
        }

        // Ends this step by starting the recent-file step, which is how message 2 leads to message
        // 3.
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * Returns 0 for kinds that have no count view, and callers treat 0 as "nothing to display".
     * Only six kinds have a count view.
     */
    private static int getCountViewId(FileKind category) {
        switch (category) {

            case Favorite:
                return R.id.category_favorite_count;
            case Picture:
                return R.id.category_picture_count;
            case Video:
                return R.id.category_video_count;
            case App:
                return R.id.category_app_count;
            case Zip:
                return R.id.category_zip_count;
            case Music:
                return R.id.category_music_count;
        }
        return 0;
    }

    /**
     * Display category file number.
     */
    private void showCategoryCount(FileKind category, long count) {
        int countViewId = getCountViewId(category);
        if (countViewId == 0) {
            return;
        }

        String countFormatted = "";
        if (category == FileKind.App) {
            if (activity != null) {
                countFormatted = "(" + InstalledAppLister.getNonSystemPackageNames(activity.getPackageManager()).size() + ")";
            } else {
                countFormatted = "(" + count + ")";
            }
        } else {
            countFormatted = "(" + count + ")";
        }
        setCountText(countViewId, countFormatted);
    }

    /**
     * Public entry points that route through showCategoryCount, so the same view lookup and
     * formatting rules apply to them.
     */
    public void setZipCount(int count) {
        showCategoryCount(FileKind.Zip, count);
    }

    public void setAppCount(int count) {
        showCategoryCount(FileKind.App, count);
    }

    public void setPictureCount(int count) {
        showCategoryCount(FileKind.Picture, count);
    }

    public void setVideoCount(int count) {
        showCategoryCount(FileKind.Video, count);
    }

    public void setMusicCount(int count) {
        showCategoryCount(FileKind.Music, count);
    }

    public void setLargeCount(int count) {
        showCategoryCount(FileKind.Large, count);
    }

    /**
     * Set count text of category or page.
     *
     */
    private void setCountText(int countViewId, String countFormatted) {
        if (rootView == null) {
            return;
        }
        TextView text = (TextView) rootView.findViewById(countViewId);
        text.setText(countFormatted);
        Typeface typeface = Typeface.createFromAsset(KKFileManagerApplication.getInstance().getAssets(), "Nunito-ExtraLight.ttf");
        text.setTypeface(typeface);
    }


    /**
     * Display and switch to selected category.
     *
     * @param category
     *            The category which will display.
     */
    private void onCategoryClick(FileKind category) {
        // The provider's current category is updated before the activity is launched, even if the
        // click is then dropped as a rapid repeat.
        if (categoryData.getCurrentCategory() != category) {
            categoryData.setCurrentCategory(category);
        }


        switch (category) {
            case Picture:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","photo");
                    Intent pictureIntent = new Intent(getActivity(), FolderActivity.class);
                    // The request code is the kind's ordinal. Because startActivityForResult is
                    // called on the activity, the result is delivered to the activity's
                    // onActivityResult and not to this fragment's. The same holds for the Video,
                    // App, Zip, Music and Favorite tiles.
                    getActivity().startActivityForResult(pictureIntent, FileKind.Picture.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_picture");
                }
                break;

            case Video:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","video");
                    Intent intent = new Intent(getActivity(), VideoActivity.class);
                    activity.startActivityForResult(intent, FileKind.Video.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_video");
                }
                break;
            case Storage:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","cloud storage");
                    Intent intentStorage = new Intent(getActivity(), StorageActivity.class);
                    getActivity().startActivity(intentStorage);
                }
                break;
            case Large:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","bigfile/clean");
                    Intent junkFileIntent = new Intent(getActivity(), CleanJunkActivity.class);
                    activity.startActivity(junkFileIntent);
                    MobclickAgent.onEvent(activity,"main_click_junk");
                    // Persisted right after the increment, so the stored value tracks the
                    // junk-entry count in this process.
                    junkEntryCount++;
                    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putLong("enter_junk_file_count",junkEntryCount).apply();
                }
                break;
            case App:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","apk/app");
                    Intent appIntent = new Intent(getActivity(), AppApkActivity.class);
                    activity.startActivityForResult(appIntent, FileKind.App.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_app");
                }
                break;
            case Zip:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","zip");
                    Intent intentDoc2Zip = new Intent(getActivity(), DocZipActivity.class);
                    activity.startActivityForResult(intentDoc2Zip, FileKind.Zip.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_doc");
                }
                break;
            case Music:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","music");
                    Intent musicIntent = new Intent(getActivity(), MusicActivity.class);
                    getActivity().startActivityForResult(musicIntent, FileKind.Music.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_music");
                }
                break;
            case Favorite:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity, "click_browser_tab_feature_para", "favorites");
                    Intent favoriteIntent = new Intent(getActivity(), FavoriteActivity.class);
                    getActivity().startActivityForResult(favoriteIntent, FileKind.Favorite.ordinal());
                    MobclickAgent.onEvent(getActivity(), "main_click_favourite");
                }
                break;
            case FTP:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","ftp");
                    Intent intentFtp = new Intent(activity, FtpActivity.class);
                    activity.startActivity(intentFtp);
                    MobclickAgent.onEvent(getActivity(), "main_click_ftp");
                }
                break;
            case Sender:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","sender");
                    Intent intentWIFI = new Intent(activity, WiFiSenderActivity.class);
                    activity.startActivity(intentWIFI);
                }
                break;
            case Strongbox:
                if (!ClickThrottle.isRapidClick()) {
                    MobclickAgent.onEvent(activity,"click_browser_tab_feature_para","strongbox");
                    Intent strongBox = new Intent(activity, PasswordActivity.class);
                    activity.startActivity(strongBox);
                    MobclickAgent.onEvent(getActivity(), "main_click_strongbox");
                }
                break;
        }
    }

    /**
     * A single listener shared by every category tile. It resolves the clicked view's id through
     * categoryById, so ids with no entry do nothing.
     */
    View.OnClickListener categoryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            FileKind fileKind = categoryById.get(view.getId());
            if (null != fileKind) {
                onCategoryClick(fileKind);
            }
        }
    };

    /**
     * The id must exist in the inflated layout, or setOnClickListener is called on null.
     */
    private void bindClickListener(int id) {
        View view = rootView.findViewById(id);
        view.setOnClickListener(categoryClickListener);
    }

    /**
     * Must be kept in step with the constructor's categoryById entries.
     */
    private void bindCategoryClicks() {
        bindClickListener(R.id.category_large);
        bindClickListener(R.id.category_music);
        bindClickListener(R.id.category_video);
        bindClickListener(R.id.category_picture);
        bindClickListener(R.id.category_zip);
        bindClickListener(R.id.category_app);
        bindClickListener(R.id.category_favorite);

        bindClickListener(R.id.category_strongbox);

        bindClickListener(R.id.category_ftp);
        bindClickListener(R.id.category_storage);
        bindClickListener(R.id.category_sender);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.setting_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_setting: {
                Intent intent = new Intent(activity, FileExplorerPreferenceActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.action_search: {
                Intent intent = new Intent(activity, SearchFragmentActivity.class);
                if (null != KKFileManagerApplication.localStorage) {
                    intent.putExtra("searchPath", KKFileManagerApplication.localStorage.path);
                }
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.search_in, android.R.anim.fade_out);
                break;
            }
            case R.id.action_rate: {
                String title = activity.getString(R.string.rate_title);
                String msg = activity.getString(R.string.rate_msg);
                RateDialog rate = new RateDialog(activity, title, msg);
                rate.show();
                MobclickAgent.onEvent(activity, "click_file_tab_menu_para", "rate");
                break;
            }
            case R.id.action_share:
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.preference_share_subject));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.preference_share_message));
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.preference_share)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Unlike loadRecentFiles, this ignores refreshScheduled and starts a new thread on every call,
     * so repeated broadcasts can run several reloads at once. It queries with argument 15.
     */
    public void reloadRecentFiles() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (null == categoryData) {
                    categoryData = new FileFilterProvider(activity);
                }
                Cursor[] recentCursors = categoryData.queryCategoryCursors();

                try {
                    recentFileAdapter.rebuildRecentFiles(recentCursors);
                    final Cursor result = recentFileAdapter.queryRecentNonTextFiles(15);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            List<List<FileItem>> recentFileData = recentFileAdapter.groupRecentFiles(result);
                            result.close();
                            if (recentFileData != null) {
                                recentFiles.clear();
                                recentFiles.addAll(recentFileData);
                            }
                        }
                    });

                    // pendingRefresh is read and reset on this worker thread after the UI callback
                    // has been posted, so it decides only which status code is sent.
                    if (pendingRefresh) {
                        android.os.Message cMsg = new android.os.Message();
                        cMsg.what = 300;
                        recentHandler.sendMessage(cMsg);
                        pendingRefresh = false;
                    } else {
                        recentHandler.sendEmptyMessage(200);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();

    }

    /**
     * Finds the bar lazily if it was not bound yet. The index map must already hold the category
     * (initCategoryBars fills it), since an absent key unboxes null and throws.
     */
    private void setStorageBarValue(FileKind category, long value) {
        if (null == storageBar) {
            storageBar = (CategoryBarNew) rootView.findViewById(R.id.category_bar);

        }
        storageBar.setCategoryValue(categoryIndexBar1.get(category), value);

    }

    private void setExternalBarValue(FileKind category, long value) {
        if (null == externalStorageBar) {
            externalStorageBar = (CategoryBarNew) rootView.findViewById(R.id.category_bar2);
        }
        externalStorageBar.setCategoryValue(categoryIndexBar2.get(category), value);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != activity) {
            activity.unregisterReceiver(mediaReceiver);
            activity.unregisterReceiver(favoriteReceiver);
        }
        synchronized (this) {
            if (null != refreshTimer) {
                refreshTimer.cancel();
                refreshTimer = null;
            }
        }
        recentHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Runs on the CategoryLoadTask thread. For each category cursor, column 1 is the path and
     * column 2 the size. A row whose path starts with the SD card path adds to sdCard[i], and
     * every other row adds to local[i]. A null cursor adds 0. Each cursor is rewound to before its
     * first row so saveCounts and later readers start from the beginning. Posting message 2 here
     * starts the storage-view step.
     */
    public void onCursorsLoaded(Cursor[] cursorsData) {
        // The storage analysis reads each category's bytes per volume from "sizeEM" and "sizeSD".
        long[] local = new long[cursorsData.length], sdCard = new long[cursorsData.length];
        for (int i = 0; i < cursorsData.length; i++) {
            while (cursorsData[i] != null && cursorsData[i].moveToNext()) {
                String path = cursorsData[i].getString(1);
                boolean onSdCard = KKFileManagerApplication.sdCardStorage != null && path != null
                        && path.startsWith(KKFileManagerApplication.sdCardStorage.path);
                (onSdCard ? sdCard : local)[i] += cursorsData[i].getLong(2);
            }
            if (cursorsData[i] != null) cursorsData[i].moveToPosition(-1);
        }
        FileAssistantUtil.saveLongArray(activity, local, "sizeEM");
        FileAssistantUtil.saveLongArray(activity, sdCard, "sizeSD");
        FileAssistantUtil.saveCounts(activity, cursorsData);
        uiHandler.sendEmptyMessage(2);
    }

    /**
     * Debounces bursts of media, favorite and file-change broadcasts. Each call cancels the
     * pending timer and starts a new one, so only the last call within one second triggers a
     * reload. The method is synchronized because receivers and the timer thread both touch
     * refreshTimer.
     */
    public synchronized void scheduleReload() {
        if (null != refreshTimer) {
            refreshTimer.cancel();
        }
        // The local reference lets the task tell whether a newer call has replaced it. A
        // superseded task that still runs sees a different refreshTimer and does nothing.
        final Timer timer = new Timer();
        refreshTimer = timer;
        refreshTimer.schedule(
                new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (FileStatsFragment.this) {
                            if (refreshTimer != timer) {
                                return;
                            }
                            refreshTimer = null;
                        }
                        // Cleared so the message 3 that follows this reload can start a new
                        // RecentLoadTask.
                        refreshScheduled = false;
                        Message msg = new Message();
                        msg.what = 1;
                        uiHandler.sendMessage(msg);
                    }
                }, 1000);
    }

    /**
     * Any of the listed actions leads to a debounced reload, so a mount followed by a
     * scanner-finished broadcast within one second causes only one reload.
     */
    private class MediaScanReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)
                    || action.equals("android.intent.action.MEDIA_SCANNER_SCAN_DIR")
                    || action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
                scheduleReload();
            }
        }
    }

    /**
     * Favorite and category changes go through the debounce. "reloadRecentFile" calls
     * reloadRecentFiles at once, with no debounce.
     */
    private class FavoriteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action.equals("android.intent.action.FAVORITE_DATABASE_CHANGED") || action.equals("CATEGORY_FILE_CHANGE")) {
                scheduleReload();
            } else if (action.equals("reloadRecentFile")) {
                reloadRecentFiles();
            }

        }
    }

    @Override
    public boolean isEnabled() {
        return false;
    }


    /**
     * Loads the font from assets on each call and casts the found view to TextView, so the id must
     * name a TextView in the layout.
     */
    private void applyFontToView(View rootView,int viewID,Context mContext){
        ((TextView) rootView.findViewById(viewID)).setTypeface(
                Typeface.createFromAsset(mContext.getAssets(), "Nunito-ExtraLight.ttf"));

    }


}
