package com.kk.kkfilemanager.Category.Sender.wifisend.model;

import java.io.Serializable;

/**
 * A receiver found by the scan: its device name and avatar index, both carried in its hotspot name
 * (see ConnectCommand). Two infos with the same name and avatar are equal.
 */
public class FileInfo implements Serializable {
    private String name;
    private int avatar;

    public FileInfo(String name, int avatar) {
        this.name = name;
        this.avatar = avatar;
    }

    public String getName() {
        return name;
    }

    public int getAvatar() {
        return avatar;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FileInfo)) return false;
        FileInfo other = (FileInfo) obj;
        return avatar == other.avatar && (name == null ? other.name == null : name.equals(other.name));
    }

    @Override
    public int hashCode() {
        return (name == null ? 0 : name.hashCode()) * 31 + avatar;
    }
}
