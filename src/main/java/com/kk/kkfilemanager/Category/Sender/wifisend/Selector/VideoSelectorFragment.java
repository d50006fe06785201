package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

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
 * Grid of every video in the external media store, newest first. The query runs off the UI
 * thread; choices are kept as paths.
 */
public class VideoSelectorFragment extends BaseTransferFragment
        implements AdapterView.OnItemClickListener, SelectionProvider {
    private VideoAdapter adapter;
    private Context context;
    private GridView gridView;
    private ArrayList<FileItem> files = new ArrayList<FileItem>();
    private HashSet<String> selectedPaths = new HashSet<String>();
    private boolean firstSelection = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        gridView = new GridView(context);
        gridView.setNumColumns(3);
        gridView.setOnItemClickListener(this);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = handler.obtainMessage(1, loadVideos());
                handler.sendMessage(message);
            }
        }).start();

        return gridView;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                files.clear();
                files.addAll((List<FileItem>) msg.obj);
                adapter = new VideoAdapter(context, files, selectedPaths);
                gridView.setAdapter(adapter);
            }
        }
    };

    private List<FileItem> loadVideos() {
        List<FileItem> videos = new ArrayList<FileItem>();
        Uri uri = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.DATE_MODIFIED};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, proj[2] + " desc");
        while (cursor != null && cursor.moveToNext()) {
            FileItem item = FileAssistantUtil.getFileItem(cursor.getString(1));
            if (item != null) videos.add(item);
        }
        if (cursor != null) cursor.close();
        return videos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        VideoAdapter.VideoViewHolder holder = (VideoAdapter.VideoViewHolder) view.getTag();
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setVisibility(View.GONE);
            selectedPaths.remove(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(false);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            selectedPaths.add(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(true);
        }
        if (firstSelection) {
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "video");
            firstSelection = false;
        }
    }

    @Override
    public Collection<TransferItem> getSelectedFiles() {
        List<TransferItem> result = new LinkedList<TransferItem>();
        for (String path : selectedPaths) {
            TransferItem item = new TransferItem();
            item.setType(TransferType.video);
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
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
