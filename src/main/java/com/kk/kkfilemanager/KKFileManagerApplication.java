/*
 * Sets up application-wide state and shared services. onCreate installs multidex and records the
 * singleton. It then stores internal and SD card storage summaries in static fields, starts
 * analytics and display scaling, and wraps the default uncaught-exception handler. The OneDrive
 * client lives in an AtomicReference: signIn builds it through the SDK login flow,
 * getOneDriveClient hands it out and throws until sign-in has succeeded, and logout clears it
 * again. The remaining helpers show toasts from any thread, check connectivity, and lazily create
 * one shared bitmap cache.
 */
package com.kk.kkfilemanager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.LruCache;
import android.widget.Toast;

import com.kk.kkfilemanager.Category.cloudstorage.OneDrive.OneDriveAuthCallback;
import com.kk.kkfilemanager.util.DisplayScaler;
import com.kk.kkfilemanager.util.FileAssistantUtil;
import com.onedrive.sdk.authentication.MSAAuthenticator;
import com.onedrive.sdk.concurrency.ICallback;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.core.DefaultClientConfig;
import com.onedrive.sdk.core.IClientConfig;
import com.onedrive.sdk.extensions.IOneDriveClient;
import com.onedrive.sdk.extensions.OneDriveClient;
import com.onedrive.sdk.logger.LoggerLevel;
import com.umeng.commonsdk.UMConfigure;

import java.util.List;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

public class KKFileManagerApplication extends MultiDexApplication {
    /**
     * Both are filled once in onCreate from the same volume list; false selects internal storage
     * and true the removable card.
     */
    public static FileAssistantUtil.FileSummary localStorage, sdCardStorage;
    /** The folder the file browser shows last; the home screen's search starts there. null until one is shown. */
    public static FileItem currentFolder;
    private LruCache<String, Bitmap> bitmapCache;
    private ConnectivityManager connectivityManager;

    /**
     * A null value means no signed-in client, either before signIn succeeds or after logout
     * succeeds.
     */
    private final AtomicReference<IOneDriveClient> oneDriveClient = new AtomicReference<IOneDriveClient>();

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        com.blankj.utilcode.util.Utils.init(this);
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getInstance and showToast depend on this assignment, so before onCreate they see null.
        instance=this;
        List<StorageVolume> volumes = StorageVolume.getVolumes(this);
        localStorage = StorageVolume.getStorageInfo(volumes, false);
        sdCardStorage = StorageVolume.getStorageInfo(volumes, true);
        UMConfigure.init(this, 1, null);
        DisplayScaler.init(this);
        // The previous handler is saved before it is replaced, so every crash that is not a
        // timeout still reaches it.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (e != null) {
                    // A TimeoutException on any thread ends the process at once without the normal
                    // crash handling. Every other throwable, and a null one, is forwarded to the
                    // saved handler.
                    if (e instanceof TimeoutException) {
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }else{
                        defaultExceptionHandler.uncaughtException(t, e);
                    }
                }else{
                    defaultExceptionHandler.uncaughtException(t, e);
                }
            }
        });
    }

    private Thread.UncaughtExceptionHandler defaultExceptionHandler;
    static Application instance;
    public static Application getInstance(){
        return instance;
    }

    public static void showToast(final String message) {
        // Posting to the main looper lets background threads call this; the toast uses the
        // application context.
        Handler handler=new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private IClientConfig createClientConfig() {
        final IClientConfig config = DefaultClientConfig.createWithAuthenticator(new MSAAuthenticator() {
            @Override
            public String getClientId() {
                return "YOUR_ONEDRIVE_CLIENT_ID";
            }

            @Override
            public String[] getScopes() {
                // Offline access lets the authenticator keep the sign-in beyond the current
                // session.
                return new String[]{"onedrive.readwrite", "onedrive.appfolder", "wl.offline_access"};
            }
        });
        config.getLogger().setLoggingLevel(LoggerLevel.Debug);
        return config;
    }

    /**
     * The result is inverted: false means a network is connected and true means none is. In the
     * false case a toast is shown and Wi-Fi settings open. NEW_TASK is required because the
     * activity is started from the application context.
     */
    public synchronized boolean checkNetwork() {
        NetworkInfo mNetwork=connectivityManager.getActiveNetworkInfo();
        if(mNetwork!=null&&mNetwork.isConnected()){
            return false;
        }else{
            Toast.makeText(this, this.getString(R.string.wifi_unavailable_error_message), Toast.LENGTH_LONG).show();
            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(wifiSettingsIntent);
            return true;
        }
    }

    public void logout() {
        // Logging out with no client is a no-op.
        if (oneDriveClient.get() == null) {
            return;
        }
        oneDriveClient.get().getAuthenticator().logout(new ICallback<Void>() {
            @Override
            public void success(final Void result) {
                onLogoutSuccess(result);
            }

            public void onLogoutSuccess(Void result) {
                // The reference is cleared only after the SDK confirms logout; on failure the
                // client stays usable.
                KKFileManagerApplication.this.oneDriveClient.set(null);
            }

            @Override
            public void failure(final ClientException ex) {
                Toast.makeText(getBaseContext(), "Logout error " + ex, Toast.LENGTH_LONG).show();
            }
        });
    }

    public synchronized IOneDriveClient getOneDriveClient() {
        if (oneDriveClient.get() == null) {
            // Callers must complete signIn first; this also throws after a successful logout.
            throw new UnsupportedOperationException("Unable to generate a new service object");
        }
        return oneDriveClient.get();
    }

    public synchronized void signIn(final Activity activity, final ICallback<Void> callback) {
        OneDriveAuthCallback oneDriveAuthCallback=new OneDriveAuthCallback(activity){
            @Override
            public void success(final IOneDriveClient result) {
                onClientCreated(result);
            }

            public void onClientCreated(IOneDriveClient client) {
                // The client is stored before the caller's callback runs, so that callback can
                // already use getOneDriveClient.
                KKFileManagerApplication.this.oneDriveClient.set(client);
                callback.success(null);
            }

            @Override
            public void failure(ClientException ex) {
                callback.failure(ex);
            }
        };
         // synchronized covers only starting the login; the callbacks above run later, outside the
         // lock.
         new OneDriveClient.Builder()
                .fromConfig(createClientConfig())
                .loginAndBuildClient(activity,oneDriveAuthCallback);
    }

    /**
     * With the default sizeOf every bitmap counts as one, so the cache holds at most 300 entries
     * whatever their byte size. Synchronization ensures only one cache is ever created.
     */
    public synchronized LruCache<String, Bitmap> getBitmapCache(){
        if(bitmapCache==null){
            bitmapCache=new LruCache<>(300);
        }
        return bitmapCache;
    }

}
