package com.kk.kkfilemanager.Category.Sender.transfer.Action.Receive;

import com.kk.kkfilemanager.Category.Sender.transfer.AppDirectory;
import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;
import com.kk.kkfilemanager.Category.Sender.transfer.TransferUtils;
import com.kk.kkfilemanager.Category.Sender.transfer.exception.FirstLineFormatException;
import com.kk.kkfilemanager.Category.Sender.transfer.exception.TransferIOException;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.ReceivingStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.Receiver.SendStateChangedReceiver;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferItem;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferState;
import com.kk.kkfilemanager.Category.Sender.wifisend.model.TransferType;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

/**
 * Listens on a port and takes one connection at a time. Each connection is answered "READY", then
 * carries one request (see FileSender): "SendFile" saves the file as
 * AppDirectory.appDir/&lt;category&gt;/&lt;name&gt;, "SendFinish" ends the transfer. The port is bound
 * in the constructor, so a sender may connect as soon as the thread exists.
 */
public class ReceiveThread extends Thread {
    private static final int MAX_LINE = 8192;

    private ServerSocket serverSocket;
    private Socket client;
    private volatile boolean running = true;
    private boolean started = false;

    public ReceiveThread(int port) {
        try {
            serverSocket = new ServerSocket();
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
        } catch (IOException e) {
            e.printStackTrace();
            closeQuietly();
            serverSocket = null;
        }
    }

    @Override
    public void run() {
        if (serverSocket == null || !serverSocket.isBound()) {
            ReceivingStateChangedReceiver.sendState(-1);
            return;
        }
        while (running) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                // stopReceiving closed the server socket
                break;
            }
            synchronized (this) {
                client = socket;
            }
            if (!started) {
                started = true;
                SendStateChangedReceiver.sendAllTasksStart();
            }
            receive(socket);
            synchronized (this) {
                client = null;
            }
        }
        closeQuietly();
    }

    /**
     * Ends the loop: closes the listening socket and the connection being received, if any.
     */
    public void stopReceiving() {
        running = false;
        closeQuietly();
    }

    private synchronized void closeQuietly() {
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
            // Ignore
        }
        try {
            if (client != null) client.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    private void receive(Socket socket) {
        String uuid = null;
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            try {
                out.write("READY".getBytes("UTF-8"));
                out.flush();
            } catch (IOException e) {
                // The finish request is sent without waiting for READY and may be closed already.
            }
            String command = TransferUtils.parseHeader(readLine(in));
            HashMap<String, String> fields = new HashMap<String, String>();
            String line;
            while ((line = readLine(in)).length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) fields.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
            if ("SendFinish".equals(command)) {
                SendStateChangedReceiver.broadcastProgress(null, TransferState.AllFinish, 1f);
            } else if ("SendFile".equals(command)) {
                uuid = fields.get("uuid");
                receiveFile(in, uuid, fields);
            } else {
                throw new FirstLineFormatException(command);
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            if (uuid != null) {
                SendStateChangedReceiver.broadcastProgress(uuid, TransferState.Error, 0f);
            }
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    private void receiveFile(InputStream in, String uuid, HashMap<String, String> fields) throws IOException {
        TransferType type = TransferType.file;
        for (TransferType t : TransferType.values()) {
            if (t.name().equals(fields.get("type"))) type = t;
        }
        ByteRange range = new ByteRange(fields.get("range"));
        // Only the last part of the name counts, so a sender cannot write outside the folder.
        String name = TransferUtils.getFileName(String.valueOf(fields.get("name")));
        TransferItem item = new TransferItem(uuid);
        item.setType(type);
        File dir = new File(AppDirectory.appDir, item.getCategory());
        dir.mkdirs();
        File file = new File(dir, name);
        SendStateChangedReceiver.broadcastFileBegin(uuid, name, file.getPath(), range, type);

        long total = range.getEndByte() - range.getBeginByte();
        long received = 0;
        float reported = 0f;
        RandomAccessFile output = new RandomAccessFile(file, "rw");
        try {
            // The file grows as bytes arrive, so a broken transfer leaves only what was received.
            output.setLength(range.getBeginByte());
            output.seek(range.getBeginByte());
            byte[] buffer = new byte[8192];
            while (received < total) {
                int len = in.read(buffer, 0, (int) Math.min(buffer.length, total - received));
                if (len < 0) {
                    throw new TransferIOException("connection closed after " + received + " of " + total + " bytes");
                }
                output.write(buffer, 0, len);
                received += len;
                float percent = (float) received / total;
                if (percent - reported >= 0.01f && received < total) {
                    reported = percent;
                    SendStateChangedReceiver.broadcastProgress(uuid, TransferState.Sending, percent);
                }
            }
        } finally {
            output.close();
        }
        SendStateChangedReceiver.broadcastProgress(uuid, TransferState.Finish, 1f);
    }

    /**
     * One header line in UTF-8 without its CRLF; "" at the end of the stream.
     */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (line.size() >= MAX_LINE) throw new TransferIOException("header line too long");
            line.write(b);
        }
        String s = line.toString("UTF-8");
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
