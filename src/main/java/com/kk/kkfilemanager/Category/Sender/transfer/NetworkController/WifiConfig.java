package com.kk.kkfilemanager.Category.Sender.transfer.NetworkController;

import android.net.wifi.WifiConfiguration;

/**
 * Builds the open (password-less) network configurations of Wi-Fi share: the receiver's hotspot,
 * and the sender's entry for joining it.
 */
public class WifiConfig {

    /**
     * The hotspot named ssid. The hotspot API takes the name as it is.
     */
    public static WifiConfiguration forHotspot(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = ssid;
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }

    /**
     * A saved network for joining the hotspot ssid. Saved networks take the name in quotes.
     */
    public static WifiConfiguration forClient(String ssid) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        return config;
    }
}
