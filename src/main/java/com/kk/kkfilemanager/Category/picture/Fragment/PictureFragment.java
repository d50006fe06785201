/*
 * Shows, in a grid, the images the media store lists whose parent directory equals the folder path
 * passed in through the host activity's intent extra. onCreateView wires the grid, the adapter and
 * a MediaActionController built around this fragment. It then calls onSelectionChanged, which runs
 * loadFolder to refill the shared images list and posts a jump back to the last idle scroll
 * position. loadFolder sends a handler message that hides the scanning indicator and shows or
 * hides the empty view based on the adapter's count. The scroll position is also kept in the
 * fragment arguments across pause and resume, and the CategoryView methods expose the images list
 * to the controller.
 */
package com.kk.kkfilemanager.Category.picture.Fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import com.kk.kkfilemanager.Category.CategoryView;
import com.kk.kkfilemanager.Category.MultiMedia.fileops.MediaActionController;
import com.kk.kkfilemanager.Category.picture.adapter.PictureGridAdapter;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

public class PictureFragment extends Fragment implements CategoryView {

    /**
     * Holds the bundle that buildScrollState builds on pause, or that is read back from the
     * arguments on resume; applyScrollPosition reads its "FirstVisibleItem" int.
     */
    Bundle savedScrollState;
    /**
     * loadFolder keeps only images whose parent path equals this exact string, so a trailing
     * separator or any other spelling of the same folder matches nothing.
     */
    private String selectedFolder;

    /**
     * The same list instance goes to the adapter and is returned by getItems, so loadFolder clears
     * and refills it in place; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<FileItem> images = new ArrayList<FileItem>();
    private GridView gridView;
    private View scanningView;
    private Activity activity;
    private View rootView;
    private MediaActionController selectionManager;
    private PictureGridAdapter adapter;
    /**
     * Updated only when scrolling goes idle, and applied by onSelectionChanged after every reload,
     * so a reload keeps the grid where the user last stopped.
     */
    private int firstVisiblePosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        selectedFolder = getActivity().getIntent().getStringExtra("EXTRA_SELECTED_FOLDER");
        rootView = inflater.inflate(R.layout.image_grid_view, container, false);
        // The controller receives this fragment as its CategoryView and reads items and triggers
        // reloads through the overrides below.
        selectionManager = new MediaActionController(this);

        setHasOptionsMenu(true);

