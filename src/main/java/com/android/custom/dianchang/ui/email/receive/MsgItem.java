/*
 * Holds only what a list row shows of a message: UID, read flag, subject, sender name and date.
 * This is a subset of LocalMsg's fields, with no body, folder or address.
 */
package com.android.custom.dianchang.ui.email.receive;

/**
 * One row of a mail list. Setters return the item so they can be chained.
 */
public class MsgItem {

    private long uid;
    /**
     * Starts false, so an item counts as unread until setRead is called.
     */
    private boolean read;
    private String subject;
    private String senderNickname;
    /**
     * Kept as display text, not as a timestamp.
     */
    private String date;

    public long getUID() {
        return uid;
    }

    public MsgItem setUID(long uid) {
        this.uid = uid;
        return this;
    }

    public boolean isRead() {
        return read;
    }

    public MsgItem setRead(boolean read) {
        this.read = read;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    public MsgItem setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSenderNickname() {
        return senderNickname;
    }

    public MsgItem setSenderNickname(String senderNickname) {
        this.senderNickname = senderNickname;
        return this;
    }

    public String getDate() {
        return date;
    }

    public MsgItem setDate(String date) {
        this.date = date;
        return this;
    }
}
