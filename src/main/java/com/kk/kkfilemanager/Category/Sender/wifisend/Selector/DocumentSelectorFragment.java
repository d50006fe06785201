/*
 * Lists document files from the MediaStore, newest first, and lets taps toggle which paths are
 * picked for sending. The query runs on a background thread. Its result comes back as message 1 on
 * `handler`, which fills `items` and builds a `TransferFileAdapter` over `items` and the shared
 * `selectedPaths` set. `transferType` and `label` are protected hooks, so a subclass can change
 * the item type and the analytics label without changing the selection logic. `onDestroy` drops
 * any pending result message.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Files.FileColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.MainPage.FileFilterProvider;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class DocumentSelectorFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener, SelectionProvider {

	private ListView listView;
	protected Context context;
	/**
	 * Reused across loads: the handler clears and refills this list rather than replacing it.
	 */
	private ArrayList<FileItem> items = new ArrayList<FileItem>();
	private TransferFileAdapter adapter;
    private HashSet<String> selectedPaths = new HashSet<String>();
    private boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		context = getActivity();

		listView = new ListView(context);
		listView.setOnItemClickListener(this);

		// The query runs off the main thread; its list is passed back as a message with `what =
		// 1`, the only code `handleMessage` acts on.
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<FileItem> items = loadDocuments();

				Message msg = new Message();
				msg.what = 1;
				msg.obj = items;
				handler.sendMessage(msg);
			}
		}).start();

		return listView;

	}

	/**
	 * Queries the external Files collection for rows matching the document MIME types, sorted by
	 * `DATE_MODIFIED` descending. Each path is turned into a `FileItem`, skipping any for which
	 * `getFileItem` returns null. A null cursor yields an empty list.
	 */
	protected List<FileItem> loadDocuments() {
		List<FileItem> items = new ArrayList<FileItem>();
		Uri uri = MediaStore.Files.getContentUri("external");
		String selection = FileFilterProvider.buildSelection(FileAssistantUtil.documentMimeTypes.iterator());
		String[] projection = new String[] { FileColumns._ID, FileColumns.DATA, FileColumns.SIZE,
				FileColumns.DATE_MODIFIED };
		Cursor cursor = context.getContentResolver().query(uri, projection, selection, null,
				FileColumns.DATE_MODIFIED + " desc");
		while (cursor != null && cursor.moveToNext()) {
			// Column 1 is `DATA`, the file path, because the projection lists `_ID`, `DATA`,
			// `SIZE`, `DATE_MODIFIED` in that order.
			String filePath = cursor.getString(1);
			FileItem entry = FileAssistantUtil.getFileItem(filePath);
			if (entry != null) items.add(entry);
		}
		if (cursor != null) cursor.close();
		return items;
	}

	@Override
	public Collection<TransferItem> getSelectedFiles() {
		List<TransferItem> result = new LinkedList<TransferItem>();

		// One `TransferItem` per picked path, in the set's undefined order, each starting at
		// progress 0 in `SendingBegin` with a byte range covering the whole file.
		for (String path : selectedPaths) {
			TransferItem item = new TransferItem();
			item.setType(transferType());
			item.setPath(path);
			item.setRange(ByteRange.forFile(path));
			item.setState(TransferState.SendingBegin);
			item.setName(TransferUtils.getFileName(path));
			item.setProgress(0f);
			result.add(item);
		}

		return result;
	}

	/** The type the picked files are sent as. */
	protected TransferType transferType() {
		return TransferType.file;
	}

	/** How the first pick on this tab is reported. */
	protected String label() {
		return "doc";
	}

	@Override
	public void clearSelection() {
		selectedPaths.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's check image is the toggle state: visible means picked, so a tap hides it,
		// broadcasts false and drops the path, and the reverse otherwise.
		TransferFileAdapter.TransferViewHolder holder = (TransferFileAdapter.TransferViewHolder) view.getTag();
		if (holder.checkBox.getVisibility() == View.VISIBLE) {
			holder.checkBox.setVisibility(View.GONE);
			SelectorChangedReceiver.sendSelectionChanged(false);
			selectedPaths.remove(holder.path);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			SelectorChangedReceiver.sendSelectionChanged(true);
			selectedPaths.add(holder.path);
		}
        if (isFirst) {
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", label());
            isFirst = false;
        }
	}

	/**
	 * Created with the no-argument constructor, so it runs on the looper of the thread that
	 * constructs the fragment, where it can touch the ListView.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				items.clear();
				// The raw cast needs the loaded list to be an `ArrayList`, which the base
				// `loadDocuments` returns; each message builds a fresh adapter over the refilled
				// list.
				items.addAll((ArrayList) msg.obj);
				adapter = new TransferFileAdapter(context, items, selectedPaths);
				listView.setAdapter(adapter);
			}
		}
	};

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a result message still queued so it is not handled after the fragment is
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
