/*
 * Stand-in for UiUpdater of the FTP server library SwiFTP, which no registry serves.
 */
package org.swiftp;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * The UI handlers that want to hear of server state changes. A handler is listed at most once.
 */
public class UiUpdater {
    private static final List<Handler> clients = new ArrayList<Handler>();

    public static synchronized void registerClient(Handler client) {
        if (!clients.contains(client)) {
            clients.add(client);
        }
    }

    public static synchronized void unregisterClient(Handler client) {
        clients.remove(client);
    }

    /** Tells every listed handler that the server state changed (message 0). */
    public static synchronized void updateClients() {
        for (Handler client : clients) {
            client.sendEmptyMessage(0);
        }
    }
}
