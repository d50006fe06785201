package com.kk.kkfilemanager.Category.FTPService;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.kk.kkfilemanager.KKFileManagerApplication;
import com.kk.kkfilemanager.R;

import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.swiftp.Defaults;
import org.swiftp.Globals;
import org.swiftp.MyLog;
import org.swiftp.UiUpdater;

import java.io.File;
import java.net.InetAddress;
import java.util.Collections;

/**
 * Runs an FTP server (Apache FtpServer) while started: anonymous login with write access, rooted
 * at the directory given to Globals.setChrootDir, on port 2121 of every interface of this device.
 * It keeps Wi-Fi and the CPU awake, runs in the foreground, and tells the UiUpdater handlers when
 * it starts or stops.
 */
public class FTPServerService extends Service {
    private static final int PORT = 2121;
    private static volatile FtpServer server;

    private final MyLog logger = new MyLog(getClass().getName());
    private WifiManager.WifiLock wifiLock;
    private PowerManager.WakeLock wakeLock;
    private volatile boolean destroyed;

    public static boolean isRunning() {
        FtpServer running = server;
        return running != null && !running.isStopped();
    }

    /** True when Wi-Fi is on and connected to a network. */
    public static boolean isWifiEnabled() {
        Context context = context();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifi == null || wifi.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
            return false;
        }
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    /** This device's address on the Wi-Fi network, or null without one. */
    public static InetAddress getWifiIp() {
        if (!isWifiEnabled()) {
            return null;
        }
        WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi.getConnectionInfo().getIpAddress();
        if (ip == 0) {
            return null;
        }
        try {
            // The int holds the address low byte first.
            return InetAddress.getByAddress(new byte[] {(byte) ip, (byte) (ip >> 8), (byte) (ip >> 16), (byte) (ip >> 24)});
        } catch (Exception e) {
            return null;
        }
    }

    public static int getPort() {
        return PORT;
    }

    private static Context context() {
        Context context = Globals.getContext() != null ? Globals.getContext() : KKFileManagerApplication.getInstance();
        return context.getApplicationContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (server == null && wakeLock == null) {
            acquireLocks();
            startInForeground();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    startServer();
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private void startServer() {
        File root = Globals.getChrootDir() != null ? Globals.getChrootDir() : new File(Defaults.chrootDir);
        try {
            FtpServerFactory factory = new FtpServerFactory();
            ListenerFactory listener = new ListenerFactory();
            listener.setPort(PORT);
            factory.addListener("default", listener.createListener());
            ConnectionConfigFactory config = new ConnectionConfigFactory();
            config.setAnonymousLoginEnabled(true);
            factory.setConnectionConfig(config.createConnectionConfig());
            BaseUser user = new BaseUser();
            user.setName("anonymous");
            user.setHomeDirectory(root.getAbsolutePath());
            user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
            factory.getUserManager().save(user);
            FtpServer ftpServer = factory.createServer();
            ftpServer.start();
            synchronized (this) {
                if (destroyed) {
                    ftpServer.stop();
                } else {
                    server = ftpServer;
                    logger.l(Log.INFO, "Server started at " + root + " on port " + PORT);
                }
            }
        } catch (Exception e) {
            logger.w("Server failed to start: " + e);
            Globals.setLastError(e.toString());
            stopSelf();
        }
        UiUpdater.updateClients();
    }

    @Override
    public void onDestroy() {
        final FtpServer running;
        synchronized (this) {
            destroyed = true;
            running = server;
            server = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (running != null) {
                    running.stop();
                }
                UiUpdater.updateClients();
            }
        }).start();
        if (wifiLock != null) {
            wifiLock.release();
        }
        if (wakeLock != null) {
            wakeLock.release();
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void acquireLocks() {
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "kkfilemanager:ftp");
        wifiLock.acquire();
        PowerManager power = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = power.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "kkfilemanager:ftp");
        wakeLock.acquire();
    }

    /** Keeps the server alive while the app is in the background; the notification opens FtpActivity. */
    private void startInForeground() {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("ftp", "FTP", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "ftp");
        } else {
            builder = new Notification.Builder(this);
        }
        Intent intent = new Intent(this, FtpActivity.class);
        InetAddress address = getWifiIp();
        builder.setSmallIcon(R.drawable.icon)
                .setContentTitle("FTP")
                .setContentText(address != null ? "ftp://" + address.getHostAddress() + ":" + PORT : "")
                .setContentIntent(PendingIntent.getActivity(this, 0, intent,
                        Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0))
                .setOngoing(true);
        startForeground(1, builder.build());
    }
}
