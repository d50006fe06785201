/*
 * Lists every audio file in the media store for selection and converts the chosen paths into
 * transfer items. onCreateView builds a ListView in code and starts a thread that runs loadMusic.
 * The result comes back as a what=1 Message to the handler, which fills files and attaches a
 * MusicAdapter. Row clicks toggle paths in selectedPaths, the same set the adapter reads for
 * checkmarks.
 */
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
import android.widget.ListView;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.selection.SelectionProvider;
import com.kk.kkfilemanager.FileItem;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

public class MusicSelectorFragment extends BaseTransferFragment
        implements AdapterView.OnItemClickListener, SelectionProvider {
    private MusicAdapter adapter;
    private Context context;
    private ListView listView;
    private ArrayList<FileItem> files = new ArrayList<FileItem>();
    /**
     * Shared with each MusicAdapter created and kept across reloads.
     */
    private HashSet<String> selectedPaths = new HashSet<String>();
    private boolean firstSelection = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // context must be set before the thread starts, since loadMusic reads it from that thread.
        context = inflater.getContext();
        listView = new ListView(context);

        // Each call starts a fresh load and a new ListView. Until the message arrives the list has
        // no adapter and shows nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<FileItem> musics = loadMusic();
                Message message = new Message();
                message.what = 1;
                message.obj = musics;
                handler.sendMessage(message);
            }
        }).start();

        listView.setOnItemClickListener(this);

        return listView;
    }

    /**
     * Created in a field initializer, so it delivers messages on the looper of the thread that
     * constructs the fragment. The adapter is set here, off the loader thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                files.clear();
                // The cast holds because loadMusic builds an ArrayList.
                files.addAll((ArrayList) msg.obj);
                adapter = new MusicAdapter(context, files, selectedPaths);
                listView.setAdapter(adapter);
            }
        }
    };

    private List<FileItem> loadMusic() {
        // Local list, distinct from the files field, which only the handler fills.
        List<FileItem> files = new ArrayList<FileItem>();
        FileItem item;
        Uri uri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.DATE_MODIFIED
        };
        // No selection filter: every audio row, newest modification first.
        Cursor cursor = context.getContentResolver().query(
                uri, proj, null, null, proj[3] + " desc");
        while (cursor != null && cursor.moveToNext()) {
            // Index 1 is the DATA column (the file path) per proj; rows whose path gives no item
            // are skipped.
            item = FileAssistantUtil.getFileItem(cursor.getString(1));
            if(item == null)
                continue;
            files.add(item);
        }

        if (cursor != null) {
            cursor.close();
        }

        return files;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        MusicAdapter.MusicViewHolder holder = (MusicAdapter.MusicViewHolder) view.getTag();
        // Toggles by the checkmark's current visibility, which mirrors selectedPaths. The
        // broadcast carries true when a path is added and false when removed.
        if (holder.checkBox.getVisibility() == View.VISIBLE) {
            holder.checkBox.setVisibility(View.GONE);
            selectedPaths.remove(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(false);
        } else {
            holder.checkBox.setVisibility(View.VISIBLE);
            selectedPaths.add(holder.path);
            SelectorChangedReceiver.sendSelectionChanged(true);
        }
        // Analytics event sent once per fragment instance, on the first click.
        if (firstSelection) {
            MobclickAgent.onEvent(getActivity(), "select_file_transfer_para", "music");
            firstSelection = false;
        }

    }

    @Override
    public Collection<TransferItem> getSelectedFiles()
    {
        List<TransferItem> selectedContent = new LinkedList<TransferItem>();
        // One TransferItem per selected path, in HashSet order, typed audio and starting in
        // SendingBegin at progress 0.
        for (String path : selectedPaths) {
            TransferItem information = new TransferItem();
            information.setType(TransferType.audio);
            information.setPath(path);
            information.setRange(ByteRange.forFile(path));
            information.setState(TransferState.SendingBegin);
            String fileName = TransferUtils.getFileName(path);
            information.setName(fileName);
            information.setProgress(0f);
            selectedContent.add(information);
        }
        return selectedContent;
    }

    @Override
    public void clearSelection() {
        selectedPaths.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
