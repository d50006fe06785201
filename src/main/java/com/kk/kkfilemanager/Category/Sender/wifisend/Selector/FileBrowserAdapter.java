/*
 * Adapts a list of `FileItem`s into `file_selector_item` rows. Each row shows a folder or file
 * icon, the name, the size, the modified time and a check image. The check is visible only while
 * the entry's path is in the `selectedPaths` set passed in by the caller. Views are recycled
 * through a holder stored in the row's tag. Each bind rewrites the holder's `path`, so code
 * reading the tag sees the entry currently shown.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.util.HashSet;
import java.util.List;

public class FileBrowserAdapter extends ArrayAdapter<FileItem> {
	private Context context;
	private LayoutInflater inflater;
	private FileIconProvider imageLoader;
	private HashSet<String> selectedPaths;

	public FileBrowserAdapter(Context context, int textViewResourceId, List<FileItem> objects,
			FileIconProvider imageLoader, HashSet<String> selectedPaths) {
		super(context, textViewResourceId, objects);
		this.inflater = LayoutInflater.from(context);
		this.imageLoader = imageLoader;
		this.context = context;
		this.selectedPaths = selectedPaths;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FileItem entry = getItem(position);

		// Inflates and caches view lookups only when there is no recycled row; recycled rows reuse
		// the holder from their tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.file_selector_item, parent, false);
			FileBrowserViewHolder holder = new FileBrowserViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.file_name);
			holder.sizeView = (TextView) convertView.findViewById(R.id.file_size);
			holder.countView = (TextView) convertView.findViewById(R.id.file_count);
			holder.modifiedView = (TextView) convertView.findViewById(R.id.modified_time);
			holder.checkBox = (ImageView) convertView.findViewById(R.id.file_checkbox);
			convertView.setTag(holder);
		}

		FileBrowserViewHolder holder = (FileBrowserViewHolder) convertView.getTag();
		// Directories get the fixed folder drawable and a blank size; files get their icon from
		// the provider and a formatted size.
		if (entry.isDirectory) holder.icon.setImageResource(R.drawable.folder);
		else imageLoader.showFileIcon(entry, holder.icon);
		holder.nameView.setText(entry.name);
		holder.sizeView.setText(entry.isDirectory ? "" : FileAssistantUtil.formatFileSize(entry.size));

		holder.modifiedView.setText(FileAssistantUtil.formatDateTime(context, entry.lastModified));

		// Set on every bind because a recycled row may last have shown a different entry.
		holder.path = entry.path;
		holder.checkBox.setVisibility(selectedPaths.contains(holder.path) ? View.VISIBLE : View.GONE);
		// The image is always `check_on`; selection is shown only through the visibility set just
		// above.
		holder.checkBox.setImageResource(R.drawable.check_on);
		return convertView;
	}

	/**
	 * Fields are looked up once when a row is inflated; `path` is rewritten on each bind.
	 */
	public class FileBrowserViewHolder {
		public ImageView icon;
		public TextView nameView;
		public TextView sizeView;
		public TextView modifiedView;
		public TextView countView;
		public ImageView checkBox;
		public String path;
	}
}
