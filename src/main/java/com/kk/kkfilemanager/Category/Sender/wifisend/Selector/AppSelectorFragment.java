/*
 * Shows the user's non-system installed packages in a four-column grid and lets taps toggle which
 * ones are picked for sending. The picked keys are the `sourcePath` strings read from each cell's
 * view holder. They live in `selectedPackages`, the same set handed to the adapter. The grid is
 * built once per fragment instance and handed back again on later `onCreateView` calls.
 * `getSelectedFiles` turns each stored path into an app-type `TransferItem` ready to send, and
 * `clearSelection` empties the set and redraws the grid.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.util.FileNameHelper;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class AppSelectorFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener, SelectionProvider {
    private GridView gridView;
    private Context context;
    private List<PackageInfo> installedApps;
    private AppListAdapter adapter;
    /**
     * Holds the source paths added in `onItemClick`; the adapter receives this same set object,
     * not a copy.
     */
    private HashSet<String> selectedPackages = new HashSet<>();
    private View rootView;
    /**
     * Lets only the first tap on this fragment instance be reported to analytics.
     */
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so a reused grid must be detached from its old
        // container before it is returned; adding it again while attached throws
        // IllegalStateException.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) parent.removeView(rootView);
            return rootView;
        }
        context = getActivity();
        gridView = new GridView(context);
        gridView.setNumColumns(4);
        // The package list is loaded once per instance and kept when the view is rebuilt.
        if (installedApps == null) installedApps = loadInstalledApps();
        adapter = new AppListAdapter(context, installedApps, selectedPackages);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        rootView = gridView;
        return rootView;
    }

    /**
     * Asks the application-wide PackageManager for every installed package and keeps only those
     * whose application flags lack the system bit, in the order the manager returned them.
     */
    public static List<PackageInfo> loadInstalledApps() {
        List<PackageInfo> installedPackages = KKFileManagerApplication.getInstance().getPackageManager()
                .getInstalledPackages(0);
        List<PackageInfo> installedApps = new LinkedList<PackageInfo>();
        for (PackageInfo p : installedPackages) {
            // Masking with `FLAG_SYSTEM` gives either 0 or the flag's positive value, so `<= 0`
            // keeps non-system apps; for example flags 0x1 masked gives 1 and the package is
            // skipped.
            if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) installedApps.add(p);
        }
        return installedApps;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The check icon's visibility is the toggle state: a visible icon means the cell is
        // picked, so a tap hides it, broadcasts false and removes the path, and the reverse for an
        // unpicked cell.
        AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) view.getTag();
        if (holder.checkedIcon.getVisibility() == View.VISIBLE) {
            holder.checkedIcon.setVisibility(View.GONE);
            SelectorChangedReceiver.sendSelectionChanged(false);
            selectedPackages.remove(holder.sourcePath);
        } else {
            holder.checkedIcon.setVisibility(View.VISIBLE);
            SelectorChangedReceiver.sendSelectionChanged(true);
            selectedPackages.add(holder.sourcePath);
        }
        if (isFirst) {
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "app");
            isFirst = false;
        }
    }

    @Override
    public Collection<TransferItem> getSelectedFiles() {
        List<TransferItem> result = new LinkedList<TransferItem>();

        // `HashSet` iteration has no defined order, so items come out in no particular order; each
        // one starts at progress 0 in the `SendingBegin` state with a byte range covering the
        // file.
        for (String path : selectedPackages) {
            TransferItem item = new TransferItem();
            item.setName(FileNameHelper.getName(path));
            item.setRange(ByteRange.forFile(path));
            item.setProgress(0f);
            item.setState(TransferState.SendingBegin);
            item.setType(TransferType.app);
            item.setPath(path);
            result.add(item);
        }

        return result;

    }

    @Override
    public void clearSelection() {
        selectedPackages.clear();
        // The adapter is still null if the view was never created, so only the set is cleared
        // then.
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
