/*
 * String helpers for the transfer protocol that pull the command word from a header line and the
 * last segment from a file path.
 */
package com.kk.kkfilemanager.Category.Sender.transfer;

import android.text.TextUtils;

import com.kk.kkfilemanager.Category.Sender.transfer.exception.FirstLineFormatException;

import java.io.File;

public class TransferUtils {
    // 解析请求头命令
    public static String parseHeader(String header) {
        // 将请求头按空格分割成数组
        String[] array = TextUtils.split(header, " ");
        // 判断数组长度是否为3且第一个元素是否为"WifiSend"
        if (array.length == 3 && array[0].equals("WifiSend")) {
            // 返回第二个元素
            return array[1];
        } else {
            // 抛出异常
            throw new FirstLineFormatException(header);
        }
    }

    // 获取完整的文件名
    public static String getFileName(String path) {
        // 找到文件路径最后一个分隔符的位置
        int index = path.lastIndexOf(File.separatorChar);
        // 返回文件名
        return path.substring(index + 1);
    }
}
