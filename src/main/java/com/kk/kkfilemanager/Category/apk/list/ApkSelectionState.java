/*
 * Lists the APK files the MediaStore knows of in a ListView, marks each as installed or not, and
 * lets the user sort by name, size, date or install state from the options menu. onCreateView
 * builds the adapter over the files list and registers a package broadcast receiver. onResume and
 * that receiver call onSelectionChanged, which queries on a background thread and posts the result
 * to the handler. The handler replaces the contents of files, re-sorts them by the static sortMode
 * and toggles the empty view. Menu sorting runs only after a load has set loaded.
 */
package com.kk.kkfilemanager.Category.apk.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.kk.kkfilemanager.Category.CategoryController;
import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 显示指定文件列表(按文件类型分类显示)
 */
public class ApkSelectionState extends Fragment implements CategoryView {

    /**
     * Created in onCreateView with this fragment as its view; the adapter reads it at each row
     * bind.
     */
    private CategoryController selection;
    /**
     * The one list the adapter shows; it is only cleared and refilled in place, never replaced, so
     * the adapter keeps seeing the current data.
     */
    private ArrayList<FileItem> files = new ArrayList<>();
    public ApkAdapter adapter;
    private Activity activity;
    private View scanningView;
    private ListView listView;
    /**
     * Set when a background query finishes and cleared when a package changes; menu sorts are
     * skipped while it is false.
     */
    private boolean loaded;
    private PackageChangeReceiver packageReceiver;
    /**
     * Sort re-applied after each load: 0 name, 1 size, 2 date, 3 install state, any other value
     * falls back to date. Set back to 2 in each onCreateView.
     */
    public static int sortMode;
    private View rootView;

