/*
 * Passes a list of FileInfo from sendScanResults to registered instances as a Serializable bundle
 * extra on a broadcast limited to this app. The action is the class name, which the constructor
 * hands to the base receiver. Results are forwarded only when a listener is set.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.FileInfo;
import com.kk.kkfilemanager.KKFileManagerApplication;

import java.util.ArrayList;

/**
 * 扫描结果对应的广播
 */
public class ScanResultReceiver extends BaseReceiver {
    private ScanResultListener listener;

    public ScanResultReceiver() {
        super(ScanResultReceiver.class.getName());
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        // The action used here is the one stored by the base receiver from the constructor
        // argument.
        if (intent.getAction().equals(action)) {
            if (listener != null) {
                // The unchecked cast relies on sendScanResults having stored an
                // ArrayList<FileInfo> under "infos", so FileInfo must be Serializable.
                ArrayList<FileInfo> list = (ArrayList<FileInfo>) intent.getExtras().getSerializable("infos");
                listener.onScanResults(list);
            }
        }
    }

    public void setListener(ScanResultListener listener) {
        this.listener = listener;
    }

    public static void sendScanResults(ArrayList<FileInfo> list) {
        // This action string matches the one given to super in the constructor, so senders and
        // receivers meet.
        Intent intent = new Intent(ScanResultReceiver.class.getName());
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        Bundle bundle = new Bundle();
        bundle.putSerializable("infos", list);
        intent.putExtras(bundle);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
    }

    public interface ScanResultListener {
        public void onScanResults(ArrayList<FileInfo> list);
    }
}
