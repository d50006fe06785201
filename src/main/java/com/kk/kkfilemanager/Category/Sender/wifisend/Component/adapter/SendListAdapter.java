/*
 * Binds a list of TransferItem objects to list rows, showing a status icon, the size of each
 * item's byte range, a percentage and a progress bar. Rows are recycled through a ViewHolder kept
 * in the row's tag, so each getView call only refreshes the bound values. The adapter keeps the
 * caller's list itself, so later changes to that list appear once the adapter is notified.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.util.FileIconHelper;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;

public class SendListAdapter extends BaseAdapter {
	private ArrayList<TransferItem> items;
	private LayoutInflater inflater;

	public SendListAdapter(LayoutInflater inflater, ArrayList<TransferItem> items) {
		this.inflater = inflater;
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransferItem item = items.get(position);
		// Only a new row inflates the layout and looks up its children; a recycled row reuses the
		// holder from its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.send_receive_list_item, null);
			ViewHolder holder = new ViewHolder();
			convertView.setTag(holder);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_sendImg);
			holder.sizeText = (TextView) convertView.findViewById(R.id.tv_sendSize);
			holder.percentText = (TextView) convertView.findViewById(R.id.tv_sendPercent);
			holder.fileNameText = (TextView) convertView.findViewById(R.id.tv_sendFileName);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_sendProgress);
			// The bar uses a 0..100 scale to match the percent * 100 conversion below.
			holder.progressBar.setMax(100);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The holder records which item the row currently shows, so code holding a row can reach
		// its item.
		holder.item = item;
		// Percent is a fraction from 0 to 1; only exactly 1.0 selects the completed icon, and any
		// lower value selects the pending one.
		if(item.getPercent() == 1.0f){
			holder.icon.setImageDrawable(FileIconHelper.getCompletedIcon(item.getPath(), item.getType()));
		}else{
			holder.icon.setImageDrawable(FileIconHelper.getPendingIcon(item.getPath(), item.getType()));
		}
		// The size shown is the length of the byte range, end minus begin; for example, a range of
		// 1000..5096 shows 4096 bytes, formatted.
		holder.sizeText.setText(FileAssistantUtil.formatFileSize(item.getRange().getEndByte()
				-item.getRange().getBeginByte()));
		// The fraction is truncated, not rounded, so 0.999 shows as 99%.
		holder.percentText.setText((int) (item.getPercent() * 100) + "%");
		holder.fileNameText.setText(item.getFileName());
		holder.progressBar.setProgress((int) (item.getPercent() * 100));
		return convertView;
	}
	
	public class ViewHolder {
		public TransferItem item;
		public ImageView icon;
		public TextView sizeText;
		public TextView percentText;
		public TextView fileNameText;
		public ProgressBar progressBar;
	}
}
