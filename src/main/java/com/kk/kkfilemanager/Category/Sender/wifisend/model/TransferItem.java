package com.kk.kkfilemanager.Category.Sender.wifisend.model;

import com.kk.kkfilemanager.Category.Sender.transfer.ByteRange;

import java.io.Serializable;
import java.util.UUID;

/**
 * One file of a transfer: its id, path, name, byte range, type, state and progress (0..1). The id
 * keys every progress broadcast, so a new item gets a random UUID.
 */
public class TransferItem implements Serializable {
    private String id;
    private String path;
    private String name;
    private ByteRange range;
    private TransferType type;
    private TransferState state;
    private float progress;

    public TransferItem() {
        this(UUID.randomUUID().toString());
    }

    public TransferItem(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ByteRange getRange() {
        return range;
    }

    public void setRange(ByteRange range) {
        this.range = range;
    }

    public TransferType getType() {
        return type;
    }

    public void setType(TransferType type) {
        this.type = type;
    }

    public TransferState getState() {
        return state;
    }

    public void setState(TransferState state) {
        this.state = state;
    }

    public float getPercent() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * The folder under AppDirectory.appDir that a received file of this type is saved in, e.g.
     * "image"; "other" when the type is unknown.
     */
    public String getCategory() {
        return type == null ? "other" : type.name();
    }
}
