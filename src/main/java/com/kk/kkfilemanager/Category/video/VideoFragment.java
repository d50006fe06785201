/*
 * Loads videos from the external MediaStore into a list shared with the grid adapter and shows
 * them in a grid. onCreateView wires up the MediaActionController, the adapter and the click
 * listeners, then loads at once through onSelectionChanged. Each load refills the list, notifies
 * the adapter and sends a message whose handler hides the scanning view and toggles the empty
 * view. The public accessors give the controller items, context and the UI thread, and
 * finishWithResult reports the video count back to the activity.
 */
package com.kk.kkfilemanager.Category.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class VideoFragment extends Fragment implements CategoryView {
    public View scanningView;
    private VideoAdapter adapter;
    private Activity activity;
    private GridView gridView;
    /**
     * Created without a looper argument, so it is bound to the thread that builds the fragment.
     * loadVideos sends refreshWhat to it after each load, whether or not the load succeeds.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == VideoFragment.this.refreshWhat) {
                VideoFragment.this.hideScanning();
                if (VideoFragment.this.adapter.isEmpty()) {
                    VideoFragment.this.setEmptyViewVisible(true);
                } else {
                    VideoFragment.this.setEmptyViewVisible(false);
                }
            }

        }
    };
    int refreshWhat = 1;
    private MediaActionController dataManager;
    private View rootView;
    /**
     * The same list instance is the adapter's backing list, so loadVideos changes it in place and
     * must not replace it.
     */
    private ArrayList<FileItem> files = new ArrayList();

    public VideoFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = this.getActivity();
        this.rootView = inflater.inflate(R.layout.video_grid_view, container, false);
        // The controller receives this fragment to call back into, and must exist before the
        // adapter and listeners that share it.
        this.dataManager = new MediaActionController(this);
        this.setHasOptionsMenu(true);
        this.scanningView = this.rootView.findViewById(R.id.scanning);
        this.gridView = (GridView) this.rootView.findViewById(R.id.video_grid);
        this.adapter = new VideoAdapter(this.getActivity(), R.layout.video_item, this.files, this.dataManager);
        this.gridView.setOnItemClickListener(this.adapter.new ItemClickListener(this.getActivity(), this.dataManager));
        this.gridView.setOnItemLongClickListener(this.adapter.new ItemLongClickListener(this.getActivity(), this.dataManager));
        this.gridView.setAdapter(this.adapter);
        // Loads on the calling thread before the view is returned.
        this.onSelectionChanged();
        return this.rootView;
    }

    public void onDestroy() {
        super.onDestroy();
        // Drops any pending refresh message so it is not handled after the fragment is destroyed.
        this.handler.removeCallbacksAndMessages(null);
    }

    public void finishWithResult() {
        Intent data = new Intent();
        // The count is the number of files kept by the last load, after skipped paths.
        data.putExtra("video_count", this.files.size());
        this.activity.setResult(-1, data);
        this.activity.finish();
    }

    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("VideoFragment");
    }

    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("VideoFragment");
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        MobclickAgent.onEvent(this.activity, "click_file_tab_menu_para");
        return super.onOptionsItemSelected(item);
    }

    private void loadVideos() {
        Cursor cursor = null;
        try {
            Uri uri = MediaStore.Video.Media.getContentUri("external");
            String[] cursorColumn = new String[]{"_data", "_display_name", "date_modified", "mime_type", "_size", "_id"};
            cursor = this.getActivity().getContentResolver().query(uri, cursorColumn, null, null, "date_modified desc");
            this.files.clear();
            // A null or empty cursor leaves the list empty, which the handler turns into the empty
            // view.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();

                do {
                    String filePath = cursor.getString(cursor.getColumnIndexOrThrow(cursorColumn[0]));
                    FileItem fileItem1 = FileAssistantUtil.getFileItem(filePath);
                    // Paths for which getFileItem returns null are skipped, so the list can be
                    // shorter than the cursor.
                    if (fileItem1 != null) {
                        fileItem1.id = cursor.getLong(cursor.getColumnIndex("_id"));
                        this.files.add(fileItem1);
                    }
                } while (cursor.moveToNext());
            }

            this.adapter.notifyDataSetChanged();
            this.handler.sendEmptyMessage(this.refreshWhat);
        } catch (Exception ex) {
            this.files.clear();
            this.adapter.notifyDataSetChanged();
            this.handler.sendEmptyMessage(this.refreshWhat);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public Context getContext() {
        return getActivity();
    }

    public void refreshView() {
        // Posting through the activity lets other threads ask for a redraw; activity is set in
        // onCreateView, so this needs the view to exist first.
        this.runOnUi(new Runnable() {
            public void run() {
                VideoFragment.this.adapter.notifyDataSetChanged();
            }
        });
    }

    public void onSelectionChanged() {
        this.loadVideos();
    }

    public void runOnUi(Runnable runnable) {
        this.activity.runOnUiThread(runnable);
    }

    public FileItem getFileItem(int position) {
        // Valid positions run from 0 to size-1; with 3 files, position 3 or -1 returns null.
        return position >= 0 && position <= this.files.size() - 1 ? this.files.get(position) : null;
    }

    public ArrayList<FileItem> getItems() {
        return this.files;
    }

    public int getItemCount() {
        return this.files.size();
    }

    public void hideScanning() {
        if (this.scanningView != null) {
            this.scanningView.setVisibility(View.GONE);
        }

    }

    private void setEmptyViewVisible(boolean visible) {
        View emptyView = this.rootView.findViewById(R.id.empty_view);
        View emptyIcon = this.rootView.findViewById(R.id.iv_empty);
        View emptyText = this.rootView.findViewById(R.id.tv_empty);
        // The views change only when all three are found in the inflated layout.
        if (emptyView != null && emptyIcon != null && emptyText != null) {
            emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
            emptyIcon.setVisibility(visible ? View.VISIBLE : View.GONE);
            emptyText.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

    }

    @Override
    public View findViewById(int id) {
        // Searches only this fragment's own layout, so it works only after onCreateView has run.
        return this.rootView.findViewById(id);
    }
}
