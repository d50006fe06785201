/*
 * Builds confirmation dialogs for large files on top of CleanDataDialog, with title and button
 * text taken from string resources. One dialog confirms a single CleanItem, and the other confirms
 * a whole group of child items keyed "big". Confirming marks items selected, adds their sizes to
 * the static JunkCleanFragment.selectedSize and refreshes the CacheExpandableAdapter. Both buttons
 * dismiss the dialog before notifying the adapter, so the list redraws with the current selection.
 */
package com.kk.kkfilemanager.clear;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.kk.kkfilemanager.R;

import java.util.List;
import java.util.Map;

public class BigFilesDialogs {

    public static void  showSelectAllDialog(final Context context, String text, final CleanItem item, final CacheExpandableAdapter adapter, final int groupPosition, final List<List<Map<String, CleanItem>>> children){
        final CleanDataDialog dialog = new CleanDataDialog(context);
        TextView selectAllButton = (TextView) dialog.getSelectButton();
        TextView selectCancelButton = (TextView) dialog.getCancelButton();
        dialog.setTitle(context.getResources().getString(R.string.big_files_title));
        dialog.setContents(text);
        dialog.setSelectText(context.getResources().getString(R.string.big_files_select));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null item leaves the selection and the shared total untouched, but the dialog
                // still closes and the list still refreshes.
                if (item != null) {
                    item.setSelected(true);
                    JunkCleanFragment.selectedSize += item.getSize();
                    // Hands the group index and child lists to the adapter after the item's flag
                    // has changed.
                    adapter.updateGroupChecked(groupPosition, children);
                }
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        selectCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.setSelected(false);
                }
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }


    public static void  showSelectGroupDialog(final Context context, String text, final CacheExpandableAdapter adapter, final int groupPosition, final List<List<Map<String, CleanItem>>> children,final CheckBox checkBox,final boolean[] group_state){
        final CleanDataDialog dialog = new CleanDataDialog(context);
        TextView selectAllButton = (TextView) dialog.getSelectButton();
        TextView selectCancelButton = (TextView) dialog.getCancelButton();
        dialog.setTitle(context.getResources().getString(R.string.big_files_title));
        dialog.setContents(text);
        dialog.setSelectText(context.getResources().getString(R.string.big_files_select));
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the group's flag and mirrors it on the checkbox, while the loop below only
                // ever selects children.
                group_state[groupPosition] = !group_state[groupPosition];
                checkBox.setChecked(group_state[groupPosition]);
                for(int i = 0; i< children.get(groupPosition).size(); i++){
                    // Only children not yet selected add their size, so no child is counted twice
                    // here; children of 5 MB (already selected) and 12 MB raise selectedSize by 12
                    // MB.
                    if(!children.get(groupPosition).get(i).get("big").isSelected()){
                        children.get(groupPosition).get(i).get("big").setSelected(true);
                        JunkCleanFragment.selectedSize += children.get(groupPosition).get(i).get("big").getSize();
                    }
                }
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        // Cancel changes neither the group flag nor any child.
        selectCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        dialog.show();
    }

}
