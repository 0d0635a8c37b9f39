// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. One IMAP folder, read
// through JavaMail; each call connects, does its work and disconnects on EmailKit's background
// thread, then answers on the main looper. A folder missing on the server is reported, not created.
package com.smailnet.emailkit;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.mail.Address;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.FolderNotFoundException;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.UIDFolder;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeUtility;

public class Folder {

    /** Messages per load() page. */
    public static final int PAGE_SIZE = 20;

    private final EmailKit.Config config;
    private final String name;

    Folder(EmailKit.Config config, String name) {
        this.config = config;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * One page of up to PAGE_SIZE messages, newest first, with UID below lastUID (the newest page
     * when lastUID is -1 or 0). Envelope and flags only: getContent() is null on them.
     */
    public void load(final long lastUID, final EmailKit.GetLoadCallback callback) {
        EmailKit.run(() -> {
            IMAPStore store = null;
            IMAPFolder folder = null;
            try {
                store = EmailKit.openStore(config);
                folder = open(store, javax.mail.Folder.READ_ONLY);
                javax.mail.Message[] page;
                if (lastUID <= 0) {
                    int count = folder.getMessageCount();
                    page = count == 0 ? new javax.mail.Message[0]
                            : folder.getMessages(Math.max(1, count - PAGE_SIZE + 1), count);
                } else if (lastUID == 1) {
                    page = new javax.mail.Message[0];
                } else {
                    javax.mail.Message[] older = folder.getMessagesByUID(1, lastUID - 1);
                    page = Arrays.copyOfRange(older, Math.max(0, older.length - PAGE_SIZE), older.length);
                }
                final List<Message> list = headers(folder, page);
                EmailKit.post(() -> callback.onSuccess(list));
            } catch (Exception e) {
                final String msg = EmailKit.describe(e);
                EmailKit.post(() -> callback.onFailure(msg));
            } finally {
                close(folder, store);
            }
        });
    }

    /**
     * Compares the server with the cached UIDs. newMsgList (newest first) holds the server's
     * messages that are not cached and not older than the oldest cached one (older ones are left
     * to load() paging; with nothing cached it is the newest page). deletedUID holds the cached
     * UIDs that the server no longer has.
     */
    public void sync(final long[] localUIDs, final EmailKit.GetSyncCallback callback) {
        EmailKit.run(() -> {
            IMAPStore store = null;
            IMAPFolder folder = null;
            try {
                store = EmailKit.openStore(config);
                folder = open(store, javax.mail.Folder.READ_ONLY);
                Map<Long, javax.mail.Message> server = new HashMap<>();
                List<Long> serverOrder = new ArrayList<>();
                if (folder.getMessageCount() > 0) {
                    for (javax.mail.Message m : folder.getMessagesByUID(1, UIDFolder.LASTUID)) {
                        long uid = folder.getUID(m);
                        server.put(uid, m);
                        serverOrder.add(uid);
                    }
                }
                Collections.sort(serverOrder);
                Set<Long> local = new HashSet<>();
                long oldestLocal = Long.MAX_VALUE;
                if (localUIDs != null) {
                    for (long uid : localUIDs) {
                        local.add(uid);
                        oldestLocal = Math.min(oldestLocal, uid);
                    }
                }
                List<javax.mail.Message> fresh = new ArrayList<>();
                if (local.isEmpty()) {
                    for (int i = Math.max(0, serverOrder.size() - PAGE_SIZE); i < serverOrder.size(); i++) {
                        fresh.add(server.get(serverOrder.get(i)));
                    }
                } else {
                    for (long uid : serverOrder) {
                        if (uid >= oldestLocal && !local.contains(uid)) fresh.add(server.get(uid));
                    }
                }
                List<Long> gone = new ArrayList<>();
                for (long uid : local) if (!server.containsKey(uid)) gone.add(uid);
                Collections.sort(gone);
                final long[] deleted = new long[gone.size()];
                for (int i = 0; i < deleted.length; i++) deleted[i] = gone.get(i);
                final List<Message> list = headers(folder, fresh.toArray(new javax.mail.Message[0]));
                EmailKit.post(() -> callback.onSuccess(list, deleted));
            } catch (Exception e) {
                final String msg = EmailKit.describe(e);
                EmailKit.post(() -> callback.onFailure(msg));
            } finally {
                close(folder, store);
            }
        });
    }

    /** The full message: header fields plus body and attachment list. Marks it read on the server. */
    public void getMsg(final long uid, final EmailKit.GetMsgCallback callback) {
        EmailKit.run(() -> {
            IMAPStore store = null;
            IMAPFolder folder = null;
            try {
                store = EmailKit.openStore(config);
                try {
                    folder = open(store, javax.mail.Folder.READ_WRITE);
                } catch (FolderNotFoundException e) {
                    throw e;
                } catch (MessagingException e) {
                    folder = open(store, javax.mail.Folder.READ_ONLY); // read-only folder
                }
                javax.mail.Message m = folder.getMessageByUID(uid);
                if (m == null) throw new MessagingException("message " + uid + " not found in " + name);
                final Message msg = header(folder, m);
                msg.content = content(m, uid);
                msg.flags.read = true;
                EmailKit.post(() -> callback.onSuccess(msg));
            } catch (Exception e) {
                final String err = EmailKit.describe(e);
                EmailKit.post(() -> callback.onFailure(err));
            } finally {
                close(folder, store);
            }
        });
    }

    // ---------------------------------------------------------------- helpers

    private IMAPFolder open(IMAPStore store, int mode) throws MessagingException {
        IMAPFolder folder = (IMAPFolder) store.getFolder(name == null ? "INBOX" : name);
        if (!folder.exists()) throw new FolderNotFoundException(folder, "folder not found: " + name);
        folder.open(mode);
        return folder;
    }

    static void close(javax.mail.Folder folder, javax.mail.Store store) {
        try {
            if (folder != null && folder.isOpen()) folder.close(false);
        } catch (Exception ignored) {
            // Closing anyway.
        }
        try {
            if (store != null) store.close();
        } catch (Exception ignored) {
            // Closing anyway.
        }
    }

    /** Envelope, flags and UID of the given messages, newest (highest UID) first. */
    private static List<Message> headers(IMAPFolder folder, javax.mail.Message[] msgs) throws MessagingException {
        List<Message> out = new ArrayList<>();
        if (msgs.length == 0) return out;
        FetchProfile fp = new FetchProfile();
        fp.add(FetchProfile.Item.ENVELOPE);
        fp.add(FetchProfile.Item.FLAGS);
        fp.add(UIDFolder.FetchProfileItem.UID);
        folder.fetch(msgs, fp);
        for (javax.mail.Message m : msgs) {
            if (m != null && !m.isExpunged()) out.add(header(folder, m));
        }
        Collections.sort(out, (a, b) -> Long.compare(b.uid, a.uid));
        return out;
    }

    private static Message header(IMAPFolder folder, javax.mail.Message m) throws MessagingException {
        Message msg = new Message();
        msg.uid = folder.getUID(m);
        msg.subject = m.getSubject();
        msg.flags.read = m.isSet(Flags.Flag.SEEN);
        Address[] from = m.getFrom();
        if (from != null && from.length > 0) {
            if (from[0] instanceof InternetAddress) {
                InternetAddress ia = (InternetAddress) from[0];
                msg.sender.address = ia.getAddress();
                String personal = ia.getPersonal();
                msg.sender.nickname = personal != null && !personal.trim().isEmpty() ? personal : ia.getAddress();
            } else {
                msg.sender.address = msg.sender.nickname = from[0].toString();
            }
        }
        Date date = m.getSentDate() != null ? m.getSentDate() : m.getReceivedDate();
        msg.sentDate.millis = date != null ? date.getTime() : 0;
        msg.sentDate.text = date != null ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date) : "";
        return msg;
    }

