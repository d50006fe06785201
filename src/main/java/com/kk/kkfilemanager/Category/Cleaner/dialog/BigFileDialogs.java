/*
 * Builds confirmation dialogs for the cleaner's big-file list and applies the user's choice to the
 * shared selection state. Each method fills a CleanDataDialog with a title, a styled lead message
 * and the caller's row text, then wires its OK and cancel buttons. Confirming marks CleanItem
 * entries checked and adds their sizes to the static CleanerActivity.selectedSize, so the running
 * total grows through these listeners. Both buttons dismiss the dialog and call
 * notifyDataSetChanged so the list redraws with the new check states.
 */
package com.kk.kkfilemanager.Category.Cleaner.dialog;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.kk.kkfilemanager.Category.Cleaner.CleanerActivity;
import com.kk.kkfilemanager.Category.Cleaner.CleanerListAdapter;
import com.kk.kkfilemanager.Category.Cleaner.CleanItem;
import com.kk.kkfilemanager.Category.Cleaner.CleanDataDialog;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BigFileDialogs {
    public static int threshold = 100;
    private static List<Object> cachedItems = new ArrayList<Object>();
    private static List<Object> selectedItems = new ArrayList<Object>();

    /**
     * Asks about one big file. The item may be null, in which case either button only closes the
     * dialog and refreshes the list.
     */
    public static void showBigFileDialog(Context context, String row, final CleanItem item, final CleanerListAdapter adapter, final int groupPosition, final List<List<Map<String, CleanItem>>> childData) {
        CleanDataDialog dialog = new CleanDataDialog(context);

        final Button okButton = (Button) dialog.getOkButton();
        Button cancelButton = (Button) dialog.getCancelButton();

        final String returnString = context.getResources().getString(R.string.big_files_be);

        final CleanDataDialog deleteDialog = (CleanDataDialog) dialog;

        deleteDialog.setDialogTitle(context.getResources().getString(R.string.big_files_title));

        SpannableString yourMessage = new SpannableString(context.getResources().getString(R.string.big_files_be));
        // The span runs from 0 to the length of the same resource string, so it covers exactly the
        // lead message and never goes past its text.
        yourMessage.setSpan(new TextAppearanceSpan(context, R.style.large_text0), 0, returnString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        deleteDialog.appendContent(yourMessage);
        deleteDialog.appendContent((CharSequence) row);
        deleteDialog.setOkText(context.getResources().getString(R.string.big_files_select));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    item.setChecked(true);
                    // After checking the item and adding its size, updateGroupChecked lets the
                    // adapter recompute the group's checkbox from childData at groupPosition.
                    CleanerActivity.selectedSize += item.getSize();
                    adapter.updateGroupChecked(groupPosition, childData);
                }
                deleteDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null)
                item.setChecked(false);
                deleteDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }

    /**
     * Asks whether to select a whole group. isGroupChecked is indexed by group position and is
     * shared with the caller, which also owns checkBox.
     */
    public static void showGroupSelectDialog(Context context, String row, final CleanerListAdapter adapter, final int groupPosition, final List<List<Map<String, CleanItem>>> childData, final CheckBox checkBox, final boolean[] isGroupChecked) {
        CleanDataDialog dialog = new CleanDataDialog(context);

        final Button okButton = (Button) dialog.getOkButton();
        Button cancelButton = (Button) dialog.getCancelButton();

        final String returnString = context.getResources().getString(R.string.big_files_be);

        final CleanDataDialog deleteDialog = (CleanDataDialog) dialog;

        deleteDialog.setDialogTitle(context.getResources().getString(R.string.big_files_title));
        SpannableString yourMessage = new SpannableString(context.getResources().getString(R.string.big_files_be));
        yourMessage.setSpan(new ForegroundColorSpan(Color.RED), 0, returnString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        deleteDialog.appendContent(yourMessage);
        deleteDialog.appendContent((CharSequence) row);
        deleteDialog.setOkText(context.getResources().getString(R.string.big_files_select));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the group flag and mirrors it onto the checkbox before the child loop
                // runs.
                isGroupChecked[groupPosition] = !isGroupChecked[groupPosition];
                checkBox.setChecked(isGroupChecked[groupPosition]);

                // select every not yet checked big file of this group
                for (int i=0; i<childData.get(groupPosition).size(); i++) {
                    // Each child map must hold a "big" entry. Only unchecked children add their
                    // size: for sizes 10 and 20 with the first already checked, selectedSize grows
                    // by 20, and pressing OK a second time adds nothing.
                    if (!childData.get(groupPosition).get(i).get("big").isChecked()) {
                        childData.get(groupPosition).get(i).get("big").setChecked(true);
                        CleanerActivity.selectedSize += childData.get(groupPosition).get(i).get("big").getSize();
                    }
                }
                deleteDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });
        // Cancel leaves every child and the group flag as they were.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
                adapter.notifyDataSetChanged();
            }
        });

        dialog.show();
    }


}
