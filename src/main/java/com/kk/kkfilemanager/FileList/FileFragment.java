package com.kk.kkfilemanager.FileList;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.FileListHost;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The folder browser of FileViewActivity: the host of a FileListController. It opens argument
 * "path" (from the activity's "storage_path"), and Back goes up to the storage it lies on.
 */
public class FileFragment extends Fragment implements FileListHost {
    /** Folder ("/" + name) → package of the app that owns it, from app_dir.db; badges the rows. */
    public static Map<String, String> packageNames = new HashMap<>();

    private View rootView;
    private Activity activity;
    private FileListController controller;
    private FileFilterProvider filterProvider;
    private FileIconProvider iconProvider;
    private FileListAdapter adapter;
    private ListView listView;
    private ArrayList<FileItem> files = new ArrayList<>();

    /** DeleteService reports the end of an SD card delete with this broadcast. */
    private final BroadcastReceiver fileListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            controller.refresh();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        // The controller looks its views up through findView, so the layout comes first.
        rootView = inflater.inflate(R.layout.file_explorer_list, container, false);
        filterProvider = new FileFilterProvider(activity);
        iconProvider = new FileIconProvider(activity);
        loadPackageNames();
        controller = new FileListController(this);
        controller.setViewMode(FileListController.ViewMode.View);
        listView = (ListView) rootView.findViewById(R.id.file_path_list);
        List<ApplicationInfo> apps = activity.getPackageManager().getInstalledApplications(0);
        adapter = new FileListAdapter(activity, R.layout.file_browser_item, files, controller, iconProvider, apps);
        listView.setAdapter(adapter);

        String path = getArguments() != null ? getArguments().getString("path") : null;
        if (path == null) {
            path = KKFileManagerApplication.localStorage != null
                    ? KKFileManagerApplication.localStorage.path : FileAssistantUtil.getExternalStoragePath();
        }
        controller.setRootPath(storageRootOf(path));
        controller.setCurrentPath(path);
        controller.refresh();
        activity.registerReceiver(fileListReceiver, new IntentFilter("android.intent.action.FILE_LIST_CHANGED"));
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.unregisterReceiver(fileListReceiver);
        // The home screen's search looks in the folder browsed only while the browser is open.
        KKFileManagerApplication.currentFolder = null;
    }

    /**
     * The storage root that path lies on, or path itself when it is on neither storage.
     */
    private String storageRootOf(String path) {
        if (KKFileManagerApplication.localStorage != null
                && FileAssistantUtil.isPathUnder(KKFileManagerApplication.localStorage.path, path)) {
            return KKFileManagerApplication.localStorage.path;
        }
        if (KKFileManagerApplication.sdCardStorage != null
                && FileAssistantUtil.isPathUnder(KKFileManagerApplication.sdCardStorage.path, path)) {
            return KKFileManagerApplication.sdCardStorage.path;
        }
        return path;
    }

    private void loadPackageNames() {
        SQLiteDatabase db = AppDirDbHelper.getInstance(activity).openDatabase();
        if (db == null) {
            return;
        }
        Cursor cursor = db.query("app_folder_map", new String[] { "folder", "package_name" },
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            packageNames.put(cursor.getString(0), cursor.getString(1));
        }
        cursor.close();
    }

    /**
     * Back clears the selection or goes up a folder; false at the storage root.
     */
    public boolean handleBackPressed() {
        return controller != null && controller.onBackPressed();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        controller.buildOptionsMenu(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        controller.onPrepareMenu(menu);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View findView(int id) {
        return rootView.findViewById(id);
    }

    @Override
    public boolean loadPath(String path, FileSorter sorter) {
        File dir = new File(path);
        if (!dir.isDirectory()) {
            return false;
        }
        files.clear();
        File[] children = dir.listFiles(filterProvider.getFilter());
        for (File f : children != null ? children : new File[0]) {
            String fPath = f.getAbsolutePath();
            if (FileAssistantUtil.isNotSecureDir(fPath) && FileAssistantUtil.canAccessPath(fPath)) {
                files.add(FileAssistantUtil.buildFileEntry(f, filterProvider.getFilter(),
                        AppSettings.getInstance().isShowHiddenFiles()));
            }
        }
        applySorter(sorter);
        KKFileManagerApplication.currentFolder = FileAssistantUtil.getFileItem(path);
        // An unreadable folder shows the no-permission tip instead of "no files".
        boolean readable = dir.canRead();
        rootView.findViewById(R.id.empty_view).setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.tips_no_root).setVisibility(readable ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.tv_empty).setVisibility(readable ? View.VISIBLE : View.GONE);
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(0);
            }
        });
        return true;
    }

    @Override
    public void applySorter(FileSorter sorter) {
        Collections.sort(files, sorter.getComparator());
        refreshView();
    }

    @Override
    public boolean handleMenuItem(int id) {
        return false;
    }

    @Override
    public boolean isMenuHidden(int id) {
        return false;
    }

    @Override
    public Collection<FileItem> getAllItems() {
        return files;
    }

    @Override
    public void refreshView() {
        post(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void addItem(FileItem item) {
        if (item != null) {
            files.add(item);
            rootView.findViewById(R.id.empty_view).setVisibility(View.GONE);
            refreshView();
        }
    }

    @Override
    public FileItem getItemAt(int position) {
        return position >= 0 && position < files.size() ? files.get(position) : null;
    }

    @Override
    public FileIconProvider getFiles() {
        return iconProvider;
    }

    /**
     * Returns the picked file to the caller of the activity as a file: URI.
     */
    @Override
    public void onItemPicked(FileItem item) {
        activity.setResult(Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(item.path))));
        activity.finish();
    }

    @Override
    public int getSelectableCount() {
        return files.size();
    }

    @Override
    public void post(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }
}
