/*
 * Passes Wi-Fi state changes to a single optional listener. It hands WIFI_STATE_CHANGED_ACTION to
 * BaseReceiver, and on each matching broadcast it forwards the EXTRA_WIFI_STATE value, or 0 if the
 * extra is missing. Broadcasts that arrive while no listener is set are dropped.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.NetworkController;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;

public class WifiStateBroadcastReceiver extends BaseReceiver{
    private WifiStateListener listener;

    public WifiStateBroadcastReceiver(){
        super(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    public void onReceive(Context context,Intent intent){
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction()) && listener != null) {
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
            listener.onWifiStateChanged(wifiState);
        }
    }

    /**
     * Replaces any earlier listener, and passing null stops delivery.
     */
    public void setListener(WifiStateListener listener) {
        this.listener = listener;
    }


    public interface WifiStateListener {
        void onWifiStateChanged(int wifiState);
    }
}
