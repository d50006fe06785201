/*
 * Lists files arriving from a sender and follows their progress. SendStateChangedReceiver
 * callbacks drive it: onBeginTransfer appends a row for each new file. onProgress updates one row,
 * or on AllFinish completes every row, announces the save folder and has it media-scanned. Items
 * that other code queues in pendingItems before the view exists are moved into the list when the
 * view is created. The bottom button's text is the state: cancel asks the host activity to stop,
 * stop receive broadcasts a reload of recent files and closes the activity. Tapping a row opens
 * the received file.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.MediaScanner;
import com.kk.kkfilemanager.Category.Sender.transfer.AppDirectory;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseTransferFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.adapter.SendListAdapter;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.util.FileIconHelper;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.FileIntents;
import com.kk.kkfilemanager.R;

import java.io.File;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ReceivingFragment extends BaseTransferFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SendStateChangedReceiver.NewTaskListener,
        SendStateChangedReceiver.ProgressListener {

    private ListView listView;
    private SendListAdapter adapter;
    private TextView bottomButton;

    /**
     * Created in onViewCreated. Callbacks that add or look up items need it to exist, which is why
     * earlier items go through pendingItems.
     */
    private ArrayList<TransferItem> transferItems = null;
    /**
     * Filled from outside while the view does not exist yet, then drained and set to null in
     * onViewCreated.
     */
    public  ArrayList<TransferItem> pendingItems  = null;

    /**
     * Implemented by the host activity to stop receiving. The cancel button does nothing unless
     * the host implements it.
     */
    public interface CancelCallback {
        public void cancel();
    }

    public ReceivingFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.send_receive_list, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        bottomButton = (TextView) view.findViewById(R.id.bottomButton);
        updateBottomButton(false);
        bottomButton.setOnClickListener(this);


        listView = (ListView) view.findViewById(R.id.sendList);


        transferItems = new ArrayList<>();
        // Moves the queued items into the list once and drops the queue, so they are not added a
        // second time.
        if (pendingItems != null) {
            transferItems.addAll(pendingItems);
            pendingItems.clear();
            pendingItems = null;
        }

        adapter = new SendListAdapter(LayoutInflater.from(this.getActivity()), transferItems);
        listView.setAdapter(adapter);
        // to show file
        listView.setOnItemClickListener(this);
    }

    /**
     * true shows stop receive with the send background, false shows cancel.
     */
    private void updateBottomButton(boolean isFinished){
        if (isFinished){
            bottomButton.setText(this.getResources().getString(R.string.stop_receive));
            bottomButton.setBackgroundResource(R.drawable.send_back);

        }else {
            bottomButton.setText(this.getResources().getString(R.string.cancel));
            bottomButton.setBackgroundResource(R.drawable.receive_unfin);
        }
    }
    /**
     * Set on the first resume and never cleared in this class; other code can read it to tell that
     * the fragment has reached onResume.
     */
    public boolean resumed = false;

    @Override
    public void onResume(){
        super.onResume();
        resumed = true;
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.bottomButton){
            if (bottomButton.getText().equals(this.getResources().getString(R.string.cancel))){
                // If the host does not implement CancelCallback, nothing happens and the button
                // keeps showing cancel.
                if (getActivity() instanceof CancelCallback){
                    ((CancelCallback)getActivity()).cancel();
                    updateBottomButton(true);
                }
            }else if (bottomButton.getText().equals(this.getResources().getString(R.string.stop_receive))){
                // Before closing, the home screen is told to reload its recent files.
                Intent scanMedia = new Intent("reloadRecentFile");
                getActivity().sendBroadcast(scanMedia);
                getActivity().finish();
            }
        }
    }

    private void completeAll() {
        for (TransferItem item : transferItems) {
            item.setProgress(1.0f);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onProgress(String id, TransferState state, float progress) {
        if (state == TransferState.AllFinish) {
            // On AllFinish the button switches to stop receive and every row shows 100%. A toast
            // fills the save_path format with AppDirectory.appDir, and the folder is scanned so
            // the media store indexes the received files.
            updateBottomButton(true);
            completeAll();
            String tip = String.format(getResources().getString(R.string.save_path), AppDirectory.appDir);
            Toast.makeText(getActivity(), tip, Toast.LENGTH_LONG).show();
            MediaScanner.scanDirectory(getActivity(), AppDirectory.appDir);
        } else {
            SendListAdapter.ViewHolder holder = findItemView(id);

            if (holder == null) {
                // keep the new state on the item so the row shows it when it comes into view
                int index = indexOfItem(id);
                if (index >= 0) {
                    TransferItem item = transferItems.get(index);
                    item.setState(state);
                    // An Error keeps the item's last progress value.
                    if (state != TransferState.Error) item.setProgress(progress);
                }
                return;
            }

            if (state == TransferState.Error) {
                // On Error the percentage turns red, while the bar and text keep their last
                // values. For other states, 0.5 gives 50 on the bar and "50%".
                holder.percentText.setTextColor(Color.RED);
            }

            holder.item.setState(state);

            if (state != TransferState.Error) {
                holder.progressBar.setProgress((int) (progress * 100));
                holder.percentText.setText((int) (progress * 100) + "%");
                holder.item.setProgress(progress);
            }

            if (state == TransferState.Finish) {
                // When a file finishes, its row icon is replaced by the one FileIconHelper picks
                // from the item's category and path.
                holder.icon.setImageDrawable(FileIconHelper.getIcon(holder.item.getCategory(), holder.item.getPath()));
            }
        }
    }

    /**
     * Linear search by id that returns -1 for a null or empty list or when nothing matches.
     */
    public int indexOfItem(String id) {
        if (transferItems == null || transferItems.size() == 0) return -1;
        for(int i=0; i < transferItems.size(); ++ i) {
            if (transferItems.get(i).getId().equals(id)) return i;
        }
        return -1;
    }

    // searches only the rows currently shown by the list
    public SendListAdapter.ViewHolder findItemView(String id) {
        // Scans only child views. With first visible position 3 and 5 children, it checks children
        // 0 to 4, which are positions 3 to 7; rows scrolled out of view yield null.
        int begin = listView.getFirstVisiblePosition();
        int end = begin + listView.getChildCount() - 1;
        int count = end - begin + 1;

        for (int i=0; i < count; ++ i) {
            View item = listView.getChildAt(i);
            if (id.equals(((SendListAdapter.ViewHolder)item.getTag()).item.getId())) return (SendListAdapter.ViewHolder)item.getTag();
        }

        return null;
    }

    @Override
    public void onBeginTransfer(String id, String name, String path, ByteRange range, TransferType type) {
        Log.i("ReceivingFragment", "onBeginTranListener");

        // New rows start in SendingBegin with no progress set. transferItems must already exist,
        // so this depends on onViewCreated having run.
        TransferItem item = new TransferItem(id);
        item.setName(name);
        item.setPath(path);
        item.setRange(range);
        item.setType(type);
        item.setState(TransferState.SendingBegin);
        transferItems.add(item);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        SendListAdapter.ViewHolder holder = (SendListAdapter.ViewHolder) view.getTag();
        // Builds the path where the received file is saved, not the sender's path; only the file
        // name is taken from getPath(). For example, category music and name a.mp3 give appDir +
        // "/music/a.mp3".
        String fullPath = AppDirectory.appDir + "/" + holder.item.getCategory() + "/" + TransferUtils.getFileName(holder.item.getPath());
        FileIntents.openFile(getActivity(), fullPath);

    }
}
