/*
 * Bound service for the receiving side. A client calls startReceive, which builds a connect
 * header, enables a hotspot with it and waits for the access-point-enabled broadcast. That
 * callback starts a ReceiveThread listening on port 8821. The access point and WiFi state
 * receivers are registered while waiting and unregistered by their callbacks. Progress goes out as
 * ReceivingStateChangedReceiver states 0 and then 1.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Action.Receive;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.kk.kkfilemanager.Category.Sender.transfer.MobileDataController;
import com.kk.kkfilemanager.Category.Sender.transfer.NetworkController.HotspotController;
import com.kk.kkfilemanager.Category.Sender.transfer.NetworkController.WifiApController;
import com.kk.kkfilemanager.Category.Sender.transfer.NetworkController.WifiStateBroadcastReceiver;
import com.kk.kkfilemanager.Category.Sender.transfer.NetworkController.WifiConfig;
import com.kk.kkfilemanager.Category.Sender.transfer.Receiver.ApStateBroadcastReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ReceivingStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.command.ConnectCommand;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.FileInfo;

/**
 * 提供接收服务的服务类
 */
public class ReceiveService extends Service implements WifiStateBroadcastReceiver.WifiStateListener,
        ApStateBroadcastReceiver.ApStateListener {
    // 定义一个内部类ReceiveBinder，用于提供接收服务的对外接口
    public class ReceiveBinder extends Binder {

        // 启动接收服务
        public void startReceive(int count, String path) {
            ReceivingStateChangedReceiver.sendState(0);
            // The header, built from the path and file count, is handed to enableHotspot below.
            header = ConnectCommand.create(new FileInfo(path, count));
            // The listener is registered before the hotspot is enabled, so the enabled broadcast
            // cannot arrive while nothing is listening.
            apStateReceiver.setListener(ReceiveService.this);
            apStateReceiver.register();
            // Mobile data is turned off only when it reports on; a failed read reports off and
            // skips this.
            if (MobileDataController.isMobileDataEnabled()) {
                MobileDataController.setMobileDataEnabled(false);
            }
            hotspotController.enableHotspot(header);
            wifiStateReceiver.setListener(ReceiveService.this);
            wifiStateReceiver.register();
        }

        // 停止接收线程并关闭热点
        public void stopReceive() {
            if (receiveThread != null) {
                receiveThread.stopReceiving();
            }
            hotspotController.disableHotspot();
        }

        // 停止接收线程
        public void stopReceiveThread() {
            // Unlike stopReceive, this leaves the hotspot running.
            if (receiveThread != null) {
                receiveThread.stopReceiving();
            }
        }
    }

    // 初始化服务时调用的方法
    @Override
    public void onCreate() {
        // The helpers, receivers and binder are built once here; onBind returns this same binder
        // to every client, and the binder's methods rely on these fields being set.
        super.onCreate();

        // 创建WifiConfig对象
        wifiConfig = new WifiConfig();
        // 创建WifiApController对象
        wifiManager = new WifiApController(wifiConfig);
        // 创建HotspotController对象
        hotspotController = new HotspotController(this);
        // 创建ReceiveBinder对象
        binder = new ReceiveBinder();
        // 创建ApStateBroadcastReceiver对象
        apStateReceiver = new ApStateBroadcastReceiver();
        // 创建WifiStateBroadcastReceiver对象
        wifiStateReceiver = new WifiStateBroadcastReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // 当WiFi状态变化时调用的回调方法
    @Override
    public void onWifiStateChanged(int state) {
        // Only state 1 ends WiFi monitoring; other states leave the receiver registered.
        if (state == 1) {
            wifiStateReceiver.unregister();
        }
    }

    // 接收线程
    private ReceiveThread receiveThread;

    // 当热点开启后调用的回调方法
    @Override
    public void onApEnabled() {
        // The access point receiver is detached first, so later state broadcasts no longer reach
        // this callback.
        apStateReceiver.setListener(null);
        apStateReceiver.unregister();
        ReceivingStateChangedReceiver.sendState(1);

        // Any earlier thread is stopped before it is replaced, so only one receive thread stays
        // referenced.
        if (receiveThread != null) {
            receiveThread.stopReceiving(); // 停止接收线程
        }
        receiveThread = new ReceiveThread(8821);
        receiveThread.setName("接收进程");
        receiveThread.start(); // 开始接收线程
    }

    @Override
    public void onApDisabling() {
    }

    // 当热点关闭后调用的回调方法
    @Override
    public void onApDisabled() {
        // WiFi monitoring also ends when the hotspot goes off.
        wifiStateReceiver.unregister();
    }

    @Override
    public void onApEnabling() {
    }

    private WifiConfig wifiConfig;// WiFi配置

    private ApStateBroadcastReceiver apStateReceiver; // 热点状态广播接收器

    private String header;
    private WifiApController wifiManager;// 用于管理热点
    private HotspotController hotspotController;// 用于控制热点状态
    private WifiStateBroadcastReceiver wifiStateReceiver;// WiFi状态广播接收器
    private ReceiveBinder binder = null;
}
