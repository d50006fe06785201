/*
 * Ends a send session by writing the finish command to the peer, reporting the outcome through a
 * progress broadcast, and closing the stream whether or not the write succeeded.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Action;

import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;

import java.io.BufferedOutputStream;
import java.io.IOException;

public class FinishAction {
    // 发送完成命令
    public static void sendFinish(BufferedOutputStream outputStream) {
        try {
            // 发送完成命令
            outputStream.write("WifiSend SendFinish V1.0\r\n\r\n".getBytes("ISO8859-1"));
            outputStream.flush(); // 刷新输出流

            SendStateChangedReceiver.broadcastProgress(null, TransferState.AllFinish, 1.0F);
        } catch (IOException e) {
            e.printStackTrace();

            // A failed write or flush reports Error with progress 0 instead of AllFinish.
            SendStateChangedReceiver.broadcastProgress(null, TransferState.Error, 0.0F);
        } finally {
            // 关闭连接
            try {
                // Closing in finally leaves the caller's stream unusable after this call, on
                // success or failure.
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