    //用于上次关闭后,再次打开,是否需要重新扫描
    public static boolean needsReload = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.category_layout, null);
        this.rootView = rootView;

        selection = new CategoryController(this);

        scanningView = rootView.findViewById(R.id.scanning);
        listView = (ListView) rootView.findViewById(R.id.category);

        adapter = new ApkAdapter(activity, R.layout.file_browser_item, files, selection);
        listView.setAdapter(adapter);

        // Makes the first onResume after creation load, whatever the static flag held from an
        // earlier instance.
        needsReload = true;
        sortMode = 2;
        registerPackageReceiver();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("ApkFragment");
        Log.i("onResume",""+needsReload);
        // Later resumes skip the query until the flag is set true again.
        if(needsReload){
            needsReload = false;
            onSelectionChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ApkFragment");
    }

    /**
     * Package add, remove and change broadcasts carry the package as a "package:" data URI, so the
     * filter needs that scheme to match them. The receiver is registered on the activity and
     * unregistered in onDestroy.
     */
    private void registerPackageReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        packageReceiver = new PackageChangeReceiver();
        activity.registerReceiver(packageReceiver,filter);
    }

    /**
     * Clears loaded so menu sorts wait for fresh data, shows the scanning view and reloads, so the
     * installed labels match the system again.
     */
    private class PackageChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            //安装删除后,需要立即更新显示界面
            loaded = false;
            setScanning(true);
            onSelectionChanged();
        }
    }

    /**
     * Builds one FileItem per MediaStore file row whose path ends in .apk, newest first, and asks
     * the package manager for each item's install state. Rows for which getFileItem gives null are
     * skipped, and a null cursor yields an empty list. It runs on the worker thread started by
     * onSelectionChanged.
     */
    private List<FileItem> queryApkFiles() {
        List<FileItem> items = new ArrayList<>();
        // 准备uri和projection参数
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[]{
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED
        };

        String selection = MediaStore.Files.FileColumns.DATA+" LIKE '%.apk'"; //指定类型为APK文件

        Cursor cursor = activity.getContentResolver().query(uri, projection,
                selection,null,MediaStore.Files.FileColumns.DATE_MODIFIED+" desc");

        if(cursor==null){
            return items;
        }

        while(cursor.moveToNext()){
            // Column 1 is DATA, the file path, by the order of the projection above.
            String path = cursor.getString(1);
            FileItem item = FileAssistantUtil.getFileItem(path);
            if(item!=null){
                item.installed = FileAssistantUtil.isApkInstalled(item.path, activity.getPackageManager());
                items.add(item);
            }
        }
        cursor.close();

        return items;
    }

    /**
     * Shows or hides the empty layout, image and text together; does nothing before the root view
     * exists or if any of the three is missing.
     */
    private void setEmptyVisible(boolean visible){
        if(rootView==null){
            return;
        }
        View emptyLayout = rootView.findViewById(R.id.empty_view);
        View ivEmpty = rootView.findViewById(R.id.iv_empty);
        View tvEmpty = rootView.findViewById(R.id.tv_empty);
        if(emptyLayout==null || ivEmpty==null || tvEmpty==null){
           return;
        }
        emptyLayout.setVisibility(visible ?View.VISIBLE :View.GONE);
        ivEmpty.setVisibility(visible ?View.VISIBLE :View.GONE);
        tvEmpty.setVisibility(visible ?View.VISIBLE :View.GONE);
    }

    public void setScanning(boolean scan) {
        if(scanningView!=null){
            scanningView.setVisibility(scan ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.apk_sort_menu,menu);
        // Group 0 is made checkable with exclusive checks, so only one sort item shows as checked.
        // Each of the four titles below gets the same spans: 14 dip text, one fixed color and
        // normal style.
        menu.setGroupCheckable(0,true,true);
        menu.findItem(R.id.action_sort_by_install).setVisible(true);

        String titleStr = getResources().getString(R.string.sort_by_name);
        String fileSizeStr = getResources().getString(R.string.sort_by_size);
        String dateStr = getResources().getString(R.string.sort_by_date);
        String typeStr= getResources().getString(R.string.sort_by_install);

        SpannableString titleSpan = new SpannableString(titleStr);
        titleSpan.setSpan(new AbsoluteSizeSpan(14, true), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, titleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleSpan.setSpan(new StyleSpan(Typeface.NORMAL),0,titleStr.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        MenuItem sortByNameItem = menu.findItem(R.id.action_sort_by_name);
        sortByNameItem.setTitle(titleSpan);

        SpannableString fileSizestrspan1 = new SpannableString(fileSizeStr);
        fileSizestrspan1.setSpan(new AbsoluteSizeSpan(14, true), 0, fileSizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fileSizestrspan1.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, fileSizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        fileSizestrspan1.setSpan(new StyleSpan(Typeface.NORMAL), 0, fileSizeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MenuItem sortBySizeItem = menu.findItem(R.id.action_sort_by_size);
        sortBySizeItem.setTitle(fileSizestrspan1);

        SpannableString dateStrspan = new SpannableString(dateStr);
        dateStrspan.setSpan(new AbsoluteSizeSpan(14, true), 0, dateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateStrspan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, dateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        dateStrspan.setSpan(new StyleSpan(Typeface.NORMAL), 0, dateStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MenuItem sortByDateItem = menu.findItem(R.id.action_sort_by_date);
        sortByDateItem.setTitle(dateStrspan);

        SpannableString typeStrspan = new SpannableString(typeStr);
        typeStrspan.setSpan(new AbsoluteSizeSpan(14, true), 0, typeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeStrspan.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, typeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        typeStrspan.setSpan(new StyleSpan(Typeface.NORMAL), 0, typeStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        MenuItem sortByInstallItem = menu.findItem(R.id.action_sort_by_install);
        sortByInstallItem.setTitle(typeStrspan);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sorting and the sortMode update happen only after a load has finished; the tapped item
        // is checked either way. The name case gets its sortMode inside sortByName.
        switch (item.getItemId()) {
            case R.id.action_sort_by_name:
                if (loaded) {
                    sortByName();
                    Log.i("AppApkActivity","sort_by_name");
                    notifyAdapter();
                }
                item.setChecked(true);
                return true;
            case R.id.action_sort_by_size:
                if (loaded) {
                    sortBySize();
                    sortMode = 1;
                    Log.i("AppApkActivity","sort_by_data_size");
                    notifyAdapter();
                }
                item.setChecked(true);
                return true;
            case R.id.action_sort_by_date:
                if (loaded) {
                    sortByDate();
                    sortMode = 2;
                    Log.i("AppApkActivity","sort_by_data_size");
                    notifyAdapter();
                }
                item.setChecked(true);
                return true;
            case R.id.action_sort_by_install:
                if (loaded) {
                    sortByInstall();
                    sortMode = 3;
                    Log.i("AppApkActivity","sort_by_install");
                    notifyAdapter();
                }
                item.setChecked(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void notifyAdapter() {
        if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Compares names with the default locale's Collator, so order follows language rules rather
     * than raw character codes.
     */
    public void sortByName() {
        sortMode = 0;
        // sort by name
        Collections.sort(files, new Comparator() {

            private final Collator collator = Collator.getInstance();

            public int compare(Object object, Object object1) {
                return compareItems((FileItem) object, (FileItem) object1);
            }

            public int compareItems(FileItem file1, FileItem file2) {
                return collator.compare(file1.name, file2.name);
            }
        });
        // Notify the adapter that the data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Descending by size: with file1 of 100 and file2 of 300 bytes, 300 - 100 = 200 gives 1, so
     * the 300-byte file comes first.
     */
    public void sortBySize() {
        Collections.sort(files, new Comparator() {
            public int compare(Object object, Object object1) {
                return compareItems((FileItem) object, (FileItem) object1);
            }

            public int compareItems(FileItem file1, FileItem file2) {
                return sign(file2.size - file1.size);
            }

        });

        // Notify the adapter that the data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Newest first, by the same sign of a long difference as sortBySize, taken on lastModified.
     */
    public void sortByDate() {

        Collections.sort(files, new Comparator() {
            public int compare(Object object, Object object1) {
                return compareItems((FileItem) object, (FileItem) object1);
            }

            public int compareItems(FileItem file1, FileItem file2) {
                return sign(file2.lastModified - file1.lastModified);
            }

        });

        // Notify the adapter that the data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Splits the list into installed and not installed while keeping each group's current order,
     * then refills files with the installed group first. Only installed == 0 counts as not
     * installed here.
     */
    public void sortByInstall() {
        List<FileItem> installedList = new ArrayList<>();
        List<FileItem> uninstalledList = new ArrayList<>();
        for(FileItem item:files){
            if(item.installed==0){
                uninstalledList.add(item);
            }else{
                installedList.add(item);
            }
        }
        files.clear();
        files.addAll(installedList);
        files.addAll(uninstalledList);
        //Notify the adapter that the data changed
        adapter.notifyDataSetChanged();
    }

    /**
     * Reduces a long difference to -1, 0 or 1 so it can serve as a compare result without
     * narrowing it to int.
     */
    private int sign(long size) {
        return size > 0 ? 1 : (size < 0 ? -1 : 0);
    }


    /**
     * Undoes the registration made in onCreateView and drops load messages already queued on the
     * handler.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        activity.unregisterReceiver(packageReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void refreshView() {
        notifyAdapter();
    }

    /**
     * Each call starts a new thread; its result reaches the main thread through handler as message
     * 1 carrying the list, and loaded is set before that message is handled.
     */
    @Override
    public void onSelectionChanged() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> list = queryApkFiles();
                loaded = true;
                Message message = new Message();
                message.what = 1;
                message.obj = list;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Bound to the looper of the thread that constructs this fragment, so handleMessage runs there
     * and can touch the views and files.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what==1){
                // A null payload keeps the old list, but it is still re-sorted and the views are
                // still updated.
                if(msg.obj!=null){
                    files.clear();
                    files.addAll((ArrayList)msg.obj);
                }
                setScanning(false);
                // Every load re-applies the sort last picked from the menu, by date until one is
                // picked.
                if (sortMode == 0) {
                    sortByName();
                } else if (sortMode == 1) {
                    sortBySize();
                } else if (sortMode == 3) {
                    sortByInstall();
                } else {
                    sortByDate();
                }
                adapter.notifyDataSetChanged();

                if(files.size()==0){
                    setEmptyVisible(true);
                }else{
                    setEmptyVisible(false);
                }
            }
        }
    };

    @Override
    public void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }

    /**
     * Valid positions are 0 to size - 1: with 3 items, position 3 gives null, and with an empty
     * list every position gives null.
     */
    @Override
    public FileItem getFileItem(int position) {
        if(position>=0 && position<=files.size()-1){
            return files.get(position);
        }else{
            return null;
        }
    }

    @Override
    public ArrayList<FileItem> getItems() {
        return files;
    }

    /**
     * Looks up views in the root inflated by onCreateView, so it needs that to have run.
     */
    @Override
    public View findViewById(int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }
}
