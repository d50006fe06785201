package com.kk.kkfilemanager.Category.Sender.transfer.Action.Send;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.kk.kkfilemanager.Category.Sender.transfer.NetworkController.WifiConfig;
import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ConnectivityChangeReceiver;
import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ScanResultAvailableReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ConnectToTargetWifiReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ScanResultReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.command.ConnectCommand;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.FileInfo;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * The sender's side of Wi-Fi share. It scans for receivers (hotspots named by ConnectCommand) and
 * reports them through ScanResultReceiver, joins the one picked and reports that through
 * ConnectToTargetWifiReceiver, then sends the files with a FileSendThread.
 */
public class SendService extends Service implements ScanResultAvailableReceiver.ScanResultAvailableListener,
        ConnectivityChangeReceiver.WifiListener {

    public class SendBinder extends Binder {

        /**
         * Turns Wi-Fi on, starts listening and scans once. Calling it again keeps the network
         * already joined.
         */
        public void prepare() {
            if (!wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            }
            scanResultAvailableReceiver.setListener(SendService.this);
            scanResultAvailableReceiver.register();
            connectivityChangeReceiver.setWifiListener(SendService.this);
            connectivityChangeReceiver.register();
            startScan();
        }

        /**
         * Results arrive through ScanResultReceiver. When the system refuses a scan (it throttles
         * them), the last results are reported at once instead.
         */
        public void startScan() {
            if (!wifiManager.startScan()) {
                onScanResultsAvailable();
            }
        }

        /**
         * Joins the receiver's hotspot ssid. ConnectToTargetWifiReceiver reports the ssid once
         * Wi-Fi is connected to it; if it already is, a second later.
         */
        public void connect(final String ssid) {
            targetSsid = ssid;
            if (ssid.equals(currentSsid())) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ConnectToTargetWifiReceiver.sendSsid(ssid);
                    }
                }, 1000);
                return;
            }
            int networkId = wifiManager.addNetwork(WifiConfig.forClient(ssid));
            if (networkId == -1) {
                List<WifiConfiguration> configured = wifiManager.getConfiguredNetworks();
                if (configured != null) {
                    for (WifiConfiguration config : configured) {
                        if (("\"" + ssid + "\"").equals(config.SSID)) networkId = config.networkId;
                    }
                }
            }
            if (networkId != -1) {
                wifiManager.enableNetwork(networkId, true);
                wifiManager.reconnect();
            }
        }

        /**
         * Sends the items to address:port on a new thread; progress arrives through
         * SendStateChangedReceiver.
         */
        public void sendFiles(InetAddress address, int port, ArrayList<TransferItem> items) {
            if (address == null) {
                throw new IllegalArgumentException("no receiver address");
            }
            if (fileSendThread != null) {
                fileSendThread.cancel();
            }
            fileSendThread = new FileSendThread(address, port, items);
            fileSendThread.start();
        }

        public void cancel() {
            if (fileSendThread != null) {
                fileSendThread.cancel();
            }
        }
    }

    private WifiManager wifiManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScanResultAvailableReceiver scanResultAvailableReceiver;
    private ConnectivityChangeReceiver connectivityChangeReceiver;
    private FileSendThread fileSendThread;
    private String targetSsid;
    private SendBinder binder;

    @Override
    public void onCreate() {
        super.onCreate();
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        scanResultAvailableReceiver = new ScanResultAvailableReceiver();
        connectivityChangeReceiver = new ConnectivityChangeReceiver();
        binder = new SendBinder();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        scanResultAvailableReceiver.unregister();
        connectivityChangeReceiver.unregister();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Reports every receiver in the scan results, each once.
     */
    @Override
    public void onScanResultsAvailable() {
        ArrayList<FileInfo> receivers = new ArrayList<FileInfo>();
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult result : results) {
                FileInfo info = ConnectCommand.parse(result.SSID);
                if (info != null && !receivers.contains(info)) receivers.add(info);
            }
        }
        ScanResultReceiver.sendScanResults(receivers);
    }

    @Override
    public void onWifiConnected(NetworkInfo networkInfo) {
        if (targetSsid != null && targetSsid.equals(currentSsid())) {
            ConnectToTargetWifiReceiver.sendSsid(targetSsid);
        }
    }

    /**
     * The network Wi-Fi is connected to, without the quotes WifiInfo puts around it; null if none.
     */
    private String currentSsid() {
        WifiInfo info = wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
