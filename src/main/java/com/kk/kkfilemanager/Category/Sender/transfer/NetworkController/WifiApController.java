/*
 * Switches the device's Wi-Fi hotspot on and off through WifiManager methods reached by
 * reflection: setWifiApEnabled, isWifiApEnabled and getWifiApConfiguration. After a request it
 * does not report the outcome directly. Instead it starts a RepeatingTask that checks
 * isApEnabled() on each tick and sends a numeric state through ApStateBroadcastReceiver. The state
 * is sent when the expected hotspot state is seen or when the task reaches its limit. Each
 * direction has its own task, and a new request does not start a second poll while one is running.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.NetworkController;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ApStateBroadcastReceiver;
import com.kk.kkfilemanager.Category.Sender.transfer.RepeatingTask;
import com.kk.kkfilemanager.KKFileManagerApplication;

import java.lang.reflect.Method;

public class WifiApController {

    /**
     * Looked up from the application context in both constructors; every reflective call is made
     * on this instance.
     */
    private WifiManager wifiManager = null;

    private ApDisabledTask apDisabledTask = new ApDisabledTask();
    private ApEnabledTask apEnabledTask = new ApEnabledTask();

    public WifiApController() {
        this.wifiManager = 
                (WifiManager) KKFileManagerApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }

    public WifiApController(WifiConfig wifiConfig) {
        this.wifiManager =
                (WifiManager) KKFileManagerApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * Sends state 9 on the first tick that finds the hotspot on, and 12 if the limit is reached
     * first; both paths stop the task.
     */
    private class ApEnabledTask extends RepeatingTask {

        @Override
        public void onTick() {
            if (isApEnabled()) {
                ApStateBroadcastReceiver.sendApState(9);
                stop();
            }
        }

        @Override
        public void onLimitReached() {
            ApStateBroadcastReceiver.sendApState(12);
            stop();
        }

    }

    /**
     * Mirrors the enabled task: sends state 11 once the hotspot is found off, or 12 on reaching
     * the limit.
     */
    private class ApDisabledTask extends RepeatingTask {

        @Override
        public void onTick() {
            if (!isApEnabled()) {
                ApStateBroadcastReceiver.sendApState(11);
                stop();
            }
        }

        @Override
        public void onLimitReached() {
            ApStateBroadcastReceiver.sendApState(12);
            stop();
        }

    }


    /**
     * Asks for the hotspot wifiConfig, then polls until it is up (state 9) or gives up (12).
     * Returns false when the request itself fails, and then does not poll.
     */
    public boolean enableHotspot(WifiConfiguration wifiConfig) {
        try {
            Method setApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // A false result from the platform call returns false without starting the poll.
            if (!(Boolean) setApEnabledMethod.invoke(wifiManager, wifiConfig, true)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (!apEnabledTask.isRunning()) {
            // A task that has already started and is no longer running is replaced by a new
            // instance before start() is called.
            if (apEnabledTask.isStarted()) {
                apEnabledTask = new ApEnabledTask();
            }
            apEnabledTask.start(20, 500);
        }
        return true;
    }

    /**
     * Does nothing if the hotspot is already off. Otherwise it sends state 10 first and then
     * requests the hotspot off.
     */
    public void disableHotspot(WifiConfiguration wifiConfig) {
        if (isApEnabled()) {
            ApStateBroadcastReceiver.sendApState(10);
            try {
                // With no configuration passed in, it reuses the current hotspot configuration
                // read back from the platform.
                if (wifiConfig == null) {
                    Method getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
                    getConfigMethod.setAccessible(true);
                    wifiConfig = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
                }
                Method setApEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled", 
                        WifiConfiguration.class, boolean.class);
                setApEnabledMethod.invoke(wifiManager, wifiConfig, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!apDisabledTask.isRunning()) {
                if (apDisabledTask.isStarted()) {
                    apDisabledTask = new ApDisabledTask();
                }
                apDisabledTask.start(20, 500);
            }
        }
    }

    /**
     * Returns false both when the hotspot is off and when the reflective call fails, so callers
     * cannot tell the two apart.
     */
    public boolean isApEnabled() {
        boolean result = false;
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            result = (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
