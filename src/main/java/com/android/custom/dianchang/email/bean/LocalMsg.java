/*
 * Rows are written and looked up by the receive-side Utils, which stores folderName as a
 * mailbox-qualified key and finds one message by that key plus uid. Attachments sit in their own
 * LocalFile table and point back through localMsg_id. getLocalFileList fetches them once and keeps
 * the list, so rows added later stay unseen until the list is replaced or set to null.
 */
package com.android.custom.dianchang.email.bean;

import org.litepal.LitePal;
import org.litepal.crud.LitePalSupport;

import java.util.ArrayList;
import java.util.List;

/**
 * A mail header cached per folder, plus its body once it has been read. Setters return the object
 * so they can be chained before save().
 */
public class LocalMsg extends LitePalSupport {

    /**
     * Holds the key from Utils rather than the bare folder name, e.g. account@host:993/INBOX, so
     * the same folder name under two mailboxes stays apart.
     */
    private String folderName;
    /**
     * The server's message UID; the cache sorts on it descending so the newest message comes
     * first.
     */
    private long uid;
    private String subject;
    private String senderNickname;
    private String senderAddress;
    private String date;
    /**
     * Copied from the server's flags when the header is cached.
     */
    private boolean read;
    /** True once the body (text and type) has been fetched and stored. */
    private boolean cached;
    private String text;
    private String type;
    /** Not a column: read from the LocalFile rows that point at this message. */
    private List<LocalFile> localFileList;

    public String getFolderName() {
        return folderName;
    }

    public LocalMsg setFolderName(String folderName) {
        this.folderName = folderName;
        return this;
    }

    public long getUID() {
        return uid;
    }

    public LocalMsg setUID(long uid) {
        this.uid = uid;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public LocalMsg setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public LocalMsg setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
        return this;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public LocalMsg setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
        return this;
    }

    public String getDate() {
        return date;
    }

    public LocalMsg setDate(String date) {
        this.date = date;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public LocalMsg setRead(boolean read) {
        this.read = read;
        return this;
    }

    public boolean isCached() {
        return cached;
    }

    public LocalMsg setCached(boolean cached) {
        this.cached = cached;
        return this;
    }

    public String getText() {
        return text;
    }

    public LocalMsg setText(String text) {
        this.text = text;
        return this;
    }

    public String getType() {
        return type;
    }

    public LocalMsg setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * An unsaved message has no id to match, so it gets an empty list without a query; a saved one
     * gets its LocalFile rows in id order, that is, in the order they were inserted.
     */
    public List<LocalFile> getLocalFileList() {
        if (localFileList == null) {
            localFileList = isSaved()
                    ? LitePal.where("localMsg_id = ?", String.valueOf(getBaseObjId())).order("id").find(LocalFile.class)
                    : new ArrayList<LocalFile>();
        }
        return localFileList;
    }

    /**
     * Only sets the in-memory list; the LocalFile rows in the database stay as they are.
     */
    public LocalMsg setLocalFileList(List<LocalFile> localFileList) {
        this.localFileList = localFileList;
        return this;
    }
}
