/*
 * Lists the device's document files in a sortable, selectable list. onCreateView builds the list
 * around the shared `files` list and calls onSelectionChanged, which queries the media store on a
 * new thread and posts the result as message 1 to `handler` on the main thread. The handler
 * refills `files` in place, hides the scanning indicator, reapplies the chosen sort, refreshes the
 * adapter and shows or hides the empty view. Sort menu choices are recorded in `sortId` and
 * applied at once only after a load has finished. The CategoryView methods give the
 * CategoryController access to the same live list.
 */
package com.kk.kkfilemanager.Category.ZipDoc;

import android.app.Activity;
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
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.FileSorter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class DocListFragment extends Fragment implements CategoryView {
    private Activity activity;
    /**
     * Owned by this fragment and handed by reference to the adapter, so it is always changed in
     * place (clear and addAll) rather than replaced, keeping the adapter's view of the data
     * current.
     */
    private ArrayList<FileItem> files=new ArrayList<>();
    public ListView listView;
    private FileSelectAdapter adapter;
    public View scanningView;
    private View rootView;
    /**
     * False from the start of each background query until its result has been applied, so menu
     * sorts are not run against a list that is about to be replaced.
     */
    private boolean loaded;
    private int sortId = R.id.action_sort_by_date;
    private CategoryController selection;
    /**
     * A no-argument Handler binds to the looper of the thread that creates the fragment, so
     * results from the query thread are handled on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // If obj is null the previous items are kept, but the list is still marked loaded
                // and refreshed.
                if (msg.obj != null) {
                    files.clear();
                    files.addAll((ArrayList<FileItem>) msg.obj);
                }
                loaded=true;
                hideScanning();
                // Every load re-applies the sort last picked from the menu, by time until one is
                // picked.
                FileSorter.sortByMenuItem(sortId, files, adapter);
                adapter.notifyDataSetChanged();
                // The empty view depends only on the size after loading: zero items shows it, one
                // or more hides it.
                if (files.size() == 0) {
                    setEmptyVisible(true);
                } else {
                    setEmptyVisible(false);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        setHasOptionsMenu(true);


        // Inflated without a parent and kept in `rootView`, which setEmptyVisible and findViewById
        // search later.
        rootView = inflater.inflate(R.layout.category_layout, null);

        scanningView = rootView.findViewById(R.id.scanning);
        listView=(ListView)rootView.findViewById(R.id.category);
        // The controller is given this fragment as its view, so selection changes call back into
        // onSelectionChanged and refreshView.
        selection = new CategoryController(this);
        adapter = new FileSelectAdapter(activity,
                R.layout.file_browser_item,
                files,
                selection);
        listView.setAdapter(adapter);

        // Starts the first background load; until it delivers, the scanning view stays visible and
        // `loaded` is false.
        onSelectionChanged();


        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("DocFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("DocFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.apk_sort_menu, menu);
        // Makes menu group 0 checkable with exclusive checking, so one sort option shows as
        // checked at a time.
        menu.setGroupCheckable(0, true, true);

        String by_name = getResources().getString(R.string.sort_by_name);
        String by_size = getResources().getString(R.string.sort_by_size);
        String by_date = getResources().getString(R.string.sort_by_date);

        // Each of the three titles gets the same styling: 14 dip text (the true flag means
        // density-independent pixels), a grey colour and normal weight, spanning the whole string.
        final SpannableString by_name_span = new SpannableString(by_name);
        by_name_span.setSpan(new AbsoluteSizeSpan(14, true), 0, by_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_name_span.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, by_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_name_span.setSpan(new StyleSpan(Typeface.NORMAL), 0, by_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_name).setTitle(by_name_span);

        final SpannableString by_size_span = new SpannableString(by_size);
        by_size_span.setSpan(new AbsoluteSizeSpan(14, true), 0, by_size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_size_span.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, by_size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_size_span.setSpan(new StyleSpan(Typeface.NORMAL), 0, by_size.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_size).setTitle(by_size_span);

        final SpannableString by_date_span = new SpannableString(by_date);
        by_date_span.setSpan(new AbsoluteSizeSpan(14, true), 0, by_date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_date_span.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0, by_date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        by_date_span.setSpan(new StyleSpan(Typeface.NORMAL), 0, by_date.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_date).setTitle(by_date_span);

        super.onCreateOptionsMenu(menu, inflater);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_sort_by_name:
                sortId = R.id.action_sort_by_name;
                // Before the first load has finished, only `sortId` changes; the handler picks it
                // up through sortByMenuItem when the data arrives.
                if (loaded)
                {
                    FileSorter.sortByName(files, adapter);
                }
                item.setChecked(true);
                return true;

            case R.id.action_sort_by_size:
                sortId = R.id.action_sort_by_size;
                if (loaded)
                {
                    FileSorter.sortBySize(files, adapter);
                }
                item.setChecked(true);
                return true;

            case R.id.action_sort_by_date:
                sortId = R.id.action_sort_by_date;
                if (loaded)
                {
                    FileSorter.sortByTime(files, adapter);
                }
                item.setChecked(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the background thread started by onSelectionChanged and only builds a new list,
     * leaving `files` untouched.
     */
    private List<FileItem> queryFiles() {

        List<FileItem> fileList=new ArrayList<>();

        Uri allFiles = MediaStore.Files.getContentUri("external");

            // The WHERE clause is built from the document MIME types, so only rows matching those
            // types are returned.
            String selection = FileFilterProvider.buildSelection(FileAssistantUtil.documentMimeTypes.iterator());

        String[] projection = {MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED};
        // Rows come newest-modified first, with no selection arguments.
        Cursor cursor = activity.getContentResolver().query(allFiles, projection, selection, null, MediaStore.Files.FileColumns.DATE_MODIFIED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            // Only column 1, the file path, is read; a null FileItem for a path is skipped rather
            // than added.
            FileItem fileItem=FileAssistantUtil.getFileItem(cursor.getString(1));
            if (fileItem != null) {
                fileList.add(fileItem);
            }
        }
        // A null cursor gives an empty list, which the handler then shows as the empty view.
        if (cursor != null) {
            cursor.close();
        }
        return fileList;
    }
    private void setEmptyVisible(boolean isVisible) {
        View view = rootView.findViewById(R.id.empty_view);
        View image = rootView.findViewById(R.id.iv_empty);
        View text = rootView.findViewById(R.id.tv_empty);
        // All three views must be found; if any is missing, visibility is left unchanged.
        if (view != null && image!=null && text!=null) {
            view.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            image.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            text.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }
    public void hideScanning() {
        if (scanningView != null) {
            scanningView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any load result still queued, so it is not applied after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onSelectionChanged() {
        // Each call starts a new thread, and results are applied in the order their messages reach
        // the handler.
        new Thread(new Runnable() {
            public void run() {
                loaded=false;
                List files = queryFiles();
                Message message = new Message();
                message.what = 1;
                message.obj = files;
                handler.sendMessage(message);
            }
        }).start();

    }

    @Override
    public void refreshView() {
        // Posted to the UI thread so callers on any thread can request a redraw of the list.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    public FileItem getFileItem(int position) {
        // Positions index the shared list directly; a position outside 0 to size minus one throws
        // IndexOutOfBoundsException.
        return files.get(position);
    }

    @Override
    public ArrayList<FileItem> getItems() {
        // Returns the live list itself, so changes made by callers show up in the adapter.
        return files;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public View findViewById(int id){
        // Searches only this fragment's root view, which is set in onCreateView.
        return rootView.findViewById(id);
    }
}
