/*
 * Carries an SSID from the static sendSsid to registered instances through a broadcast limited to
 * this app, using the class's full name as the action. Each instance passes that action to the
 * base receiver and forwards the SSID only when a listener has been set.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Receiver;

import android.content.Context;
import android.content.Intent;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * 连接上对方的wifi后发送的广播
 */
public class ConnectToTargetWifiReceiver extends BaseReceiver {
    /**
     * The fully qualified class name gives the sender and receiver one shared action string.
     */
    private static final String ACTION = ConnectToTargetWifiReceiver.class.getName();
    private SsidListener listener;

    public ConnectToTargetWifiReceiver() {
        super(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            if (listener != null) {
                // The "ssid" key must match the one written in sendSsid; a missing extra reaches
                // the listener as null.
                String ssid = intent.getStringExtra("ssid");
                listener.onSsidReceived(ssid);
            }
        }
    }

    public static void sendSsid(String ssid) {
        Intent intent = new Intent(ACTION);
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("ssid", ssid);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
    }

    public void setListener(SsidListener listener) {
        this.listener = listener;
    }

    public interface SsidListener {
        public void onSsidReceived(String ssid);
    }
}
