package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.AppSettings;
import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileSorter;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.StorageVolume;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.util.FileIconHelper;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.util.PrefUtils;
import com.kk.kkfilemanager.util.ShellUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Picks files from a storage volume. A volume chooser (sdcardView) is shown first; choosing a
 * volume swaps in the file list. Up and back climb toward storageRoot, then return to the chooser.
 */
public class FileBrowserFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener,
        SelectionProvider {
    private View sdcardView;
    private View fileBrowseFrame;
    private View internalStorageView;
    private View externalStorageView;

    private View navigationBar;
    private TextView currentPathView;
    private View dropdownNavigation;
    private View currentPathPane;
    private ImageView pathPaneArrow;
    private ImageView pathPaneUpLevel;

    private ListView filePathList;

    private FileFilterProvider fileFilter;
    private Activity activity;
    private FileIconProvider imageLoader;
    private View rootView;
    private FileBrowserAdapter adapter;

    private String initialPath;
    private String storageRoot;
    private String currentPath = "";
    private ArrayList<FileItem> entries = new ArrayList<FileItem>();
    private HashSet<String> selectedPaths = new HashSet<String>();
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        rootView = inflater.inflate(R.layout.fragment_selector_file, container, false);

        sdcardView = rootView.findViewById(R.id.sdcard_view);
        fileBrowseFrame = rootView.findViewById(R.id.file_browse_frame);

        internalStorageView = rootView.findViewById(R.id.internal_storage_view);
        externalStorageView = rootView.findViewById(R.id.external_storage_view);

        navigationBar = rootView.findViewById(R.id.navigation_bar);
        currentPathView = (TextView) rootView.findViewById(R.id.current_path_view);
        dropdownNavigation = rootView.findViewById(R.id.dropdown_navigation);
        pathPaneArrow = (ImageView) rootView.findViewById(R.id.path_pane_arrow);
        pathPaneUpLevel = (ImageView) rootView.findViewById(R.id.path_pane_up_level);
        currentPathPane = rootView.findViewById(R.id.current_path_pane);
        filePathList = (ListView) rootView.findViewById(R.id.file_path_list);

        // The header takes list position 0, so adapter index = position - 1 (see onItemClick).
        View headerView = inflater.inflate(R.layout.list_header_view, filePathList, false);
        filePathList.addHeaderView(headerView);

        filePathList.setOnItemClickListener(this);
        filePathList.setOnScrollListener(new AbsListView.OnScrollListener() {
            private boolean hasScroll;
            private int lastFirstVisibleItem;
            private int lastTop;

            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Direction is worked out from the first visible row. For the same row, compare its
            // top and ignore 1px jitter; for example, top going from -10 to -40 means up. A higher
            // first index also means up. hasScroll makes the first callback only record a
            // baseline.
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                View firstChild = view.getChildAt(0);
                int top = 0;
                if (firstChild != null) top = firstChild.getTop();
                boolean scrollStateChange = false;
                boolean up = false;
                if (lastFirstVisibleItem == firstVisibleItem) {
                    if (Math.abs(lastTop - top) > 1) {
                        scrollStateChange = true;
                        up = top < lastTop;
                    }
                } else if (firstVisibleItem > lastFirstVisibleItem) {
                    scrollStateChange = true;
                    up = true;
                } else if (firstVisibleItem < lastFirstVisibleItem) {
                    scrollStateChange = true;
                    up = false;
                }

                // hide the navigation bar while scrolling down, show it while scrolling up
                if (scrollStateChange && hasScroll) navigationBar.setVisibility(up ? View.GONE : View.VISIBLE);
                lastFirstVisibleItem = firstVisibleItem;
                lastTop = top;
                hasScroll = true;
            }
        });

        bindClickListeners();
        fileFilter = new FileFilterProvider(activity);
        imageLoader = new FileIconProvider(activity);
        adapter = new FileBrowserAdapter(activity, R.layout.file_browser_item, entries, imageLoader, selectedPaths);
        filePathList.setAdapter(adapter);

        return rootView;
    }

    /**
     * currentPath and the path text change before any check. The method returns false for a null,
     * missing or non-directory path, and then leaves entries as they were.
     */
    private boolean listDirectory(String path) {
        currentPath = path;
        currentPathView.setText(path);
        if (path == null) return false;

        File directory = new File(path);
        if (directory.exists() && directory.isDirectory()) {
            if (!directory.canRead()) ShellUtils.chmod("777", path);
            entries.clear();
            File[] files = directory.listFiles(fileFilter.getFilter());
            // listFiles returns null on an I/O error; that is treated as an empty folder.
            if (files == null) files = new File[] {};
            for (File file : files) {
                String filePath = file.getAbsolutePath();
                if (!FileAssistantUtil.isNotSecureDir(filePath)) continue;
                if (!FileAssistantUtil.canAccessPath(filePath)) continue;
                FileItem entry = FileAssistantUtil.buildFileEntry(file, fileFilter.getFilter(), AppSettings.getInstance()
                        .isShowHiddenFiles());
                if (entry != null) entries.add(entry);
            }
            // Sort before notifying so the list never shows unsorted entries.
            sortEntries(new FileSorter());
            if (!directory.canRead()) {
                Log.i(directory.getName(), "canRead: " + directory.canRead());
                boolean result = ShellUtils.chmod("777", path);
                if (result) updateEmptyState(entries.size() == 0, true);
                else updateEmptyState(entries.size() == 0, false);
                Log.i(directory.getName(), "canRead: " + directory.canRead());
            } else updateEmptyState(entries.size() == 0, directory.canRead());

            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    private void sortEntries(FileSorter sorter) {
        // The saved "SortMethod" preference chooses the comparator; with no saved value the
        // default order is used.
        String sortMethod = PrefUtils.getString(activity, "SortMethod", null);
        if (sortMethod == null) Collections.sort(entries, sorter.getDefaultComparator());
        else Collections.sort(entries, sorter.getComparator(sortMethod));
    }

    /**
     * Nothing changes unless the empty, image and text views all exist. When the no-root tip
     * exists, its branch runs last and overrides the image and text visibility set just above.
     */
    private void updateEmptyState(boolean isEmpty, boolean rootAccessible) {
        View emptyView = rootView.findViewById(R.id.empty_view);
        View noRootView = rootView.findViewById(R.id.tips_no_root);
        View emptyImageView = rootView.findViewById(R.id.iv_empty);
        View emptyTextView = rootView.findViewById(R.id.tv_empty);
        if (null != emptyView && null != emptyImageView && null != emptyTextView) {
            emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            emptyImageView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
            emptyTextView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);

            if (noRootView != null) {
                // 根据Root状态更新空页面样式
                noRootView.setVisibility(rootAccessible ? View.GONE : View.VISIBLE);
                emptyImageView.setVisibility(rootAccessible ? View.VISIBLE : View.GONE);
                emptyTextView.setVisibility(rootAccessible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void bindClickListeners() {
        // Volumes are read once, when the listeners are bound, not on each click.
        final List<StorageVolume> volumes = StorageVolume.getVolumes(activity);

        internalStorageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no volumes or no localStorage, currentPath is left as is. Initially it is
                // "", and new File("") does not exist, so listDirectory returns false and the list
                // stays empty.
                if (volumes.size() > 0 && KKFileManagerApplication.localStorage != null) {
                    currentPath = KKFileManagerApplication.localStorage.path;
                    storageRoot = KKFileManagerApplication.localStorage.path;
                }
                setStorageListVisible(false);
                listDirectory(currentPath);
            }
        });

        // The external storage entry appears and responds to clicks only when an SD card storage
        // is known.
        if (KKFileManagerApplication.sdCardStorage != null) {
            externalStorageView.setVisibility(View.VISIBLE);
            externalStorageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    currentPath = KKFileManagerApplication.sdCardStorage.path;
                    storageRoot = KKFileManagerApplication.sdCardStorage.path;
                    setStorageListVisible(false);
                    listDirectory(currentPath);
                }
            });
        }

        // Rebuilds the dropdown with one row per "/" in currentPath, each labelled with the text
        // before that slash and indented 20 more than the last. For example, "/storage/emulated/0"
        // gives "/", "storage" and "emulated". The last segment has no trailing slash, so it gets
        // no row.
        currentPathPane.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout dropdownNavigationList = (LinearLayout) dropdownNavigation
                        .findViewById(R.id.dropdown_navigation_list);
                dropdownNavigationList.removeAllViews();

                String currentPathValue = currentPath;
                boolean isFirst = true;
                int index = 0;
                int count = 0;
                int paddingWidth = 0;

                // one indented entry per path segment
                while (count != -1 && !currentPathValue.equals("/")) {
                    count = currentPathValue.indexOf("/", index);
                    if (count == -1) break;

                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.dropdown_item, null);
                    view.findViewById(R.id.list_item).setPadding(paddingWidth, 0, 0, 0);
                    paddingWidth += 20;

                    ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
                    icon.setImageResource(isFirst ? R.drawable.dropdown_icon_root : R.drawable.dropdown_icon_folder);
                    isFirst = false;

                    TextView mTextView = (TextView) view.findViewById(R.id.path_name);
                    String path = currentPathValue.substring(index, count);
                    if (path.isEmpty()) path = "/";
                    mTextView.setText(path);

                    index = count + 1;
                    dropdownNavigationList.addView(view);
                }
            }
        });

        pathPaneUpLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Climbs one parent at a time until reaching storageRoot or initialPath. getParent
                // of "/" is null; listDirectory(null) then returns false, and the next press shows
                // the chooser.
                if (currentPath != null && !currentPath.equals(storageRoot) && !currentPath.equals(initialPath)) {
                    Log.i("filechooserfragment", currentPath + "  " + storageRoot + "  " + initialPath);
                    currentPath = new File(currentPath).getParent();
                    listDirectory(currentPath);
                } else if (sdcardView != null && !sdcardView.isShown()) {
                    setStorageListVisible(true);
                }
            }
        });
    }

    /**
     * Exactly one of the chooser and the file list is visible at a time.
     */
    private void setStorageListVisible(boolean visible) {
        sdcardView.setVisibility(visible ? View.VISIBLE : View.GONE);
        fileBrowseFrame.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    @Override
    public void clearSelection() {
        selectedPaths.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public Collection<TransferItem> getSelectedFiles() {
        List<TransferItem> result = new LinkedList<TransferItem>();
        for (String path : selectedPaths) {
            TransferItem item = new TransferItem();
            item.setName(TransferUtils.getFileName(path));
            item.setRange(ByteRange.forFile(path));
            item.setProgress(0f);
            item.setState(TransferState.SendingBegin);
            item.setType(TransferType.fromFileType(FileIconHelper.getFileType(path)));
            item.setPath(path);
            result.add(item);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        if (position == 0) return;

        FileItem entry = adapter.getItem(position - 1);
        // Tapping a directory opens it without selecting it, so selectedPaths only ever receives
        // file paths.
        if (entry.isDirectory) listDirectory(entry.path);
        else {
            FileBrowserAdapter.FileBrowserViewHolder holder = (FileBrowserAdapter.FileBrowserViewHolder) view.getTag();
            if (holder.checkBox.getVisibility() == View.VISIBLE) {
                holder.checkBox.setVisibility(View.GONE);
                SelectorChangedReceiver.sendSelectionChanged(false);
                selectedPaths.remove(holder.path);
            } else {
                holder.checkBox.setVisibility(View.VISIBLE);
                SelectorChangedReceiver.sendSelectionChanged(true);
                selectedPaths.add(holder.path);
            }
            if (isFirst) {
                MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "file");
                isFirst = false;
            }
        }
    }

    /**
     * Same stopping rule as the up-level button. Returns true when back was consumed here; false
     * means the chooser is already showing and the caller should handle back.
     */
    public boolean handleBack() {
        if (currentPath != null && !currentPath.equals(storageRoot) && !currentPath.equals(initialPath)) {
            currentPath = new File(currentPath).getParent();
            listDirectory(currentPath);
            return true;
        } else if (sdcardView != null && !sdcardView.isShown()) {
            setStorageListVisible(true);
            return true;
        }

        return false;
    }
}
