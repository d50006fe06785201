package com.kk.kkfilemanager.Category.cloudstorage.Dropbox;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.FolderMetadata;
import com.dropbox.core.v2.files.ListFolderResult;
import com.dropbox.core.v2.files.Metadata;
import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.R;
import com.kk.kkfilemanager.util.FileAssistantUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Browses the linked Dropbox account, starting at its root. Tapping a folder opens it, Back goes
 * up a level, and tapping a file downloads it to the Download folder and opens it.
 */
public class FilesActivity extends Activity {
	private DbxClientV2 client;
	/** The Dropbox path shown, "" for the root. */
	private String path = "";
	private final ArrayList<Metadata> entries = new ArrayList<>();
	private ArrayAdapter<Metadata> adapter;
	private View loadingView;
	private TextView emptyView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			client = DropboxClientHolder.getClient();
		} catch (IllegalStateException e) {
			// A restarted process has no client yet; the stored token of the linked account builds it.
			if (!DropboxTokenStore.restore(this)) {
				finish();
				return;
			}
			client = DropboxClientHolder.getClient();
		}
		setContentView(R.layout.dropbox_files_activity);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		loadingView = findViewById(R.id.dropbox_loading);
		emptyView = (TextView) findViewById(R.id.dropbox_empty);
		ListView listView = (ListView) findViewById(R.id.dropbox_files);
		adapter = new ArrayAdapter<Metadata>(this, android.R.layout.simple_list_item_2, android.R.id.text1, entries) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				Metadata entry = getItem(position);
				((TextView) row.findViewById(android.R.id.text1)).setText(entry.getName());
				String details = "";
				if (entry instanceof FileMetadata) {
					FileMetadata file = (FileMetadata) entry;
					details = FileAssistantUtil.formatFileSize(file.getSize()) + "  "
							+ FileAssistantUtil.formatDateTime(FilesActivity.this, file.getServerModified().getTime());
				}
				((TextView) row.findViewById(android.R.id.text2)).setText(details);
				return row;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Metadata entry = entries.get(position);
				if (entry instanceof FolderMetadata) {
					new ListFolderTask(entry.getPathDisplay()).execute();
				} else if (entry instanceof FileMetadata) {
					new DownloadTask((FileMetadata) entry).execute();
				}
			}
		});
		if (savedInstanceState != null) {
			path = savedInstanceState.getString("path", "");
		}
		new ListFolderTask(path).execute();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("path", path);
	}

	@Override
	public void onBackPressed() {
		if (path.isEmpty()) {
			super.onBackPressed();
		} else {
			new ListFolderTask(path.substring(0, path.lastIndexOf('/'))).execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void showError(Exception e) {
		Toast.makeText(this, getString(R.string.cloud_load_failed) + " " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	/** Lists one folder, all pages of it, folders first and then by name; the list switches to it when done. */
	private class ListFolderTask extends AsyncTask<Void, Void, List<Metadata>> {
		private final String folder;
		private Exception error;

		ListFolderTask(String folder) {
			this.folder = folder;
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected List<Metadata> doInBackground(Void... params) {
			try {
				ArrayList<Metadata> list = new ArrayList<>();
				ListFolderResult result = client.files().listFolder(folder);
				list.addAll(result.getEntries());
				while (result.getHasMore()) {
					result = client.files().listFolderContinue(result.getCursor());
					list.addAll(result.getEntries());
				}
				Collections.sort(list, new Comparator<Metadata>() {
					@Override
					public int compare(Metadata a, Metadata b) {
						boolean aFolder = a instanceof FolderMetadata;
						if (aFolder != b instanceof FolderMetadata) {
							return aFolder ? -1 : 1;
						}
						return a.getName().compareToIgnoreCase(b.getName());
					}
				});
				return list;
			} catch (DbxException e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Metadata> list) {
			if (isFinishing()) {
				return;
			}
			loadingView.setVisibility(View.GONE);
			if (error != null) {
				showError(error);
				return;
			}
			path = folder;
			setTitle(path.isEmpty() ? "Dropbox" : path);
			entries.clear();
			entries.addAll(list);
			adapter.notifyDataSetChanged();
			emptyView.setVisibility(entries.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	/** Saves a file to the public Download folder, then opens it. */
	private class DownloadTask extends AsyncTask<Void, Void, File> {
		private final FileMetadata file;
		private Exception error;

		DownloadTask(FileMetadata file) {
			this.file = file;
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected File doInBackground(Void... params) {
			File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			File target = new File(dir, file.getName());
			try {
				dir.mkdirs();
				OutputStream out = new FileOutputStream(target);
				try {
					client.files().download(file.getPathLower(), file.getRev()).download(out);
				} finally {
					out.close();
				}
				return target;
			} catch (DbxException | IOException e) {
				target.delete();
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(File target) {
			if (isFinishing()) {
				return;
			}
			loadingView.setVisibility(View.GONE);
			if (error != null) {
				showError(error);
				return;
			}
			MediaScanner.scanFile(FilesActivity.this, target.getPath());
			FileIntents.openFile(FilesActivity.this, target.getPath());
		}
	}
}
