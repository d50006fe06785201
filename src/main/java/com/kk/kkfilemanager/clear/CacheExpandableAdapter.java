/*
 * Adapts junk-scan results to an expandable list with one header row per category and child rows
 * for its entries. Group positions are fixed by kind: 0 holds app caches, 1 temp files, 2 APKs, 3
 * big files, and every position after 3 holds another app's cache. Each header and child checkbox
 * keeps two pieces of state in step: the per-group flags in checked and the static running total
 * JunkCleanFragment.selectedSize. Big-file selection goes through BigFilesDialogs rather than
 * being applied directly. scheduleAutoSelect, called after construction, makes the next bind of
 * headers 0 to 2 click their own checkboxes.
 */
package com.kk.kkfilemanager.clear;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CacheExpandableAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Each entry is one group's data; the JunkGroup for the header is always looked up under the
     * key "group".
     */
    private List<Map<String,JunkCleanFragment.JunkGroup>> groups=new ArrayList<Map<String,JunkCleanFragment.JunkGroup>>();
    /**
     * One list per group, in group order. Each child is a map holding its CleanItem under a key
     * set by the group: "cache" at 0, "temp" at 1, "apk" at 2, "big" at 3 and "otherCache" after
     * 3.
     */
    private List<List<Map<String,CleanItem>>> children =new ArrayList<>();
    private LayoutInflater inflater;
    private FileSizeHelper sizeFormatter;
    /**
     * Indexed by group position, so only positions 0 to 3 take an icon from here; later groups use
     * their own JunkGroup icon.
     */
    private int[] groupIcons=new int[]{R.drawable.icon_system_file,R.drawable.icon_temporary_file,R.drawable.icon_apk_file,R.drawable.icon_large_file};
    /**
     * Set true by the delayed runnable in scheduleAutoSelect and set false again in getGroupView
     * once row 2 has been bound.
     */
    private boolean autoSelectPending = false;

    public CacheExpandableAdapter(Context context,List<Map<String,JunkCleanFragment.JunkGroup>> groups,List<List<Map<String,CleanItem>>> children) {
        this.context=context;
        this.groups=groups;
        this.children=children;
        inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflaterAlt=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The flag array is sized from the number of child lists at construction and is indexed by
        // group position, so children must have at least as many lists as there are groups.
        checked=new boolean[this.children.size()];
        sizeFormatter= FileSizeHelper.getInstance();
    }

    /**
     * Only the reference is swapped: checked keeps its original length and no change notification
     * is sent, so the caller must call notifyDataSetChanged itself.
     */
    public void setChildren(List<List<Map<String, CleanItem>>> children) {
        this.children=children;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int i) {
        return children.get(i).size();
    }

    @Override
    public Object getGroup(int i) {
        return groups.get(i);
    }

    @Override
    public int getGroupType(int groupPosition) {
        return super.getGroupType(groupPosition);
    }

    @Override
    public Object getChild(int i, int i1) {
        return children.get(i).get(i1);
    }

    @Override
    public long getGroupId(int i) {
        return i;
    }

    @Override
    public long getChildId(int i, int i1) {
        // Every child shares id 0; that is only acceptable because hasStableIds returns false.
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }
    private LayoutInflater inflaterAlt;
    /**
     * One holder type serves both header and child rows; each layout fills only the views it has,
     * and groupIconView and otherAppView exist only on headers.
     */
    class ViewHolder {
        ImageView iconView;
        ImageView groupIconView;
        TextView nameView;
        TextView sizeView;
        CheckBox checkView;
        TextView otherAppView;
    }

    /**
     * Binds a header: icon, name, size text, the hint row for position 4, the checkbox state from
     * checked, and a click listener that selects or deselects the whole group and adjusts
     * selectedSize.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Header rows reuse the recycled view, and its tag holds the ViewHolder, so every visual
        // property set below must be set or reset on every bind.
        if (convertView==null) {
            convertView=inflaterAlt.inflate(R.layout.group_item_layout, null);
            viewHolder=new ViewHolder();
            viewHolder.iconView=(ImageView)convertView.findViewById(R.id.group_iv);
            viewHolder.groupIconView=(ImageView)convertView.findViewById(R.id.iv_group_icon);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.tv_group);
            viewHolder.checkView=(CheckBox)convertView.findViewById(R.id.item_check);
            viewHolder.sizeView=(TextView)convertView.findViewById(R.id.tv_group_size);
            viewHolder.otherAppView=(TextView)convertView.findViewById(R.id.other_app);
            convertView.setTag(viewHolder);
        }
        else
            viewHolder= (ViewHolder)convertView.getTag();

        Map<String,JunkCleanFragment.JunkGroup> dataMap=groups.get(groupPosition);
        if (dataMap!=null) {
            if (groupPosition<=3) {
                viewHolder.groupIconView.setBackgroundResource(groupIcons[groupPosition]);
            }
            else
                viewHolder.groupIconView.setBackgroundDrawable(dataMap.get("group").icon);

            viewHolder.nameView.setText(dataMap.get("group").name);
            // A zero-sized group shows the "none" string rather than the "0B" that formatSize
            // would produce.
            if (dataMap.get("group").size==0) {
                viewHolder.sizeView.setText(R.string.none);
            }
            else
                viewHolder.sizeView.setText(sizeFormatter.formatSize(dataMap.get("group").size));

            // Because header views are recycled, the hint must be hidden explicitly on every other
            // position, or a view last used for row 4 would keep showing it.
            if (groupPosition==4) {  //其他应用的提示信息
                if (viewHolder.otherAppView.getVisibility() == View.GONE) {
                    viewHolder.otherAppView.setVisibility(View.VISIBLE);
                }
            } else
{
              if (viewHolder.otherAppView.getVisibility()==View.VISIBLE)   viewHolder.otherAppView.setVisibility(View.GONE);
            }

            // The state is applied before the new listener is attached. setChecked does not
            // trigger an OnClickListener, so this line cannot change selectedSize.
            viewHolder.checkView.setChecked(checked[groupPosition]);

            // A fresh listener is attached on each bind, replacing the one from the view's
            // previous position, so groupPosition is always the row currently shown.
            viewHolder.checkView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    CheckBox check=(CheckBox)v;
                    // The flag array, not the view, is the source of truth: the click has already
                    // toggled the box, and the box is then forced to match the flipped flag.
                    checked[groupPosition]=!checked[groupPosition];
                    check.setChecked(checked[groupPosition]);
                    if (checked[groupPosition])
                    {
                        if (groupPosition==0) {
                            // Group 0 has no per-child flags. Checking it adds the whole group
                            // size once, and unchecking it subtracts that same amount.
                            JunkCleanFragment.selectedSize+=groups.get(0).get("group").size;
                        }
                        else if (groupPosition==1) {
                            // Only children not yet selected are added, so a size is never counted
                            // twice. For example, with temp children of 10 and 20 bytes where the
                            // 10 is already selected, selectedSize rises by 20.
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (!children.get(groupPosition).get(i).get("temp").isSelected()) {
                                    JunkCleanFragment.selectedSize+=children.get(groupPosition).get(i).get("temp").getSize();
                                    children.get(groupPosition).get(i).get("temp").setSelected(true);
                                }
                            }
                        }
                        else if (groupPosition==2) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (!children.get(groupPosition).get(i).get("apk").isSelected()) {
                                    children.get(groupPosition).get(i).get("apk").setSelected(true);
                                    JunkCleanFragment.selectedSize+=children.get(groupPosition).get(i).get("apk").getApkMessage().getSize();
                                }
                            }
                        }
                        else if (groupPosition==3) {
                            // Checking big files undoes the flip at once, so the flag and box stay
                            // unchecked here. The checkbox and the flag array are then handed to
                            // showSelectGroupDialog.
                            checked[groupPosition]=!checked[groupPosition];
                            check.setChecked(checked[groupPosition]);
                            BigFilesDialogs.showSelectGroupDialog(context,context.getResources().getString(R.string.big_files_text_all),CacheExpandableAdapter.this,groupPosition,children,check,checked);
                        }
                        else if (groupPosition>3) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (!children.get(groupPosition).get(i).get("otherCache").isSelected()) {
                                    children.get(groupPosition).get(i).get("otherCache").setSelected(true);
                                    JunkCleanFragment.selectedSize+=children.get(groupPosition).get(i).get("otherCache").getTask().getSize();
                                }
                            }
                        }
                    }
                    else
                    {
                        // Deselecting mirrors selecting: each branch subtracts only the children
                        // that are currently selected, so the total returns to what it was before
                        // the group was checked.
                        if (groupPosition==0) {
                            JunkCleanFragment.selectedSize-=groups.get(0).get("group").size;
                        }
                        else if (groupPosition==1) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (children.get(groupPosition).get(i).get("temp").isSelected()) {
                                    JunkCleanFragment.selectedSize-=children.get(groupPosition).get(i).get("temp").getSize();
                                    children.get(groupPosition).get(i).get("temp").setSelected(false);
                                }
                            }
                        }
                        else if (groupPosition==2) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (children.get(groupPosition).get(i).get("apk").isSelected()) {
                                    children.get(groupPosition).get(i).get("apk").setSelected(false);
                                    JunkCleanFragment.selectedSize -= children.get(groupPosition).get(i).get("apk").getApkMessage().getSize();
                                }
                            }
                        }
                        else if (groupPosition==3) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (children.get(groupPosition).get(i).get("big").isSelected()) {
                                    children.get(groupPosition).get(i).get("big").setSelected(false);
                                    JunkCleanFragment.selectedSize-=children.get(groupPosition).get(i).get("big").getSize();
                                }
                            }
                        }
                        else if (groupPosition>3) {
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (children.get(groupPosition).get(i).get("otherCache").isSelected()) {
                                    children.get(groupPosition).get(i).get("otherCache").setSelected(false);
                                    JunkCleanFragment.selectedSize-=children.get(groupPosition).get(i).get("otherCache").getTask().getSize();
                                }
                            }
                        }
                    }
                    // Rebinding refreshes the child checkboxes from the flags just changed.
                    notifyDataSetChanged();
                }
            });

            // Auto-select runs through rows 0 to 2 and clears only after row 2 is bound. It
            // clicks after this row's own listener is set.
            if (groupPosition < 3 && autoSelectPending) {
                // performClick toggles the box and then runs the listener above, so a group that
                // is already checked becomes unchecked rather than staying selected.
                viewHolder.checkView.performClick();
                if (groupPosition == 2)
                    autoSelectPending = false;
            }
        }
        // The expand indicator is set outside the null check, so it is updated even when the group
        // map is null.
        if (isExpanded)
            viewHolder.iconView.setImageResource(R.drawable.icon_shrink);
        else
            viewHolder.iconView.setImageResource(R.drawable.icon_expand);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int i, int i1) {
        return false;
    }
    /**
     * One flag per group position, true when the header checkbox shows checked. It is public and
     * is passed to BigFilesDialogs together with the adapter.
     */
    public boolean[] checked;

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (groupPosition==0) {
            try {
              // App-cache children have no checkbox; group 0 is selected only as a whole from its
              // header.
              convertView=inflater.inflate(R.layout.systemcache_listitem, null);
                viewHolder=new ViewHolder();
                viewHolder.iconView=(ImageView)convertView.findViewById(R.id.app_icon);
                viewHolder.nameView=(TextView)convertView.findViewById(R.id.app_name);
                viewHolder.sizeView=(TextView)convertView.findViewById(R.id.app_size);
                convertView.setTag(viewHolder);
                viewHolder=(ViewHolder)convertView.getTag();
                // If the cache info is null, the row keeps the layout's default text and icon, but
                // the click listener below still runs.
                AppCacheInfo cacheInfo=children.get(groupPosition).get(childPosition).get("cache").getCacheInfo();
                if (cacheInfo!=null) {
                    viewHolder.iconView.setImageDrawable(cacheInfo.getIcon());
                    viewHolder.nameView.setText(cacheInfo.getAppName());
                    viewHolder.sizeView.setText(cacheInfo.getFormattedCacheSize());
                }

                // Tapping an app-cache row opens that app's system details screen instead of
                // changing any selection.
                convertView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        String packageName=children.get(groupPosition).get(childPosition).get("cache").getCacheInfo().getPackageName();
                        // Builds the intent by API level: level 9 and up use the public details
                        // action with a package: URI. Older levels address the settings component
                        // directly.
                        if (Build.VERSION.SDK_INT>=9) {
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.setData(Uri.parse("package:"+packageName));
                        }
                        else {
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setClassName("com.android.settings","com.android.settings.InstalledAppDetails");
                            // Level 8 passes the package under "pkg"; anything older uses the
                            // longer extra key.
                            if (Build.VERSION.SDK_INT==8)
                                intent.putExtra("pkg", packageName);
                            else
                                intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
                        }
                        context.startActivity(intent);
                    }});
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        else if (groupPosition==1) {
            try {
             convertView=inflater.inflate(R.layout.temp_list_item, null);
            viewHolder=new ViewHolder();
            viewHolder.iconView=(ImageView)convertView.findViewById(R.id.app_icon);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.app_name);
            viewHolder.sizeView=(TextView)convertView.findViewById(R.id.app_size);
            viewHolder.checkView=(CheckBox)convertView.findViewById(R.id.item_check);
            convertView.setTag(viewHolder);
            viewHolder=(ViewHolder)convertView.getTag();
            // Fetched once and captured by both listeners below, so toggling changes the same
            // CleanItem that the list holds.
            final CleanItem item=children.get(groupPosition).get(childPosition).get("temp");
            if (children.get(groupPosition).get(childPosition).get("temp")!=null) {
                viewHolder.iconView.setImageResource(R.drawable.icon_temp);
                viewHolder.nameView.setText(item.getTitle());
                viewHolder.sizeView.setText(String.format(context.getResources().getString(R.string.temp_number_file), item.getCount(), item.getFormattedSize()));
                viewHolder.checkView.setChecked(item.isSelected());
                // The state is set before the listener is attached, and the view is always new, so
                // this setChecked never adds to or subtracts from selectedSize.
                viewHolder.checkView.setOnCheckedChangeListener(new OnCheckedChangeListener(){
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        item.setSelected(isChecked);
                        if (isChecked)
                            JunkCleanFragment.selectedSize+=item.getSize();
                        else
                            JunkCleanFragment.selectedSize-=item.getSize();

                        // The header becomes checked only when every temp child is selected. With
                        // no children the loop does not run and the result stays true.
                        boolean result=true;
                        for (int i = 0; i < children.get(groupPosition).size(); i++) {
                            if (children.get(groupPosition).get(i).get("temp").isSelected()==false) {
                                result=false;
                                break;
                            }
                        }
                        checked[groupPosition]=result;
                        notifyDataSetChanged();
                    }});
            }
            // A tap on the row toggles the item directly without touching the checkbox;
            // notifyDataSetChanged rebinds the row so the box shows the new state.
            convertView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    if (item.isSelected())
                        JunkCleanFragment.selectedSize+=item.getSize();
                    else
                        JunkCleanFragment.selectedSize-=item.getSize();

                    boolean result=true;
                    for (int i = 0; i < children.get(groupPosition).size(); i++) {
                        if (children.get(groupPosition).get(i).get("temp").isSelected()==false) {
                            result=false;
                            break;
                        }
                    }
                    checked[groupPosition]=result;
                    notifyDataSetChanged();
                }});
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        else if (groupPosition==2||groupPosition==3) {
            try {
             convertView=inflater.inflate(R.layout.temp_list_item, null);
            viewHolder=new ViewHolder();
            viewHolder.iconView=(ImageView)convertView.findViewById(R.id.app_icon);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.app_name);
            viewHolder.sizeView=(TextView)convertView.findViewById(R.id.app_size);
            viewHolder.checkView=(CheckBox)convertView.findViewById(R.id.item_check);
            convertView.setTag(viewHolder);
            viewHolder=(ViewHolder)convertView.getTag();
            // Groups 2 and 3 share the temp row layout but read different keys: "apk" items are
            // sized by their ApkMessage, while "big" items use their own size.
            if (groupPosition==2) {
                final CleanItem item=children.get(groupPosition).get(childPosition).get("apk");
                ApkMessage apkMessage=item.getApkMessage();
                if (apkMessage!=null) {
                    viewHolder.iconView.setImageDrawable(apkMessage.getIcon());
                    viewHolder.nameView.setText(apkMessage.getAppName());

                    // Both format strings take the formatted APK size; only the wording differs by
                    // install state.
                    if (apkMessage.isInstalled())
                        viewHolder.sizeView.setText(String.format(context.getResources().getString(R.string.installed), apkMessage.getFormattedSize()));
                    else
                        viewHolder.sizeView.setText(String.format(context.getResources().getString(R.string.uninstalled), apkMessage.getFormattedSize()));

                    // As with the temp rows, the state is applied before the listener, so binding
                    // leaves selectedSize unchanged.
                    viewHolder.checkView.setChecked(item.isSelected());
                    viewHolder.checkView.setOnCheckedChangeListener(new OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            item.setSelected(isChecked);
                            if (isChecked)
                                JunkCleanFragment.selectedSize+=item.getApkMessage().getSize();
                            else
                                JunkCleanFragment.selectedSize-=item.getApkMessage().getSize();

                            boolean result=true;
                            for (int i = 0; i < children.get(groupPosition).size(); i++) {
                                if (children.get(groupPosition).get(i).get("apk").isSelected()==false) {
                                    result=false;
                                    break;
                                }
                            }
                            checked[groupPosition]=result;
                            notifyDataSetChanged();
                        }});
                }
                convertView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        item.setSelected(!item.isSelected());
                        if (item.isSelected())
                            JunkCleanFragment.selectedSize+=item.getApkMessage().getSize();
                        else
                            JunkCleanFragment.selectedSize-=item.getApkMessage().getSize();

                        boolean result=true;
                        for (int i = 0; i < children.get(groupPosition).size(); i++) {
                            if (children.get(groupPosition).get(i).get("apk").isSelected()==false) {
                                result=false;
                                break;
                            }
                        }
                        checked[groupPosition]=result;
                        notifyDataSetChanged();
                    }});
            } else if (groupPosition==3){
                // Big-file rows follow a different rule from the other groups: selecting goes
                // through a dialog, while deselecting takes effect immediately.
                final CleanItem item=children.get(groupPosition).get(childPosition).get("big");
                if (item!=null) {
                    viewHolder.iconView.setImageResource(R.drawable.icon_temp);
                    viewHolder.nameView.setText(item.getTitle());
                    viewHolder.sizeView.setText(item.getFormattedSize());
                    viewHolder.checkView.setChecked(item.isSelected());
                    viewHolder.checkView.setOnCheckedChangeListener(new OnCheckedChangeListener(){
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // Checking a big file neither marks the item selected nor adds its
                            // size here; it only opens showSelectAllDialog with the item, the
                            // adapter and the children. Unchecking deselects the item and
                            // subtracts its size at once.
                            if (isChecked)
                                BigFilesDialogs.showSelectAllDialog(context,context.getResources().getString(R.string.big_files_text),item,CacheExpandableAdapter.this,groupPosition,children);
                            else
                            {
                                item.setSelected(isChecked);
                                JunkCleanFragment.selectedSize-=item.getSize();
                            }
                            // The header flag is recomputed right after the dialog opens, before
                            // any choice is made in it, so it reflects the item flags as they
                            // stand at that moment.
                            updateGroupChecked(groupPosition,children);
                            notifyDataSetChanged();
                        }});
                convertView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // The row tap applies the same asymmetry: a selected item is subtracted
                        // and deselected, while an unselected one goes to the dialog.
                        if (item.isSelected())
                        {
                            JunkCleanFragment.selectedSize-=item.getSize();
                            item.setSelected(!item.isSelected());
                        } else {
                            BigFilesDialogs.showSelectAllDialog(context,context.getResources().getString(R.string.big_files_text),item,CacheExpandableAdapter.this,groupPosition,children);
                        }

                        updateGroupChecked(groupPosition,children);
                        notifyDataSetChanged();
                    }});
                }
            }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        else if (groupPosition>3)
        {
            try {
              convertView=inflater.inflate(R.layout.other_app_cache_listitem, null);
            viewHolder=new ViewHolder();
            viewHolder.iconView=(ImageView)convertView.findViewById(R.id.app_icon);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.app_name);
            viewHolder.sizeView=(TextView)convertView.findViewById(R.id.app_size);
            viewHolder.checkView=(CheckBox)convertView.findViewById(R.id.item_check);
            convertView.setTag(viewHolder);
            viewHolder=(ViewHolder)convertView.getTag();
            // Other-app cache sizes come from the item's JunkCacheEntry rather than from the
            // CleanItem itself.
            final CleanItem item=children.get(groupPosition).get(childPosition).get("otherCache");
            final JunkCacheEntry task=item.getTask();
            if (task!=null) {
                viewHolder.checkView.setChecked(item.isSelected());
                viewHolder.nameView.setText(task.getTitle());

                String size=sizeFormatter.formatSize(task.getSize());
                viewHolder.sizeView.setText(size);
                viewHolder.iconView.setImageResource(R.drawable.icon_app_cache);

                // An OnClickListener is used here, so the box toggles itself and the item flag is
                // flipped separately. The two stay in step because binding copied the flag into
                // the box first.
                viewHolder.checkView.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        item.setSelected(!item.isSelected());
                        if (item.isSelected())
                            JunkCleanFragment.selectedSize+=task.getSize();
                        else
                            JunkCleanFragment.selectedSize-=task.getSize();

                        boolean result=true;
                        for (int i = 0; i < children.get(groupPosition).size(); i++) {
                            if (children.get(groupPosition).get(i).get("otherCache").isSelected()==false) {
                                result=false;
                                break;
                            }
                        }
                        checked[groupPosition]=result;
                        notifyDataSetChanged();
                    }});

            // This listener is attached inside the task null check, so a row whose task is null
            // does not respond to taps.
            convertView.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    item.setSelected(!item.isSelected());
                    if (item.isSelected())
                        JunkCleanFragment.selectedSize+=task.getSize();
                    else
                        JunkCleanFragment.selectedSize-=task.getSize();

                    boolean result=true;
                    for (int i = 0; i < children.get(groupPosition).size(); i++) {
                        if (children.get(groupPosition).get(i).get("otherCache").isSelected()==false) {
                            result=false;
                            break;
                        }
                    }
                    checked[groupPosition]=result;
                    notifyDataSetChanged();
                }});
            }
            } catch (IndexOutOfBoundsException ignored) {
            }
        }
        // For group positions outside every branch, this is the recycled view passed in,
        // unchanged.
        return convertView;
    }
    /**
     * Recomputes one group's header flag from the "big" key only, so it applies to big-file
     * children. It reads the list passed in, not the field, and does not notify.
     */
    public void updateGroupChecked(int groupPos,List<List<Map<String,CleanItem>>> children) {
        boolean result=true;
        for (int i = 0; i < children.get(groupPos).size(); i++) {
            if (children.get(groupPos).get(i).get("big").isSelected()==false) {
                result=false;
                break;
            }
        }
        checked[groupPos]=result;
    }
    /**
     * The Handler binds to the calling thread's looper, so this must be called on a thread that
     * has one, normally the main thread. After 200 ms the flag is set and the list rebinds, which
     * makes headers 0 to 2 auto-click.
     */
    public void scheduleAutoSelect() {
        new Handler().postDelayed(new Runnable(){
            @Override
            public void run() {
                autoSelectPending = true;
                notifyDataSetChanged();
            }}, 200);
    }
}
