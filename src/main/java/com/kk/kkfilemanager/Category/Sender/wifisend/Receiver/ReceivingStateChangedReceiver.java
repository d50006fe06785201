/*
 * Sends an integer receiving-state code from the static sendState to registered instances through
 * a broadcast limited to this app, using the class name as the action. An instance forwards the
 * code only when a listener has been set.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Receiver;

import android.content.Context;
import android.content.Intent;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * 接收状态改变时对应的广播
 */
public class ReceivingStateChangedReceiver extends BaseReceiver {
    private static final String ACTION = ReceivingStateChangedReceiver.class.getName();

    private StateListener listener;

    public ReceivingStateChangedReceiver() {
        super(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            if (listener != null) {
                // A missing "state" extra reads as 0.
                int state = intent.getIntExtra("state", 0);
                listener.onStateChanged(state);
            }
        }
    }

    public static void sendState(int state) {
        Intent intent = new Intent(ACTION);
        // Setting the package keeps delivery inside this app.
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("state", state);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public interface StateListener {
        public void onStateChanged(int state);
    }
}
