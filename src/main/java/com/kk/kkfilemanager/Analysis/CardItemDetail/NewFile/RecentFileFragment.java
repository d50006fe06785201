/*
 * Shows the recent files list and acts as the SelectionHost for its SelectionPresenter.
 * onViewCreated asks RecentFileStore for recent files with 15 as the argument, groups them, and
 * flattens the groups into items, which the adapter shares. If nothing comes back, the scanning
 * overlay stays for 4 seconds and then a toast reports the failure. reloadItems refills items in
 * place without notifying the adapter; the new data shows after refreshView.
 */
package com.kk.kkfilemanager.Analysis.CardItemDetail.NewFile;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.recent.RecentFileStore;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.List;

public class RecentFileFragment extends Fragment implements SelectionHost {
    private View rootView;
    private Context context;
    private ListView listView;
    private RecentFileAdapter adapter;
    private FileIconProvider thumbnailLoader;
    private SelectionPresenter selectionManager;
    /**
     * Groups returned by groupRecentFiles; their items are joined in group order into items.
     */
    private List<List<FileItem>> file_list_list = new ArrayList<List<FileItem>>();
    private RecentFileStore recentQuery;
    /**
     * The one list the adapter holds. It is cleared and refilled, never replaced, so the adapter
     * always sees its current contents.
     */
    private List<FileItem> items = new ArrayList<>();
    private RelativeLayout scanningOverlay;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        context = getActivity();
        rootView = inflater.inflate(R.layout.recent_file_fragment, container, false);
        // Preliminary initialization
        scanningOverlay = (RelativeLayout) rootView.findViewById(R.id.scaning);
        listView = (ListView) rootView.findViewById(R.id.lv_recent_file);
        recentQuery = new RecentFileStore(context);
        // The presenter gets this fragment as its host, and the adapter gets the same presenter,
        // so the two share selection state.
        selectionManager = new SelectionPresenter(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        setupActionBar();
        Cursor cursor = recentQuery.queryRecentFiles(15);
        file_list_list = recentQuery.groupRecentFiles(cursor);
        // A null or empty grouping counts as a failed load, and then the adapter and click
        // listener are never set up.
        if (file_list_list != null && !file_list_list.isEmpty()) {
            items.clear();
            for (int i = 0; i < file_list_list.size(); i++) {
                items.addAll(file_list_list.get(i));
            }
            // The cursor is closed only after groupRecentFiles has used it.
            if (cursor != null) {
                cursor.close();
            }
            thumbnailLoader = new FileIconProvider(context);
            adapter = new RecentFileAdapter(context,
                    R.layout.recent_file_child_item, items, thumbnailLoader, selectionManager);
            listView.setAdapter(adapter);
            // The scanning overlay is hidden as soon as the list has data.
            scanningOverlay.setVisibility(View.GONE);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // position indexes the flat items list, which matches the adapter's row order.
                    FileIntents.openFile(RecentFileFragment.this.getActivity(), items.get(position).path);
                }

            });

        } else {
            if (cursor != null) {
                cursor.close();
            }
            // The overlay stays visible for 4000 ms before it is hidden and the toast is shown.
            // The toast uses the application instance rather than this fragment's context.
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    scanningOverlay.setVisibility(View.GONE);
                    Toast.makeText(KKFileManagerApplication.getInstance(),
                            "Loading failed, please re-enter", Toast.LENGTH_SHORT).show();
                }
            }, 4000);
        }
    }

    /**
     * Replaces the activity's action bar content with myactionbar and hides the home icon and
     * title. Its back button closes the hosting activity.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActivity().getActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE);
        LayoutInflater mInflater = LayoutInflater.from(context);
        View actionBarView = mInflater.inflate(R.layout.myactionbar, null);
        actionBar.setCustomView(actionBarView);
        FrameLayout backButton = (FrameLayout) actionBarView.findViewById(R.id.back);
        TextView title = (TextView) actionBarView.findViewById(R.id.title);
        title.setText("Recents");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * Same query and flattening as onViewCreated, but items is cleared first even if grouping
     * comes back empty. The adapter is not notified here.
     */
    private void loadRecentFiles() {
        Cursor c = recentQuery.queryRecentFiles(15);
        file_list_list = recentQuery.groupRecentFiles(c);
        items.clear();
        if (file_list_list != null && !file_list_list.isEmpty()) {
            for (int i = 0; i < file_list_list.size(); i++) {
                items.addAll(file_list_list.get(i));
            }
        }
        if (c != null) {
            c.close();
        }
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void refreshView() {
        // notifyDataSetChanged runs through runOnUiThread, so refreshView can be called from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void reloadItems() {
        loadRecentFiles();
    }

    /**
     * context is the activity stored in onCreateView, which is why it can be cast to Activity.
     */
    public void runOnUiThread(Runnable runnable) {
        ((Activity)context).runOnUiThread(runnable);
    }

    @Override
    public List<FileItem> getAllItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
