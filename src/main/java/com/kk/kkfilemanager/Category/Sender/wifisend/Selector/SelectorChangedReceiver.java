/*
 * Reports each single selection change, either one more or one fewer, from selector code to a
 * listener such as SelectorActivity, through a broadcast limited to this app. The action is the
 * class name, given to the base receiver in the constructor, and changes are forwarded only when a
 * listener is set.
 */
package com.kk.kkfilemanager.Category.Sender.wifisend.Selector;

import android.content.Context;
import android.content.Intent;

import com.kk.kkfilemanager.Category.Sender.wifisend.BaseReceiver;
import com.kk.kkfilemanager.KKFileManagerApplication;

/**
 * 文件选择器选择文件改变时的广播
 */
public class SelectorChangedReceiver extends BaseReceiver {
    private SelectionListener listener;

    public SelectorChangedReceiver() {
        super(SelectorChangedReceiver.class.getName());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action compared here is the one the base receiver stored from the constructor
        // argument.
        if (intent.getAction().equals(action)) {
            if (listener != null) {
                // A missing extra reads as false, so the listener treats it as a decrease.
                boolean increase = intent.getBooleanExtra("increase", false);
                listener.onSelectionChanged(increase);
            }
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public static void sendSelectionChanged(boolean increase) {
        Intent intent = new Intent(SelectorChangedReceiver.class.getName());
        // Setting the package keeps the broadcast inside this app.
        intent.setPackage(KKFileManagerApplication.getInstance().getPackageName());
        intent.putExtra("increase", increase);
        KKFileManagerApplication.getInstance().sendBroadcast(intent);
    }

    public interface SelectionListener {
        public void onSelectionChanged(boolean increase);
    }

}
