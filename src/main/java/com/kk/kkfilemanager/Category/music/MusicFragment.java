/*
 * Lists the device's audio files from MediaStore and acts as the CategoryView that a
 * CategoryController drives. Loading runs on a new worker thread. The thread sends the list to a
 * Handler, which replaces musicFiles in place, re-applies the chosen sort, refreshes the adapter
 * and toggles the empty view. Each onSelectionChanged call starts another full load, and the first
 * comes from onCreateView. Sort menu choices are stored in sortId and applied at once only after a
 * load has finished. finishWithResult returns the current count to the activity.
 */
package com.kk.kkfilemanager.Category.music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.FileSorter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MusicFragment extends Fragment implements CategoryView {
    private ListView listView;
    private Activity activity;
    private MusicAdapter adapter;
    /**
     * The same instance backs the adapter, so it is only cleared and refilled, never replaced.
     */
    private ArrayList<FileItem> musicFiles = new ArrayList<FileItem>();
    private CategoryController selectionManager;
    private View scanningView;
    private View rootView;
    /**
     * False until the first load arrives; the menu handlers sort at once only when it is true.
     */
    private boolean hasLoaded;
    private int sortId = R.id.action_sort_by_date;
    /**
     * Built on the thread that creates the fragment, so messages from the loader thread are
     * handled there, where touching views is allowed.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // queryMusicFiles always returns a list, even an empty one. A null obj would
                    // keep the current items while still hiding the scanner and re-sorting.
                    if (msg.obj != null) {
                        musicFiles.clear();
                        musicFiles.addAll((ArrayList) msg.obj);
                        hasLoaded = true;
                    }
                    hideScanning();
                    // Each load re-applies the sort last picked from the menu, by time until one
                    // is picked.
                    FileSorter.sortByMenuItem(sortId, musicFiles, adapter);
                    adapter.notifyDataSetChanged();
                    // An empty result hides the list area behind the empty icon and text.
                    if (musicFiles.size() == 0) {
                        setEmptyViewVisible(true);
                    } else {
                        setEmptyViewVisible(false);
                    }
                    break;
            }
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        activity = getActivity();
        setHasOptionsMenu(true);
        // Inflated with no parent, so the layout's root layout parameters are not applied against
        // the container.
        rootView = inflater.inflate(R.layout.category_layout, null);
        listView = (ListView) rootView.findViewById(R.id.category);
        scanningView = rootView.findViewById(R.id.scanning);
        // The controller calls back into this fragment through the CategoryView methods below.
        selectionManager = new CategoryController(this);
        adapter = new MusicAdapter(activity, R.layout.file_browser_item, musicFiles, selectionManager);
        listView.setAdapter(adapter);
        // Starts the first background load; the scanning view stays visible until the result is
        // handled.
        onSelectionChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MusicFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MusicFragment");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.apk_sort_menu, menu);
        // Makes group 0 checkable and exclusive, so checking one sort item unchecks the others.
        menu.setGroupCheckable(0, true, true);
        String sortByName = getResources().getString(R.string.sort_by_name);
        String sortBySize = getResources().getString(R.string.sort_by_size);
        String sortByTime = getResources().getString(R.string.sort_by_date);

        SpannableString sp1 = new SpannableString(sortByName);
        // Each title gets the same styling: 14 dip text, opaque gray 0xff4d4d4d, and normal
        // weight.
        sp1.setSpan(new AbsoluteSizeSpan(14, true), 0, sortByName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortByName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp1.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortByName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_name).setTitle(sp1);
        SpannableString sp2 = new SpannableString(sortBySize);
        sp2.setSpan(new AbsoluteSizeSpan(14, true), 0, sortBySize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortBySize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp2.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortBySize.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_size).setTitle(sp2);
        SpannableString sp3 = new SpannableString(sortByTime);
        sp3.setSpan(new AbsoluteSizeSpan(14, true), 0, sortByTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new ForegroundColorSpan(0xff4d4d4d), 0, sortByTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp3.setSpan(new StyleSpan(Typeface.NORMAL), 0, sortByTime.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        menu.findItem(R.id.action_sort_by_date).setTitle(sp3);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_sort_by_name:
                sortId = R.id.action_sort_by_name;
                // Before the first load only the choice is stored; the handler applies sortId when
                // the files arrive.
                if (hasLoaded) {
                    FileSorter.sortByName(musicFiles, adapter);
                }
                // Marks this item as the single checked one in its exclusive group.
                item.setChecked(true);
                return true;
            case R.id.action_sort_by_date:
                sortId = R.id.action_sort_by_date;
                if (hasLoaded) {
                    FileSorter.sortByTime(musicFiles, adapter);
                }
                item.setChecked(true);
                return true;
            case R.id.action_sort_by_size:
                sortId = R.id.action_sort_by_size;
                if (hasLoaded) {
                    FileSorter.sortBySize(musicFiles, adapter);
                }
                item.setChecked(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private List<FileItem> queryMusicFiles() {
        List<FileItem> fileItems = new ArrayList<>();
        Uri uri = MediaStore.Audio.Media.getContentUri("external");
        String[] projection = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED
        };
        String selection = null;
        // Every audio row is wanted, so there is no filter and nothing to bind.
        String[] selectionArgs = null; // There is no ? in selection so null here
        // Newest first, although the handler re-sorts by sortId once the list arrives.
        String sortOrder = MediaStore.Audio.Media.DATE_MODIFIED + " desc";
        Cursor cursor = activity.getContentResolver().query(
                uri,
                projection,
                selection,
                selectionArgs,
                sortOrder);


        while (cursor != null && cursor.moveToNext()) {
            // Index 1 is DATA in the projection above, the file path.
            String path = cursor.getString(1);
            FileItem item = FileAssistantUtil.getFileItem(path);
            // Paths for which no FileItem can be built are skipped.
            if (item != null) {
                fileItems.add(item);
            }
        }
        // A null cursor leaves the result empty; a non-null one is closed here after reading.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        return fileItems;
    }

    public void finishWithResult() {
        Intent res = new Intent();
        // For example, 25 listed files put 25 under "music_count".
        res.putExtra("music_count", musicFiles.size());
        activity.setResult(Activity.RESULT_OK, res);
        activity.finish();
    }
    private void setEmptyViewVisible(boolean isEmpty) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        View emptyIcon = rootView.findViewById(R.id.iv_empty);
        View emptyText = rootView.findViewById(R.id.tv_empty);
        // Nothing changes unless all three views exist in the layout.
        if (emptyView != null && emptyIcon != null && emptyText != null) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            emptyIcon.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            emptyText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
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
        // Drops load results queued but not yet handled, so none is applied after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public Context getContext() {
        // Returns the activity captured in onCreateView; before that it is null.
        return activity;
    }

    @Override
    public void startActivity(Intent intent) {
        activity.startActivity(intent);
    }

    @Override
    public void refreshView() {
        // Posts to the UI thread, so the controller may call this from any thread.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void runOnUi(Runnable action) {
        activity.runOnUiThread(action);
    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's inflated layout, not the whole activity.
        return rootView.findViewById(id);
    }

    @Override
    public void onSelectionChanged() {
        // Each call starts its own thread, and every result that arrives replaces the whole list.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> addFiles = queryMusicFiles();
                Message msg = new Message();
                msg.what = 1;
                msg.obj = addFiles;
                handler.sendMessage(msg);
            }
        }).start();

    }

    @Override
    public FileItem getFileItem(int position) {
        // Indexes the current list, which is the same order the adapter shows.
        return musicFiles.get(position);
    }

    @Override
    public ArrayList<FileItem> getItems() {
        return musicFiles;
    }

    @Override
    public int getItemCount() {
        return musicFiles.size();
    }
}
