/*
 * Renders each app as a row with name, icon, one size figure, a tick box and a details area, over
 * the fragment's live list. Rows are recycled through a ViewHolder kept as the row's tag. On each
 * bind the item's selected flag is taken from the selection controller, and the item is stored as
 * the tick image's tag, where the tick listener and the details click read it back. Only the last
 * row shows its bottom line.
 */
package com.kk.kkfilemanager.Category.apk.packages;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.clear.AppCacheInfo;
import com.kk.kkfilemanager.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AppListAdapter extends BaseAdapter {

	private ArrayList<AppCacheInfo> items;
	private Context context;
	private ApkSelectionController selection;

	public AppListAdapter(Context context, ArrayList<AppCacheInfo> items,
						  ApkSelectionController selection) {
		this.context = context;
		this.items = items;
		this.selection = selection;	
	}

	private class ViewHolder {
		private TextView nameView;
		private TextView sizeView;
		private ImageView iconView;
		private ImageView checkView;
		private FrameLayout checkArea;
		private View detailView;

		public ViewHolder(View v) {
			nameView = (TextView) v.findViewById(R.id.app_name);
			sizeView = (TextView) v.findViewById(R.id.app_size);
			iconView = (ImageView) v.findViewById(R.id.app_icon);
			checkView = (ImageView) v.findViewById(R.id.item_check);
			checkArea = (FrameLayout) v.findViewById(R.id.checkbox_area);
			detailView = v.findViewById(R.id.ll_show_app_detail);
		}

		private void bind(AppCacheInfo info) {
			nameView.setText(info.getAppName());
			// Which figure is shown follows AppFragment.sortMode as it stands when the row is
			// bound, so a sort change shows after the adapter refreshes.
			sizeView.setText(AppFragment.sortMode == 1 ? info.getAppSizeText() : info.getDataSizeText());
			iconView.setImageDrawable(info.getIcon());
			checkArea
					.setOnClickListener(new SelectionActions.CheckClickListener(context, selection));
			detailView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						// The tag is set in getView right after bind, so even on a recycled row
						// this reads the item the row currently shows.
						AppCacheInfo item = (AppCacheInfo) checkView.getTag();
						
						Intent intent = new Intent();
						intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.parse("package:"
								+ item.getPackageName()));
						
						// Only open the system details screen if something can handle it
						if (context.getPackageManager()
								.resolveActivity(intent, 0) != null) {
							context.startActivity(intent);
						}
						// The event is recorded even when no screen can open the details.
						MobclickAgent.onEvent(context, "click_app_para", "app");
					} catch (Exception e) {
					}	
				}
			});
		}

	}

	@Override
	public int getCount() {
		return items.size();
	}

	public AppCacheInfo getItemAt(int position) {
		return items.get(position);
	}

	@Override
	public Object getItem(int position) {
		return getItemAt(position);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {

			convertView = LayoutInflater.from(context).inflate(
					R.layout.app_item_layout, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		AppCacheInfo info = getItemAt(position);
		holder.bind(info);
		// The controller is the source of truth: the item's own flag is overwritten on every bind.
		info.setSelected(selection.containsItem(info));
		
		// Recycled rows can come from any position, so the line is set visible or gone on every
		// bind.
		if(position == (getCount() - 1)){
			convertView.findViewById(R.id.bottomLine).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.bottomLine).setVisibility(View.GONE);
		}

		ImageView iv = (ImageView) convertView.findViewById(R.id.item_check);
        int count = selection.getSelectedItems().size();
        boolean selected = info.isSelected();
        iv.setImageResource(selected ? R.drawable.btn_check_on_holo_light
                : R.drawable.btn_check_off_holo_light);
        // The tick listener and the details click both read the row's item from this tag.
        iv.setTag(info);
        convertView.setSelected(info.isSelected()); 
		
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}	
}
