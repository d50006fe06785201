/*
 * Lists the entries of a hidden ".kkfile" folder under the app's local storage root. It re-lists
 * them on every resume and again after a delete finishes. refreshFileList rebuilds the shared
 * fileList in place and re-attaches the adapter, which was built over that same list object. It
 * then posts a message whose handler hides the refreshing indicator and shows or hides the empty
 * view. The fragment also acts as the SelectionHost for its SelectionManager: it exposes the
 * context, the list and its size, and redraws the adapter on the UI thread. onCreateView must run
 * before any refresh, because the views, helpers and adapter are created there.
 */
package com.kk.kkfilemanager.Category.Encrypt.Fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.Category.Encrypt.selection.SelectionHost;
import com.kk.kkfilemanager.Category.Encrypt.selection.SelectionManager;
import com.kk.kkfilemanager.Category.Encrypt.View.FileBrowserAdapter;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.util.ArrayList;

public class EncryptFragment extends Fragment implements SelectionHost {

    private ArrayList<FileItem> fileList = new ArrayList<>();
    private ListView fileListView;
    private Context context;
    private SelectionManager presenter;
    private FileBrowserAdapter adapter;
    private FileFilterProvider mainPageHelper;
    private View rootView;
    private FileIconProvider helper;
    private RelativeLayout refreshingLayout;
    private int refreshMessage = 1;
    private LinearLayout emptyLayout;

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructs
     * the fragment; it reacts only to refreshMessage (1), and other codes are ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == refreshMessage) {
                refreshingLayout.setVisibility(View.GONE);
                // isEmpty follows the adapter's getCount, which is fileList.size(), so the empty
                // view appears when no folder entry survived the filters in refreshFileList.
                if (adapter.isEmpty()) {
                    setEmptyVisible(true);
                } else {
                    setEmptyVisible(false);
                }
            }
        }
    };

    /**
     * Arguments are an empty Bundle; nothing is read back from them.
     */
    public static EncryptFragment newInstance() {
        EncryptFragment fragment = new EncryptFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is kept as the context; runOnUiThread later casts it back to Activity, so
        // it is null until this runs.
        context = getActivity();

        rootView = inflater.inflate(R.layout.encrypt_fragment, container, false);
        fileListView = (ListView) rootView.findViewById(R.id.file_path_list);
        refreshingLayout = (RelativeLayout) rootView.findViewById(R.id.refreshing);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.empty_view);
        mainPageHelper = new FileFilterProvider(context);
        helper = new FileIconProvider(context);
        presenter = new SelectionManager(this);
        // The adapter holds fileList by reference, so refreshFileList must clear and refill this
        // same list rather than assign a new one.
        adapter = new FileBrowserAdapter(context, R.layout.file_browser_item, fileList, helper, presenter);

        return rootView;
    }

    /**
     * The null check lets this run before onCreateView has found the view.
     */
    private void setEmptyVisible(boolean visible) {
        if (emptyLayout != null) {
            emptyLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshFileList();
    }

    private void refreshFileList() {
        // When localStorage is null, listing is skipped and fileList keeps its previous contents,
        // but the refresh message is still sent so the indicator is hidden.
        if (KKFileManagerApplication.localStorage != null) {
            // lists the hidden .kkfile folder under the storage root
            String filePath = KKFileManagerApplication.localStorage.path + "/.kkfile";
            File dir = new File(filePath);
            File[] ret = dir.listFiles();
            // listFiles returns null if the folder is missing or unreadable; the empty array makes
            // the loop run zero times, so the empty view is shown.
            if (ret == null) {
                ret = new File[0];
            }
            fileList.clear();
            for (File file : ret) {
                String path = file.getAbsolutePath();
                // An entry is kept only if both path checks pass and buildFileEntry, given the
                // current filter and hidden-files setting, returns a non-null item.
                if (FileAssistantUtil.isNotSecureDir(path)
                        && FileAssistantUtil.canAccessPath(path)) {
                    FileItem fileEntry = FileAssistantUtil.buildFileEntry(file,
                            mainPageHelper.getFilter(), AppSettings.getInstance().isShowHiddenFiles());
                    if (fileEntry != null) {
                        fileList.add(fileEntry);
                    }
                }
            }
            // Setting the adapter again after each refill makes the list view re-read the updated
            // fileList.
            fileListView.setAdapter(adapter);
        }
        // Posted rather than run directly, so the visibility changes happen when the handler
        // processes the message after this method returns.
        handler.sendEmptyMessage(refreshMessage);
    }



    @Override
    public Context getContext() {
        return context;
    }

    /**
     * Returns the fragment's whole live list object, not a copy.
     */
    @Override
    public ArrayList<FileItem> getSelectedItems() {
        return fileList;
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }

    @Override
    public void refreshView() {
        // notifyDataSetChanged must run on the UI thread, and refreshView may be called from
        // elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void runOnUiThread(Runnable r) {
        ((Activity) context).runOnUiThread(r);
    }

    @Override
    public void onDeleteFinished() {
        // Re-listing the folder drops deleted entries and updates the empty view.
        refreshFileList();
    }

}
