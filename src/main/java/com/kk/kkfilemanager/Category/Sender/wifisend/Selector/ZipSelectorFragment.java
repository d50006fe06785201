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

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * Archives (zip, rar, 7z) found through MediaStore, newest first. Archives often have no MIME type
 * in the media store, so they are found by file extension.
 */
public class ZipSelectorFragment extends BaseTransferFragment implements AdapterView.OnItemClickListener, SelectionProvider {
    private static final String[] EXTENSIONS = {"zip", "rar", "7z"};

    private ListView listView;
    private Context context;
    private ArrayList<FileItem> items = new ArrayList<FileItem>();
    private TransferFileAdapter adapter;
    private HashSet<String> selectedPaths = new HashSet<String>();
    private boolean isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        listView = new ListView(context);
        listView.setOnItemClickListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.sendMessage(handler.obtainMessage(1, loadArchives()));
            }
        }).start();

        return listView;
    }

    private List<FileItem> loadArchives() {
        List<FileItem> archives = new ArrayList<FileItem>();
        StringBuilder selection = new StringBuilder();
        String[] args = new String[EXTENSIONS.length];
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (i > 0) selection.append(" OR ");
            selection.append(FileColumns.DATA).append(" LIKE ?");
            args[i] = "%." + EXTENSIONS[i];
        }
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = new String[] { FileColumns._ID, FileColumns.DATA, FileColumns.DATE_MODIFIED };
        Cursor cursor = context.getContentResolver().query(uri, projection, selection.toString(), args,
                FileColumns.DATE_MODIFIED + " desc");
        while (cursor != null && cursor.moveToNext()) {
            FileItem entry = FileAssistantUtil.getFileItem(cursor.getString(1));
            if (entry != null && !entry.isDirectory) archives.add(entry);
        }
        if (cursor != null) cursor.close();
        return archives;
    }

    @Override
    public Collection<TransferItem> getSelectedFiles() {
        List<TransferItem> result = new LinkedList<TransferItem>();
        for (String path : selectedPaths) {
            TransferItem item = new TransferItem();
            item.setType(TransferType.zip);
            item.setPath(path);
            item.setRange(ByteRange.forFile(path));
            item.setState(TransferState.SendingBegin);
            item.setName(TransferUtils.getFileName(path));
            item.setProgress(0f);
            result.add(item);
        }
        return result;
    }

    @Override
    public void clearSelection() {
        selectedPaths.clear();
        if (adapter != null) adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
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
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "zip");
            isFirst = false;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                items.clear();
                items.addAll((List<FileItem>) msg.obj);
                adapter = new TransferFileAdapter(context, items, selectedPaths);
                listView.setAdapter(adapter);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
