package com.kk.kkfilemanager.search;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.kk.kkfilemanager.FileIconProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.FileList.FileItemViews;
import com.kk.kkfilemanager.FileListController;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * Rows of the search results: icon, name with the keyword highlighted, date and size. Results
 * are acted on through the row's long-press menu, so the rows have no checkbox.
 */
public class SearchResultAdapter extends ArrayAdapter<FileItem> {
	private Activity activity;
	private FileIconProvider iconProvider;
	private String keyword;

	public SearchResultAdapter(Activity activity, ArrayList<FileItem> results,
			FileListController controller, FileIconProvider iconProvider, String keyword) {
		super(activity, R.layout.file_browser_item, results);
		this.activity = activity;
		this.iconProvider = iconProvider;
		this.keyword = keyword;
	}

	/**
	 * The keyword of the search being shown.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.file_browser_item, parent, false);
			convertView.findViewById(R.id.file_checkbox_area).setVisibility(View.GONE);
			convertView.findViewById(R.id.gif_original).setVisibility(View.GONE);
			convertView.findViewById(R.id.file_icon).setVisibility(View.GONE);
		}
		FileItem item = getItem(position);
		// Quoted, since the highlighter reads its pattern as a regular expression.
		FileItemViews.bindFileItem(activity, convertView, Pattern.quote(keyword), item, iconProvider);
		return convertView;
	}
}
