/*
 * Sends a list of files to one receiver address, one TCP connection per file, on a background
 * thread. For each item it connects, waits for the receiver to answer "READY", streams the item
 * through FileSender and closes the connection. A failure on one item is logged and the loop moves
 * on to the next. After the loop, one more connection carries the finish message. The current
 * socket is kept in the shared SenderSettings.socket, so cancel() can close whatever connection is
 * open from another thread.
 */
package com.kk.kkfilemanager.Category.Sender.transfer.Action.Send;

import com.kk.kkfilemanager.Category.Sender.SenderSettings;
import com.kk.kkfilemanager.Category.Sender.transfer.Action.FinishAction;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.KKFileManagerApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;

public class FileSendThread extends Thread {
    /**
     * Checked before each item; once cancel() sets it, no further items are started.
     */
    private boolean cancelled = false;

    private InetAddress hostAddress;
    private int port;
    private List<TransferItem> files;

    public FileSendThread(InetAddress hostAddress, int port, List<TransferItem> files) {
        this.hostAddress = hostAddress;
        this.port = port;
        this.files = files;
    }
    @Override
    public void run() {
        try {
            // Reset on entry, so a cancel() that happens before the thread starts has no effect.
            cancelled = false;
            for (int i = 0; i < files.size() && !cancelled; i++) {
                try {
                    SenderSettings.socket = new Socket();
                    InetSocketAddress socketAddress = new InetSocketAddress(hostAddress, port);
                    // Times out after 30 seconds (30 * 1000 ms) if the receiver does not accept.
                    SenderSettings.socket.connect(socketAddress, 30 * 1000);
                    TransferItem transferItem = files.get(i);
                    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(SenderSettings.socket.getOutputStream());
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(SenderSettings.socket.getInputStream());
                    // The receiver must answer before any file data is written; any other reply,
                    // or a closed stream, aborts only this item through the catch below.
                    if (!isReady(bufferedInputStream)) {
                        throw new IOException("Not Ready");
                    }
                    FileSender.sendFile(bufferedOutputStream, transferItem);
                    bufferedOutputStream.flush();
                    bufferedOutputStream.close();
                    bufferedInputStream.close();
                    SenderSettings.socket.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                    try {
                        SenderSettings.socket.close();
                    } catch (IOException e) {
                        // Ignore
                    }
                }
            }
            // Runs whether the loop finished, was cancelled or skipped failed items. This connect
            // has no explicit timeout, and a failure here reaches the outer catch.
            SenderSettings.socket = new Socket(hostAddress, port);
            BufferedOutputStream bufferedOutputStream1 = new BufferedOutputStream(SenderSettings.socket.getOutputStream());
            FinishAction.sendFinish(bufferedOutputStream1);
        } catch (Exception ex) {
            ex.printStackTrace();
            KKFileManagerApplication.showToast("Sorry,transfer failed,please tap the \"retry\"");
            SendStateChangedReceiver.broadcastProgress(null, TransferState.Error, 0f);
        }
    }


    /**
     * Makes a single read of up to 512 bytes and decodes it as UTF-8. The reply counts only if
     * those bytes are exactly "READY": "READY\n", or a reply split across two reads, returns
     * false.
     */
    public boolean isReady(BufferedInputStream bufferedInputStream) throws IOException{
        byte[] buffer = new byte[512];
        int len = bufferedInputStream.read(buffer);
        if(len == -1) {
            return false;
        } else {
            return "READY".equals(new String(buffer, 0, len, Charset.forName("UTF-8")));
        }
    }


    /**
     * Sets the flag and closes the shared socket, so a blocking connect, read or write in run()
     * throws and the loop stops.
     */
    public void cancel() {
        cancelled = true;
        if (SenderSettings.socket != null && !SenderSettings.socket.isClosed()) {
            try {
                SenderSettings.socket.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }
}
