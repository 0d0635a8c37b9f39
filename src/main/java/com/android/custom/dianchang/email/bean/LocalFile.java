package com.android.custom.dianchang.email.bean;

import org.litepal.crud.LitePalSupport;

/**
 * An attachment of a cached mail: its name, MIME type, size in bytes and where it is saved once
 * downloaded. Setters return the object so they can be chained.
 */
public class LocalFile extends LitePalSupport {

    /** Stored as the localMsg_id column; not filled back when rows are read. */
    private LocalMsg localMsg;
    private String name;
    private String type;
    private long size;
    private String path;

    public LocalMsg getLocalMsg() {
        return localMsg;
    }

    public LocalFile setLocalMsg(LocalMsg localMsg) {
        this.localMsg = localMsg;
        return this;
    }

    public String getName() {
        return name;
    }

    public LocalFile setName(String name) {
        this.name = name;
        return this;
    }

    public String getType() {
        return type;
    }

    public LocalFile setType(String type) {
        this.type = type;
        return this;
    }

    public long getSize() {
        return size;
    }

    public LocalFile setSize(long size) {
        this.size = size;
        return this;
    }

    public String getPath() {
        return path;
    }

    public LocalFile setPath(String path) {
        this.path = path;
        return this;
    }
}
