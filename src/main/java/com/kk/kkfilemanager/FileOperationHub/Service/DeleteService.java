/*
 * Deletes a batch of paths in the background when the service is started with the action
 * "ACTION_DELETE_START". A worker thread reads the "currentPath" and "selectedFile" extras and
 * deletes each path through FileDeleter, posting one delayed message per file, numbered 1 to n.
 * The handler receives these messages, and when message n arrives it stops the service and
 * broadcasts "android.intent.action.FILE_LIST_CHANGED". "ACTION_DELETE_CANCEL" only calls
 * stopSelf, which does not interrupt a worker thread that is already running.
 */
package com.kk.kkfilemanager.FileOperationHub.Service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.kk.kkfilemanager.FileOperationHub.delete.FileDeleter;
import com.kk.kkfilemanager.KKFileManagerApplication;

import java.util.List;

public class DeleteService extends Service {

    private List<String> selectedFiles;

    private String currentPath;

    private Context context;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the service, which is
     * the main thread, so handleMessage runs there and reads the selectedFiles list written by the
     * worker.
     */
    DeleteHandler handler = new DeleteHandler();

    private class DeleteHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The last message of the batch means every selected file was handled
            if (msg.what == selectedFiles.size()) {
                stopSelf();
                Intent intent = new Intent("android.intent.action.FILE_LIST_CHANGED");
                context.sendBroadcast(intent);
            }
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        if (("ACTION_DELETE_START").equals(intent.getAction())) {
            new Thread() {
                @Override
                public void run() {
                    // The application context is used because the worker outlives no Activity, and
                    // FileDeleter needs a context for the content resolver.
                    context = KKFileManagerApplication.getInstance();

                    currentPath = intent.getStringExtra("currentPath");
                    FileDeleter fileDeleter = new FileDeleter(currentPath);
                    selectedFiles = intent.getStringArrayListExtra("selectedFile");

                    for (int i = 0; i < selectedFiles.size(); i++) {
                        String file = selectedFiles.get(i);
                        fileDeleter.deleteDocument(context, file);
                        // The message number is the count of files handled so far. For three
                        // files, messages 1, 2 and 3 are each posted 100 ms after their deletion,
                        // and only 3 equals size() in the handler.
                        handler.sendEmptyMessageDelayed( i + 1, 100);
                    }
                }
            }.start();
        } else if ("ACTION_DELETE_CANCEL".equals(intent.getAction())) {
            stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {}

}
