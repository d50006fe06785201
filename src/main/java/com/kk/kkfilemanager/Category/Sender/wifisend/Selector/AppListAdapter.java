/*
 * Shows installed packages as rows with an icon, a label, the APK file size and a check mark on
 * those already chosen. Selection is tracked in the caller's set of sourceDir paths, which this
 * adapter only reads. Each time a row is bound, its check mark is refreshed from that set. Rows
 * are recycled through a ViewHolder kept in the view tag.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;

/**
 * app selector界面的adapter
 */
class AppListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<PackageInfo> packages;
    private PackageManager pm;
    /**
     * Keys are the same sourceDir paths stored in ViewHolder.sourcePath, so a holder can be
     * matched against this set.
     */
    private HashSet<String> checkedPackages;//已选择app的sourceDir 的set

    public AppListAdapter(Context context, List<PackageInfo> packages,
            HashSet<String> checkedPackages) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.packages = packages;
        this.pm = this.context.getPackageManager();
        this.checkedPackages = checkedPackages;
    }

    @Override
    public int getCount() {
        // A null package list counts as empty.
        return packages == null ? 0 : packages.size();
    }

    @Override
    public Object getItem(int position) {
        return packages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PackageInfo info = packages.get(position);

        // Only a new row inflates the layout and finds its children; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_choser_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.appIcon);
            holder.name = (TextView) convertView.findViewById(R.id.appName);
            holder.size = (TextView) convertView.findViewById(R.id.appSize);
            holder.checkedIcon = (ImageView) convertView.findViewById(R.id.iv_checked);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        // getCurrent takes the drawable currently shown, in case the loaded icon holds several
        // states.
        holder.icon.setImageDrawable(info.applicationInfo.loadIcon(pm).getCurrent());
        holder.name.setText(info.applicationInfo.loadLabel(pm));
        // The path is kept on the holder so code that reaches a row through its tag knows which
        // APK the row shows.
        holder.sourcePath = info.applicationInfo.sourceDir;
        // Visibility is set in both branches because a recycled row may still show the previous
        // row's mark.
        if(checkedPackages.contains(holder.sourcePath)){//已经选择过
            holder.checkedIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkedIcon.setVisibility(View.GONE);
        }
        // The size is the byte length of the APK at sourceDir; a file that cannot be read gives 0.
        long size = new File(info.applicationInfo.sourceDir).length();
        holder.size.setText(FileAssistantUtil.formatFileSize(size));
        return convertView;
    }

    /**
     * Holds the row's child views plus the APK path of the package it currently shows.
     */
    public class ViewHolder {
        public String sourcePath;
        public ImageView icon;
        public TextView name;
        public TextView size;
        public ImageView checkedIcon;
    }

}