        gridView = (GridView) rootView.findViewById(R.id.image_grid);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    firstVisiblePosition = gridView.getFirstVisiblePosition();
                }
                // Picasso requests tagged "ImageSelector" are paused only during a fling and
                // resumed for both idle and touch scrolling.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    Picasso.with(view.getContext()).pauseTag("ImageSelector");
                } else {
                    Picasso.with(view.getContext()).resumeTag("ImageSelector");
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        scanningView = rootView.findViewById(R.id.scanning);
        // The adapter and both listeners share one selectionManager, so taps and long presses edit
        // a single selection.
        adapter = new PictureGridAdapter(getActivity(), R.layout.image_item, images, selectionManager);
        gridView.setOnItemClickListener(adapter.new ItemClickListener(getActivity(), selectionManager));
        gridView.setOnItemLongClickListener(adapter.new LongClickListener(getActivity(), selectionManager));

        gridView.setAdapter(adapter);
        // gridView and adapter must already be set here, because loadFolder and the posted
        // setSelection both use them.
        onSelectionChanged();
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending refresh message so handleMessage does not touch views after the
        // fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreScrollPosition();
        MobclickAgent.onPageStart("ImageSelector");
    }

    @Override
    public void onPause() {
        super.onPause();
        saveScrollPosition();
        MobclickAgent.onPageEnd("ImageSelector");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        MobclickAgent.onEvent(activity, "click_file_tab_menu_para");
        return super.onOptionsItemSelected(item);
    }

    /**
     * Queries all external images that have a non-zero size and one of four MIME types, newest
     * first, then filters by parent directory in Java. Example: for folder "/sdcard/DCIM",
     * "/sdcard/DCIM/a.jpg" is kept, but "/sdcard/DCIM/x/b.jpg" is dropped because its parent is
     * "/sdcard/DCIM/x".
     */
    private void loadFolder(final String folder) {
        Uri queryUri = MediaStore.Images.Media.getContentUri("external");
        final String[] projection = {
                MediaStore.Images.Thumbnails.DATA,  //_data
                MediaStore.Images.Media.DISPLAY_NAME, //_display_name
                MediaStore.Images.Media.DATE_MODIFIED, //date_modified
                MediaStore.Images.Media.MIME_TYPE, //mime_type
                MediaStore.Images.Media.SIZE, //_size
                MediaStore.Images.Thumbnails._ID // _id
        };


        // projection[4] is the size column and projection[3] the MIME type, so the four
        // placeholders bind in order to selectionArgs.
        String selection = projection[4] + ">0 AND (" + projection[3] + "=? OR "
                + projection[3] + "=? OR " + projection[3] + "=? OR " + projection[3] + "=?) ";

        String[] selectionArgs = {"image/jpeg", "image/gif", "image/png", "image/bmp"};
        //add the sort string
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";
        //get the cursor
        Cursor cursor = getActivity().getContentResolver().query(queryUri, projection, selection, selectionArgs, sortOrder);

        images.clear();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {
                    String path = cursor.getString(cursor.getColumnIndex(projection[0]));
                    // Inside a do-while, continue jumps to the moveToNext condition, so a row
                    // without a path is skipped rather than ending the loop.
                    if (path == null) {
                        continue;
                    }

                    File file = new File(path);
                    String mParentPath1 = file.getParent();
                    if (folder.equals(mParentPath1)) {
                        images.add(FileAssistantUtil.getFileItem(path));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The title is the folder's last path segment, for example "DCIM" for "/sdcard/DCIM".
        getActivity().getActionBar().setTitle(new File(folder).getName());
        adapter.notifyDataSetChanged();
        // The empty-view decision goes through the handler after notifyDataSetChanged, so
        // adapter.isEmpty sees the refilled list.
        handler.sendEmptyMessage(refreshMessage);
    }


    @Override
    public Context getContext() {
        return getActivity();
    }

    @Override
    public void refreshView() {
        // Adapter notifications must happen on the UI thread, so callers on other threads go
        // through runOnUi.
        runOnUi(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onSelectionChanged() {
        // Every selection change re-queries the media store, so files that were deleted or moved
        // drop out of the grid.
        loadFolder(selectedFolder);
        gridView.post(new Runnable() {
            @Override
            public void run() {
                gridView.setSelection(firstVisiblePosition);
            }
        });
    }

    @Override
    public void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    @Override
    public FileItem getFileItem(int index) {
        // Any out-of-range index, including every index when the list is empty, returns null
        // instead of throwing.
        if (index >= 0 && index <= (images.size() - 1)) {
            return images.get(index);
        } else {
            return null;
        }
    }

    @Override
    public ArrayList<FileItem> getItems() {
        return images;
    }

    @Override
    public int getItemCount() {
        return images.size();
    }


    int refreshMessage = 0x01;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only refreshMessage is handled; messages with other what values are ignored.
            if (msg.what == refreshMessage) {
                hideScanning();
                if (adapter.isEmpty()) {
                    showEmptyView(true);
                } else {
                    showEmptyView(false);
                }
            }
        }
    };

    public void hideScanning() {
        if (scanningView != null) {
            scanningView.setVisibility(View.GONE);
        }
    }

    private void  showEmptyView(boolean show){
        View emptyView = rootView.findViewById(R.id.empty_view);
        View ivEmpty = rootView.findViewById(R.id.iv_empty);
        View tvEmpty=rootView.findViewById(R.id.tv_empty);
        // If the layout lacks any one of the three empty-state views, none of them is changed.
        if(emptyView==null||ivEmpty==null||tvEmpty==null){
            return;
        }
        emptyView.setVisibility(show ? View.VISIBLE : View.GONE);
        ivEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        tvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //do not remove
        if (Build.VERSION.SDK_INT > 14) {
            setUserVisibleHint(true);
        }
    }

    /**
     * Runs from onPause and stores the bundle in the fragment arguments under "savePosition", so
     * restoreScrollPosition can read it in onResume.
     */
    private void saveScrollPosition() {
        savedScrollState = buildScrollState();
        if (savedScrollState != null) {
            getArguments().putBundle("savePosition", savedScrollState);
        }
    }

    /**
     * Returns whether a saved position existed; the jump itself is posted, so it happens after the
     * grid lays out.
     */
    private boolean restoreScrollPosition() {
        savedScrollState = getArguments().getBundle("savePosition");
        if (savedScrollState != null) {
            applyScrollPosition();
            return true;
        }
        return false;
    }

    private void applyScrollPosition() {
        if (gridView != null) {
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(savedScrollState.getInt("FirstVisibleItem"));
                }
            });
        }
    }

    private Bundle buildScrollState() {
        Bundle bundle = new Bundle();
        // When the grid is scrolled fully to the bottom, the last visible position is stored
        // instead of the first, so the restore targets the final item.
        if (isLastItemVisible(gridView)) {
            bundle.putInt("FirstVisibleItem", gridView.getLastVisiblePosition());
        } else {
            bundle.putInt("FirstVisibleItem", gridView.getFirstVisiblePosition());
        }
        return bundle;
    }

    /**
     * True only when the adapter's last item is on screen and its bottom edge lies within the
     * grid's height. Example: with count 20 and items 12 to 19 visible, child 19-12=7 is checked;
     * a bottom of 980 in a grid 1000 high gives true.
     */
    public boolean isLastItemVisible(GridView v) {
        if (v.getLastVisiblePosition() == (v.getCount() - 1)) {
            View lastChild = v.getChildAt(v.getLastVisiblePosition() - v.getFirstVisiblePosition());
            if (lastChild != null) {
                return (v.getHeight() >= lastChild.getBottom());
            }
        }
        return false;
    }

    @Override
    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

}
