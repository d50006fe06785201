package com.kk.kkfilemanager.search;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.kkfilemanager.FileOperationHub.documents.DocumentHelper;
import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

/**
 * The search screen: a search bar over two pages. Page 0 (SearchResultFragment) lists the
 * files under the search path whose names contain the keyword; page 1 (SearchFileFragment)
 * browses a folder, opened from a result or as the destination of a copy or move. The search
 * path comes from extra "searchPath". The pages share one ActionMode, kept here.
 */
public class SearchFragmentActivity extends Activity {
	private static final String[] PAGE_TAGS = { "search_results", "search_files" };

	private ActionMode actionMode;
	private View searchBar;
	private EditText searchInput;
	private String searchPath;
	private int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		searchBar = findViewById(R.id.search_bar);
		searchInput = (EditText) findViewById(R.id.search_input);
		searchPath = getIntent().getStringExtra("searchPath");
		if (searchPath == null) {
			searchPath = KKFileManagerApplication.localStorage != null
					? KKFileManagerApplication.localStorage.path : FileAssistantUtil.getExternalStoragePath();
		}
		// Pages restored after re-creation would have lost their paths; they are made anew.
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		for (String tag : PAGE_TAGS) {
			Fragment page = fm.findFragmentByTag(tag);
			if (page != null) {
				transaction.remove(page);
			}
		}
		transaction.add(R.id.search_pages, SearchResultFragment.newInstance(searchPath), PAGE_TAGS[0]).commit();
		fm.executePendingTransactions();

		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null
						&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					startSearch();
					return true;
				}
				return false;
			}
		});
		findViewById(R.id.search_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSearch();
			}
		});
	}

	/**
	 * Searches the search path for the typed keyword and shows page 0. An empty keyword does
	 * nothing.
	 */
	private void startSearch() {
		String keyword = searchInput.getText().toString().trim();
		if (keyword.length() == 0) {
			return;
		}
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		selectPage(0);
		((SearchResultFragment) getPageFragment(0)).search(keyword, searchPath);
	}

	public ActionMode getActionMode() {
		return actionMode;
	}

	public void setActionMode(ActionMode actionMode) {
		this.actionMode = actionMode;
	}

	public void setSearchBarVisible(boolean visible) {
		searchBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The folder to search in, and the folder page 1 shows.
	 */
	public void setSearchPath(String path) {
		searchPath = path;
		SearchFileFragment filePage = (SearchFileFragment) getPageFragment(1);
		if (filePage != null) {
			filePage.setPath(path);
		}
	}

	/**
	 * Shows page 0 or 1. Page 1 is made the first time it is shown, after the page has changed,
	 * so that its FileListController wires its list (see FileListController.isSearchIdle).
	 */
	public void selectPage(int page) {
		if (actionMode != null && page != currentPage) {
			actionMode.finish();
		}
		currentPage = page;
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		if (page == 1 && getPageFragment(1) == null) {
			transaction.add(R.id.search_pages, new SearchFileFragment(searchPath), PAGE_TAGS[1]);
		}
		for (int i = 0; i < PAGE_TAGS.length; i++) {
			Fragment fragment = getPageFragment(i);
			if (fragment != null) {
				if (i == page) {
					transaction.show(fragment);
				} else {
					transaction.hide(fragment);
				}
			}
		}
		transaction.commit();
		fm.executePendingTransactions();
		invalidateOptionsMenu();
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Page 0 (SearchResultFragment) or 1 (SearchFileFragment); null before it is made.
	 */
	public Fragment getPageFragment(int page) {
		return getFragmentManager().findFragmentByTag(PAGE_TAGS[page]);
	}

	/**
	 * Called by the result page's controller after it deleted the result at position: the row
	 * leaves the list.
	 */
	public void applySearchMode(int position) {
		((SearchResultFragment) getPageFragment(0)).removeResult(position);
	}

	@Override
	public void onBackPressed() {
		// Page 1 goes up a folder, and at its root back to page 0 (SearchFileFragment.isEnabled).
		if (currentPage == 1) {
			if (!((SearchFileFragment) getPageFragment(1)).isEnabled()) {
				selectPage(0);
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, R.anim.search_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DocumentHelper.onAuthorizationResult(this, requestCode, data);
	}
}
