/*
 * Runs multi-select on the app list through an action mode owned by AppApkActivity.
 * CheckClickListener, set on each row's tick area, flips the item, starts the action mode on the
 * first tick or invalidates it later, toggles the item in the selection controller, and updates
 * the tick image, the uninstall state and the select-all icon. ActionCallback fills the action
 * menu, switches between select all and clear, and on exit clears the selection and the activity's
 * stored mode. Both cast their context to AppApkActivity, so they only work inside it.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.Category.apk.AppApkActivity;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

public class SelectionActions {
	private static class ActionCallback implements ActionMode.Callback {
		private Context context;
		private Menu menu;
		private ApkSelectionController selection;

		public ActionCallback(Context context,
							  ApkSelectionController selection) {
			this.context = context;
			this.selection = selection;
		}

		@Override
		public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
			MenuInflater inflater = ((Activity) (context)).getMenuInflater();
			// Kept so updateSelectAllIcon can reach the menu later; onCreateActionMode runs before
			// onPrepareActionMode, so it is set by the time that uses it.
			this.menu = menu;
			inflater.inflate(R.menu.app_menu, this.menu);
			String item1 = context.getResources().getString(R.string.operation_selectall);

			SpannableString styledItem1 = new SpannableString(item1);
			styledItem1.setSpan(new AbsoluteSizeSpan(14, true), 0, item1.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledItem1.setSpan(new ForegroundColorSpan(0xFF4D4D4D), 0,
					item1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			styledItem1.setSpan(new StyleSpan(Typeface.NORMAL), 0, item1.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			menu.findItem(R.id.action_select_all).setTitle(styledItem1);
			return true;
		}


		private void updateSelectAllIcon() {
			// Shows the cancel icon when everything is selected and the select-all icon otherwise.
			boolean allSelected = selection.isAllSelected();
			menu.findItem(R.id.action_select_all).setIcon(
					allSelected ? R.drawable.operation_cancel
							: R.drawable.operation_button_selectall);
		}

		@Override
		public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
			updateSelectAllIcon();
			return true;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			if (item.getItemId() == R.id.action_select_all) {
				// The one button toggles: with everything selected it clears, otherwise it selects
				// all.
				if (selection.isAllSelected()) {
					selection.clearSelection();
				} else {
					selection.selectAll();
				}

				updateSelectAllIcon();
				// Refreshes the action mode with the selected and total counts.
				FileAssistantUtil.setupActionMode(mode, context, selection
						.getSelectedItems().size(), selection.getAllItems().size());
			}
			return true;
		}

		@Override
		public void onDestroyActionMode(ActionMode actionMode) {
			// Clearing the stored mode makes the next tick start a fresh action mode.
			selection.clearSelection();
			((AppApkActivity)context).setActionMode(null);
		}
	}
	public static class CheckClickListener implements View.OnClickListener {
		private Context context;
		private ApkSelectionController selection;

		public CheckClickListener(Context context,
								  ApkSelectionController selection) {
			this.context = context;
			this.selection = selection;
		}

		@Override
		public void onClick(View view) {
			ImageView iv = (ImageView) view.findViewById(R.id.item_check);
			assert (iv != null);
			assert (iv.getTag() != null);

			// The item was stored on the tick image by AppListAdapter.getView.
			AppCacheInfo info = (AppCacheInfo) iv.getTag();

			// Only the item's flag is flipped here; the controller is changed by toggleItem below,
			// and the next bind overwrites the flag from it.
			info.setSelected(!info.isSelected());

			ActionMode mode = ((AppApkActivity)context).getActionMode();

			if (mode == null) {
				// Only the first tick starts a mode; later ticks invalidate it, which calls
				// onPrepareActionMode and refreshes the select-all icon.
				mode = ((AppApkActivity)context).startActionMode(new ActionCallback(context, selection));
				((AppApkActivity)context).setActionMode(mode);
			} else {
				mode.invalidate();
			}
			selection.toggleItem(info);
			int count = selection.getSelectedItems().size();
			boolean selected = info.isSelected();
			iv.setImageResource(selected ? R.drawable.btn_check_on_holo_light
					: R.drawable.btn_check_off_holo_light);

			selection.refresh();
			// Uninstall becomes pressed while at least one app is selected and unpressed when none
			// is.
			if (selection.getSelectedItems().size() > 0) {
				selection.setUninstallPressed(true);
			} else {
				selection.setUninstallPressed(false);
			}

			// startActionMode can return null, so the menu is only touched when a mode exists.
			if (mode != null) {
				boolean allSelected = selection.isAllSelected();
				mode.getMenu().findItem(R.id.action_select_all).setIcon(
						allSelected ? R.drawable.operation_cancel
								: R.drawable.operation_button_selectall);
			}
			FileAssistantUtil.setupActionMode(mode, context, selection
					.getSelectedItems().size(), selection.getAllItems().size());

		}
	}
}