    private Message.Content content(javax.mail.Message m, long uid) throws Exception {
        Message.Content content = new Message.Content();
        String[] bodies = new String[2]; // [0] html, [1] plain
        walk(m, new int[0], content, bodies, uid);
        if (bodies[0] != null) {
            content.mainBody.text = bodies[0];
            content.mainBody.type = "text/html";
        } else if (bodies[1] != null) {
            content.mainBody.text = bodies[1];
            content.mainBody.type = "text/plain";
        }
        return content;
    }

    private void walk(Part part, int[] path, Message.Content content, String[] bodies, long uid) throws Exception {
        if (part.isMimeType("multipart/*")) {
            Multipart mp = (Multipart) part.getContent();
            for (int i = 0; i < mp.getCount(); i++) {
                int[] child = Arrays.copyOf(path, path.length + 1);
                child[path.length] = i;
                walk(mp.getBodyPart(i), child, content, bodies, uid);
            }
            return;
        }
        String fileName = part.getFileName();
        boolean attached = Part.ATTACHMENT.equalsIgnoreCase(part.getDisposition()) || fileName != null;
        if (!attached && part.isMimeType("text/html") && bodies[0] == null) {
            bodies[0] = text(part);
        } else if (!attached && part.isMimeType("text/plain") && bodies[1] == null) {
            bodies[1] = text(part);
        } else if (attached || !part.isMimeType("text/*")) {
            Message.Content.Attachment a = new Message.Content.Attachment();
            String decoded = null;
            if (fileName != null) {
                try {
                    decoded = MimeUtility.decodeText(fileName);
                } catch (UnsupportedEncodingException e) {
                    decoded = fileName;
                }
            }
            a.filename = decoded != null && !decoded.isEmpty() ? decoded
                    : "attachment-" + (content.attachmentList.size() + 1);
            a.type = baseType(part.getContentType());
            long size = part.getSize();
            if (size > 0 && part instanceof MimeBodyPart
                    && "base64".equalsIgnoreCase(((MimeBodyPart) part).getEncoding())) {
                size = size * 57 / 78; // 3/4 for base64, 76/78 for its line breaks
            }
            a.size = Math.max(size, 0);
            a.file = new File(EmailKit.attachmentDir(), a.filename.replace('/', '_').replace('\\', '_').replace('\0', '_'));
            a.config = config;
            a.folderName = name;
            a.uid = uid;
            a.path = path;
            content.attachmentList.add(a);
        }
    }

    private static String text(Part part) throws Exception {
        try {
            Object o = part.getContent();
            if (o instanceof String) return (String) o;
        } catch (UnsupportedEncodingException e) {
            // Unknown charset: fall through to UTF-8.
        }
        try (InputStream in = part.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static String baseType(String contentType) {
        try {
            return new ContentType(contentType).getBaseType().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "application/octet-stream";
        }
    }
}
