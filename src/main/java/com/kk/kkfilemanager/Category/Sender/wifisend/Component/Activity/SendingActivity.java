/*
 * Shows the list of files being sent and drives one send through SendService. onCreate styles the
 * status bar, builds the list from the "tranList" extra, registers SendStateChangedReceiver with
 * this activity as its progress listener, and then binds the service. When the binding connects,
 * the same TransferItem list is handed to the binder. Progress broadcasts come back through
 * onProgress, which updates the visible rows or the item objects. The bottom button's text doubles
 * as the screen's state: cancel while sending, finish after completion or cancel, and retry after
 * an error; onClick chooses its action by comparing that text.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Component.Activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.Send.SendService;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseActivity;
import com.kk.kkfilemanager.Category.Sender.wifisend.Component.adapter.SendListAdapter;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.FileExplorerTabActivity;
import com.kk.kkfilemanager.R;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SendingActivity extends BaseActivity implements View.OnClickListener,
        SendStateChangedReceiver.ProgressListener {
    private ListView listView;
    private SendListAdapter adapter;
    private TextView bottomButton;
    private ActionBar actionBar;

    /**
     * Null until onServiceConnected runs, which is why the cancel branch of onClick checks it
     * before calling cancel.
     */
    private SendService.SendBinder sendBinder;
    private ServiceConnection connection;
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so progress
     * callbacks reach this activity only while it exists.
     */
    private SendStateChangedReceiver stateReceiver = new SendStateChangedReceiver();
    /**
     * The adapter shows this list and sendFiles receives it. Setting state or progress on an item
     * therefore changes what its row shows the next time it is bound.
     */
    private ArrayList<TransferItem> transferItems = null;
    /**
     * Set by the cancel button. If the service connects after that, sending is skipped, and a
     * later AllFinish no longer marks every item complete.
     */
    private boolean cancelled = false;
    private boolean allFinished = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_receive_list);

        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so below that only the tint manager
        // setup runs.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        // SystemBarTintManager paints the area behind the status bar with titlebar_color.
        SystemBarTintManager mTintManager = new SystemBarTintManager(this);
        mTintManager.setStatusBarTintEnabled(true);
        mTintManager.setStatusBarTintResource(R.color.titlebar_color);

        // MIUI only: dark status bar icons; fails silently elsewhere
        Class<?> cls = getWindow().getClass();
        try {
            int darkModeFlag = 0;
            Class<?> layoutParams = Class
                    .forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams
                    .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            Method method = cls.getMethod("setExtraFlags", int.class,
                    int.class);
            method.invoke(getWindow(), darkModeFlag, darkModeFlag);
        } catch (Exception e) {
        }

        // initViews must run before the bind: the connection reads transferItems, and onProgress
        // touches listView and bottomButton.
        initViews();

        // The receiver is registered before binding, so the send started on connect already has a
        // listener for its progress.
        stateReceiver.setProgressListener(this);
        stateReceiver.register();

        connection = new ServiceConnection() {

            public void onServiceConnected(ComponentName name, IBinder service) {
                sendBinder = (SendService.SendBinder) service;
                if (cancelled) return;
                // prepare is called on the binder before sendFiles, each time the service connects
                // without a cancel.
                sendBinder.prepare();
                try {
                    // Sends to SenderSettings.address on the fixed port 8821. A failure here is
                    // logged, and the button switches to retry.
                    sendBinder.sendFiles(SenderSettings.address, 8821,
                            transferItems);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A null id is accepted here because the Error branch of onProgress never
                    // looks up an item.
                    onProgress(null, TransferState.Error, 0f);
                }
            }

            public void onServiceDisconnected(ComponentName name) {
            }

        };
        bindSendService();

    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void bindSendService() {
        Intent intent = new Intent(this, SendService.class);
        // BIND_AUTO_CREATE starts SendService if it is not running. The binder arrives later in
        // connection.onServiceConnected, not during this call.
        bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void initViews() {
        actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.transfer_files);
        listView = (ListView) findViewById(R.id.sendList);
        Bundle bundle = getIntent().getExtras();
        // The launching intent must carry the list under "tranList". The same extras are forwarded
        // unchanged when the user retries.
        transferItems = (ArrayList<TransferItem>) bundle.getSerializable("tranList");

        adapter = new SendListAdapter(LayoutInflater.from(this), transferItems);
        listView.setAdapter(adapter);

        bottomButton = (TextView) findViewById(R.id.bottomButton);
        // The screen starts in the sending state, with the button showing cancel.
        updateBottomButton(false);
        bottomButton.setOnClickListener(this);
    }

    /**
     * Forces every item to 1.0 and redraws all rows, so each row shows 100% whatever its last
     * per-file update was.
     */
    private void completeAll() {
        for (TransferItem item : transferItems) {
            item.setProgress(1.0f);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * true shows finish with the send background, false shows cancel. The retry look is set only
     * in onProgress.
     */
    private void updateBottomButton(boolean isCompleted) {
        if (isCompleted) {
            bottomButton.setText(this.getResources().getString(R.string.finish));
            bottomButton.setBackgroundResource(R.drawable.send_back);
        } else {
            bottomButton.setText(this.getResources().getString(R.string.cancel));
            bottomButton
                    .setBackgroundResource(R.drawable.receive_unfin);
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinding first drops this activity's binding, so stopService can end the auto-created
        // service rather than leave it running for a bound client.
        unbindService(connection);
        stopService(new Intent(this, SendService.class));
        stateReceiver.unregister();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bottomButton) {
            String cancelText = this.getResources().getString(R.string.cancel);
            // Cancel stops a bound send and sets cancelled. The button then switches to finish, so
            // the next tap leaves the screen.
            if (bottomButton.getText().equals(cancelText)) {
                if (sendBinder != null) sendBinder.cancel();
                cancelled = true;
    		    updateBottomButton(true);
            } else if (bottomButton.getText().equals(this.getResources().getString(R.string.finish))) {
                // Calls the override below, which also opens the file explorer.
                finish();
            } else if (bottomButton.getText().equals(this.getResources().getString(R.string.retry))) {

                // Retry reopens ScanReceiverActivity with the original extras. It calls
                // super.finish() so this screen closes without the override's jump to the file
                // explorer.
                Bundle bundle = this.getIntent().getExtras();
                Intent tIntent = new Intent(this, ScanReceiverActivity.class);
                tIntent.putExtras(bundle);
                startActivity(tIntent);
                super.finish();
            }
        }

    }

    private void openFileExplorer(){
        startActivity(new Intent(SendingActivity.this, FileExplorerTabActivity.class));
    }

    /**
     * Every close through this override, including the home arrow and the finish button, first
     * starts FileExplorerTabActivity.
     */
    @Override
    public void finish() {
        openFileExplorer();

        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes through the overridden finish. The item is still passed on to the superclass
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onProgress(String id, TransferState state, float progress) {
        // AllFinish always switches the button to finish. Items are forced to complete only when
        // the user has not cancelled.
        if (state == TransferState.AllFinish) {
            updateBottomButton(true);
            if (!cancelled) {
                completeAll();
                allFinished = true;
            }
        } else if (state == TransferState.Error) {
            // Error shows retry with its own background and leaves every row as it was.
            bottomButton.setText(this.getResources().getString(R.string.retry));
            bottomButton.setBackgroundResource(R.drawable.receive_back);

        } else {
            // All other states update the single item named by id.
            SendListAdapter.ViewHolder holder = findItemView(id);
            if (holder == null) {
                // scroll the row into view so that it gets a view
                int index = indexOfItem(id);
                // setSelection scrolls the list so that a view is created for that row.
                if (index >= 0) listView.setSelection(index);
                holder = findItemView(id);
                if (holder == null && index >= 0) {
                    transferItems.get(index).setState(state);
                    transferItems.get(index).setProgress(progress);
                }
            }
            // The row still has no view, so only the item object is updated; the row shows it
            // when it is laid out.
            if (holder == null) return;

            holder.item.setState(state);
            holder.item.setProgress(progress);
            // Progress runs from 0 to 1. For example, 0.456 gives (int) 45.6 = 45 on the bar and
            // "45%".
            holder.progressBar.setProgress((int) (progress * 100));
            holder.percentText.setText((int) (progress * 100) + "%");
        }
    }



    /**
     * Linear search by id that returns -1 for a null or empty list or when nothing matches. For
     * example, ids [a, b] with id b give 1.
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
        SendListAdapter.ViewHolder holder = null;

        // If the first visible position is 5 and there are 4 child views, end is 8 and count is 4.
        // The loop walks child indices 0 to 3, not adapter positions.
        int begin = listView.getFirstVisiblePosition();
        int end = begin + listView.getChildCount() - 1;
        int count = end - begin + 1;

        for (int i=0; i < count; ++ i) {
            View item = listView.getChildAt(i);
            // Each row view must carry a SendListAdapter.ViewHolder as its tag; the cast relies on
            // it.
            holder = (SendListAdapter.ViewHolder)item.getTag();
            if (id.equals(holder.item.getId())) return (SendListAdapter.ViewHolder)item.getTag();
        }

        return null;
    }

}
