package com.kk.kkfilemanager.Category.Sender.transfer.NetworkController;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ApStateBroadcastReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ReceivingStateChangedReceiver;

/**
 * The receiver's hotspot: switches Wi-Fi off and opens an open hotspot whose name is the receiver's
 * connect command. Progress arrives as ApStateBroadcastReceiver codes (8 enabling, 9 enabled, 10
 * disabling, 11 disabled, 12 timed out). A device that cannot open a hotspot this way (the hidden
 * setWifiApEnabled is gone from API 26) reports receiving state -1.
 */
public class HotspotController {
    private WifiManager wifiManager;
    private WifiApController apController;

    public HotspotController(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        apController = new WifiApController();
    }

    public void enableHotspot(String ssid) {
        ApStateBroadcastReceiver.sendApState(8);
        // A phone cannot be a station and a hotspot at once.
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
        if (!apController.enableHotspot(WifiConfig.forHotspot(ssid))) {
            ReceivingStateChangedReceiver.sendState(-1);
        }
    }

    public void disableHotspot() {
        apController.disableHotspot(null);
    }
}
