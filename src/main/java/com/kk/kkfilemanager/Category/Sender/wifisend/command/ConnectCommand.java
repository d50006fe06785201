package com.kk.kkfilemanager.Category.Sender.wifisend.command;

import com.kk.kkfilemanager.Category.Sender.wifisend.model.FileInfo;

import java.nio.charset.Charset;

/**
 * A receiver announces itself through the name of its hotspot: PREFIX, the avatar index, "-", the
 * device name, cut to the 32 bytes an SSID may hold. For example "KKShare-0-Pixel 7".
 */
public class ConnectCommand {
    public static final String PREFIX = "KKShare-";
    private static final int MAX_SSID_BYTES = 32;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The hotspot name (SSID, without quotes) for this receiver.
     */
    public static String create(FileInfo info) {
        String ssid = PREFIX + info.getAvatar() + "-" + (info.getName() == null ? "" : info.getName());
        // Cut whole characters, so a multi-byte one is never split.
        while (ssid.getBytes(UTF8).length > MAX_SSID_BYTES) {
            ssid = ssid.substring(0, ssid.offsetByCodePoints(ssid.length(), -1));
        }
        return ssid;
    }

    /**
     * The receiver named by a hotspot SSID (quoted or not), or null when the SSID was not made by
     * create.
     */
    public static FileInfo parse(String ssid) {
        if (ssid == null) return null;
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        if (!ssid.startsWith(PREFIX)) return null;
        int dash = ssid.indexOf('-', PREFIX.length());
        if (dash < 0) return null;
        try {
            int avatar = Integer.parseInt(ssid.substring(PREFIX.length(), dash));
            return new FileInfo(ssid.substring(dash + 1), avatar);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
