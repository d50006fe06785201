/*
 * Carries three kinds of send-side events on a single broadcast action, told apart by an integer
 * "flag" extra: 1 for progress, 2 for a file starting, and 3 for all tasks started. Each static
 * broadcast method sets its flag and extras. onReceive reads the flag and hands the matching
 * extras to the one listener set for that kind. The listeners are independent and optional, and an
 * event whose listener is unset is dropped.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;
import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * 文件发送状态改变时对应的broadcast receiver
 */
public class SendStateChangedReceiver extends BaseReceiver {
    private static final String ACTION = SendStateChangedReceiver.class.getName();
    private static String TAG = SendStateChangedReceiver.class.getSimpleName();
    private ProgressListener progressListener;
    private NewTaskListener newTaskListener;
    private AllTasksStartListener allTasksStartListener;

    public SendStateChangedReceiver() {
        super(ACTION);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ACTION.equals(intent.getAction())) {
            // A missing flag reads as 0, which matches no branch, so the intent is ignored.
            int flag = intent.getIntExtra("flag", 0);
            if (flag == 1) {
                if (progressListener != null) {
                    String uuid = intent.getStringExtra("uuid");
                    // State, range and type travel as Serializable extras and are cast back here,
                    // so their keys and types must match the sending methods.
                    TransferState state = (TransferState) intent.getSerializableExtra("state");
                    // The percent is a fraction from 0 to 1, and it defaults to 0 when absent.
                    float percent = intent.getFloatExtra("percent", 0);
                    progressListener.onProgress(uuid, state, percent);
                }
            } else if (flag == 2) {
                if (newTaskListener != null) {
                    String uuid = intent.getStringExtra("uuid");
                    String filePath = intent.getStringExtra("filePath");
                    String fileDesc = intent.getStringExtra("fileDesc");
                    // The keys read here must match broadcastFileBegin exactly, or the listener
                    // receives nulls.
                    ByteRange range = (ByteRange) intent.getSerializableExtra("range");
                    TransferType type = (TransferType) intent.getSerializableExtra("type");
                    newTaskListener.onBeginTransfer(uuid, filePath, fileDesc, range, type);
                }
            } else if (flag == 3) {
                if (allTasksStartListener != null) {
                    allTasksStartListener.onAllTasksStart();
                }
            }
        }
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setNewTaskListener(NewTaskListener newTaskListener) {
        this.newTaskListener = newTaskListener;
    }

    public void setAllTasksStartListener(AllTasksStartListener allTasksStartListener) {
        this.allTasksStartListener = allTasksStartListener;
    }

    /**
     * Flag 1 reports progress for the transfer named by uuid, passing the state and the fraction
     * unchanged.
     */
    public static void broadcastProgress(String uuid, TransferState state, float percent) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("flag", 1);
        intent.putExtra("uuid", uuid);
        intent.putExtra("state", state);
        intent.putExtra("percent", percent);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
    }

    /**
     * Flag 2 announces a new task with its file path, description, byte range and transfer type.
     */
    public static void broadcastFileBegin(String uuid, String filePath, String fileDesc,
            ByteRange range, TransferType type) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("flag", 2);
        intent.putExtra("uuid", uuid);
        intent.putExtra("filePath", filePath);
        intent.putExtra("fileDesc", fileDesc);
        intent.putExtra("range", range);
        intent.putExtra("type", type);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
        Log.i(TAG, "sendBeginTranBroadcast yyf2");
    }

    /**
     * Flag 3 carries no extras other than the flag.
     */
    public static void sendAllTasksStart() {
        Intent intent = new Intent(ACTION);
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("flag", 3);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
        Log.i(TAG, "sendAllTasksStartBroadcast yyf3");
    }

    public interface ProgressListener {
        public void onProgress(String uuid, TransferState state, float percent);
    }

    public interface NewTaskListener {
        public void onBeginTransfer(String uuid, String filePath, String fileDesc, ByteRange range,
                TransferType type);
    }

    public interface AllTasksStartListener {
        public void onAllTasksStart();
    }

}
