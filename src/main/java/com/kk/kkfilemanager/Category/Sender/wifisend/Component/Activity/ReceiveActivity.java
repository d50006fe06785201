package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity;

import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.MenuItem;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.Receive.ReceiveService;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment.ApWaitingFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.Fragment.ReceivingFragment;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ReceivingStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.R;

import java.util.ArrayList;

/**
 * The receiving screen. It binds ReceiveService and starts receiving under this device's name,
 * shows ApWaitingFragment while the hotspot comes up, and switches to ReceivingFragment when a
 * sender connects. Leaving the screen stops receiving and closes the hotspot.
 */
public class ReceiveActivity extends BaseActivity implements ReceivingFragment.CancelCallback,
        SendStateChangedReceiver.AllTasksStartListener, SendStateChangedReceiver.NewTaskListener,
        SendStateChangedReceiver.ProgressListener {
    private ApWaitingFragment apWaitingFragment = new ApWaitingFragment();
    private ReceivingFragment receivingFragment = new ReceivingFragment();
    private boolean receivingShown = false;
    private ReceivingStateChangedReceiver stateReceiver = new ReceivingStateChangedReceiver();
    private SendStateChangedReceiver transferReceiver = new SendStateChangedReceiver();
    private ReceiveService.ReceiveBinder receiveBinder;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            receiveBinder = (ReceiveService.ReceiveBinder) service;
            receiveBinder.startReceive(SenderSettings.iconIndex, SenderSettings.deviceModel);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            receiveBinder = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_control_activity);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.transfer_files);
        getFragmentManager().beginTransaction().replace(R.id.server_sender, apWaitingFragment).commit();

        stateReceiver.setListener(apWaitingFragment);
        stateReceiver.register();
        transferReceiver.setAllTasksStartListener(this);
        transferReceiver.setNewTaskListener(this);
        transferReceiver.setProgressListener(this);
        transferReceiver.register();
        bindService(new Intent(this, ReceiveService.class), connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        stateReceiver.unregister();
        transferReceiver.unregister();
        if (receiveBinder != null) {
            receiveBinder.stopReceive();
        }
        unbindService(connection);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The cancel button of ReceivingFragment: no more files are taken.
     */
    @Override
    public void cancel() {
        if (receiveBinder != null) {
            receiveBinder.stopReceiveThread();
        }
    }

    @Override
    public void onAllTasksStart() {
        if (receivingShown) return;
        receivingShown = true;
        getFragmentManager().beginTransaction().replace(R.id.server_sender, receivingFragment)
                .commitAllowingStateLoss();
        // Run now, so the list normally exists before the first file begins.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Until the list exists the new row waits in pendingItems, built as the fragment builds it.
     */
    @Override
    public void onBeginTransfer(String uuid, String filePath, String fileDesc, ByteRange range, TransferType type) {
        onAllTasksStart();
        if (receivingFragment.resumed) {
            receivingFragment.onBeginTransfer(uuid, filePath, fileDesc, range, type);
            return;
        }
        if (receivingFragment.pendingItems == null) {
            receivingFragment.pendingItems = new ArrayList<TransferItem>();
        }
        TransferItem item = new TransferItem(uuid);
        item.setName(filePath);
        item.setPath(fileDesc);
        item.setRange(range);
        item.setType(type);
        item.setState(TransferState.SendingBegin);
        receivingFragment.pendingItems.add(item);
    }

    @Override
    public void onProgress(String uuid, TransferState state, float percent) {
        if (receivingFragment.resumed) {
            receivingFragment.onProgress(uuid, state, percent);
        } else if (receivingFragment.pendingItems != null) {
            for (TransferItem item : receivingFragment.pendingItems) {
                if (item.getId().equals(uuid)) {
                    item.setState(state);
                    if (state != TransferState.Error) item.setProgress(percent);
                }
            }
        }
    }
}
