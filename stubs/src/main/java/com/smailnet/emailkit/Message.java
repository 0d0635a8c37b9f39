// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. A mail as read from a
// JavaMail IMAP folder: Folder fills it; the attachment bytes are fetched again over IMAP by
// Attachment.download.
package com.smailnet.emailkit;

import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;

public class Message {

    long uid;
    String subject;
    Flags flags = new Flags();
    Sender sender = new Sender();
    SentDate sentDate = new SentDate();
    Content content;

    public long getUID() {
        return uid;
    }

    public String getSubject() {
        return subject;
    }

    public Flags getFlags() {
        return flags;
    }

    public Sender getSender() {
        return sender;
    }

    public SentDate getSentDate() {
        return sentDate;
    }

    /** Body and attachments; only filled by Folder.getMsg, null on messages from load/sync. */
    public Content getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "Message{uid=" + uid + ", subject=" + subject + ", from=" + sender.address + ", date=" + sentDate.text
                + ", read=" + flags.read + "}";
    }

    public static class Flags {
        boolean read;

        public boolean isRead() {
            return read;
        }
    }

    public static class Sender {
        String nickname;
        String address;

        /** Display name, or the address when the mail gives none. */
        public String getNickname() {
            return nickname;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class SentDate {
        long millis;
        String text;

        /** "yyyy-MM-dd HH:mm", or "" when the mail has no date. */
        public String getText() {
            return text;
        }

        public long getMillis() {
            return millis;
        }
    }

    public static class Content {
        MainBody mainBody = new MainBody();
        List<Attachment> attachmentList = new ArrayList<>();

        public MainBody getMainBody() {
            return mainBody;
        }

        public List<Attachment> getAttachmentList() {
            return attachmentList;
        }

        public static class MainBody {
            String text = "";
            String type = "text/plain";

            public String getText() {
                return text;
            }

            /** "text/html" or "text/plain". */
            public String getType() {
                return type;
            }
        }

        public static class Attachment {
            String filename;
            long size;
            String type;
            File file;
            // Where to fetch it again: account, folder, message UID, part indexes from the top.
            EmailKit.Config config;
            String folderName;
            long uid;
            int[] path;

            public String getFilename() {
                return filename;
            }

            /** Decoded size in bytes (estimated from the encoded size for base64 parts). */
            public long getSize() {
                return size;
            }

            /** MIME type without parameters, e.g. "application/pdf". */
            public String getType() {
                return type;
            }

            /** Target file under the attachment dir; it exists once downloaded. */
            public File getFile() {
                return file;
            }

            /** Fetches the part and saves it to getFile(); the callback runs on the main looper. */
            public void download(final EmailKit.GetDownloadCallback callback) {
                EmailKit.run(() -> {
                    IMAPStore store = null;
                    IMAPFolder folder = null;
                    File partial = new File(file.getPath() + ".part");
                    try {
                        store = EmailKit.openStore(config);
                        folder = (IMAPFolder) store.getFolder(folderName);
                        if (!folder.exists()) throw new MessagingException("folder not found: " + folderName);
                        folder.open(javax.mail.Folder.READ_ONLY);
                        Part part = folder.getMessageByUID(uid);
                        if (part == null) throw new MessagingException("message " + uid + " not found");
                        for (int index : path) part = ((Multipart) part.getContent()).getBodyPart(index);
                        File dir = file.getParentFile();
                        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                            throw new java.io.IOException("cannot create " + dir);
                        }
                        // Saved under a temporary name first, so a broken download never looks complete.
                        try (java.io.InputStream in = part.getInputStream();
                             java.io.OutputStream out = new java.io.FileOutputStream(partial)) {
                            byte[] buf = new byte[16 * 1024];
                            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        }
                        if (file.exists() && !file.delete() || !partial.renameTo(file)) {
                            throw new java.io.IOException("cannot write " + file);
                        }
                        EmailKit.post(() -> callback.download(file));
                    } catch (Exception e) {
                        partial.delete();
                        final String msg = EmailKit.describe(e);
                        EmailKit.post(() -> callback.onFailure(msg));
                    } finally {
                        Folder.close(folder, store);
                    }
                });
            }
        }
    }
}
