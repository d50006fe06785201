/*
 * Holds sender state shared process-wide in static fields: the avatar icons, the chosen icon
 * index, the device model, and the peer address and socket.
 */
package com.kk.kkfilemanager.Category.Sender;

import android.os.Build;

import com.kk.kkfilemanager.R;

import java.net.InetAddress;
import java.net.Socket;

public class SenderSettings {
    // 图标ID
    public static int[] icons = new int[]{
            R.drawable.sender_portrait,
    };

    // 当前图标索引
    public static int iconIndex = 0;

    // 设备型号
    public static String deviceModel = Build.MODEL;

    // IP地址
    public static InetAddress address = null;

    // Socket对象
    public static Socket socket = null;

    // 获取当前图标
    public static int getCurrentIcon() {
        // The modulo wraps the index, so with the single icon here an index of 3 still yields
        // icons[0].
        return icons[iconIndex % icons.length];
    }
}
