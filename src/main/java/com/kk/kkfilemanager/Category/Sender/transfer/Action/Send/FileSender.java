package com.kk.kkfilemanager.Category.Sender.transfer.Action.Send;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.exception.TransferIOException;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Writes one file on a connection the receiver has answered "READY" on. The request is a header
 * in UTF-8, then the bytes of the range:
 * <pre>
 * WifiSend SendFile V1.0
 * uuid: 3f2c...
 * name: a.jpg
 * type: image
 * range: 0-52311
 * (empty line)
 * </pre>
 * Lines end in CRLF. The range is begin-end with end exclusive, so it carries end - begin bytes.
 */
public class FileSender {
    public static final String COMMAND = "SendFile";

    public static void sendFile(BufferedOutputStream outputStream, TransferItem item) throws IOException {
        ByteRange range = item.getRange() == null ? ByteRange.forFile(item.getPath()) : item.getRange();
        TransferType type = item.getType() == null ? TransferType.file : item.getType();
        String name = item.getFileName() == null ? new File(item.getPath()).getName() : item.getFileName();
        String header = "WifiSend " + COMMAND + " V1.0\r\n"
                + "uuid: " + item.getId() + "\r\n"
                + "name: " + name + "\r\n"
                + "type: " + type.name() + "\r\n"
                + "range: " + range.getBeginByte() + "-" + range.getEndByte() + "\r\n"
                + "\r\n";
        outputStream.write(header.getBytes("UTF-8"));

        long total = range.getEndByte() - range.getBeginByte();
        long sent = 0;
        float reported = 0f;
        SendStateChangedReceiver.broadcastProgress(item.getId(), TransferState.Sending, 0f);
        RandomAccessFile file = new RandomAccessFile(item.getPath(), "r");
        try {
            file.seek(range.getBeginByte());
            byte[] buffer = new byte[8192];
            while (sent < total) {
                int len = file.read(buffer, 0, (int) Math.min(buffer.length, total - sent));
                if (len < 0) {
                    throw new TransferIOException("file shorter than its range: " + item.getPath());
                }
                outputStream.write(buffer, 0, len);
                sent += len;
                // One broadcast per whole percent at most.
                float percent = (float) sent / total;
                if (percent - reported >= 0.01f && sent < total) {
                    reported = percent;
                    SendStateChangedReceiver.broadcastProgress(item.getId(), TransferState.Sending, percent);
                }
            }
        } finally {
            file.close();
        }
        outputStream.flush();
        SendStateChangedReceiver.broadcastProgress(item.getId(), TransferState.Finish, 1f);
    }
}
