// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. Sends a Draft with
// JavaMail over SMTP, then appends a copy to the IMAP folder "已发送" (created when missing), all on
// EmailKit's background thread; the callback runs on the main looper.
package com.smailnet.emailkit;

import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.Date;

import javax.mail.Flags;
import javax.mail.MessagingException;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

public class SMTPService {

    /** IMAP folder that receives a copy of every sent mail. */
    public static final String SENT_FOLDER = "已发送";

    private final EmailKit.Config config;

    SMTPService(EmailKit.Config config) {
        this.config = config;
    }

    /**
     * Sends the draft. onSuccess means the SMTP server accepted it; a failure to store the copy in
     * the sent folder afterwards is only logged, so the mail is not sent twice on a retry.
     */
    public void send(final Draft draft, final EmailKit.GetSendCallback callback) {
        EmailKit.run(() -> {
            MimeMessage message;
            try {
                EmailKit.requireConfig(config);
                message = build(draft);
                Transport transport = EmailKit.connectTransport(config);
                try {
                    transport.sendMessage(message, message.getAllRecipients());
                } finally {
                    transport.close();
                }
            } catch (Exception e) {
                final String msg = EmailKit.describe(e);
                EmailKit.post(() -> callback.onFailure(msg));
                return;
            }
            try {
                saveToSent(message);
            } catch (Exception e) {
                android.util.Log.w("EmailKit", "sent, but not stored in " + SENT_FOLDER + ": " + e);
            }
            EmailKit.post(callback::onSuccess);
        });
    }

    private MimeMessage build(Draft draft) throws Exception {
        if (draft == null || draft.getTo() == null || draft.getTo().trim().isEmpty()) {
            throw new MessagingException("no recipient");
        }
        MimeMessage m = new MimeMessage(EmailKit.smtpSession(config));
        m.setFrom(new InternetAddress(config.getAccount(), config.getNickName(), "UTF-8"));
        m.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(draft.getTo().replace('；', ',').replace(';', ',')));
        m.setSubject(draft.getSubject() == null ? "" : draft.getSubject(), "UTF-8");
        m.setSentDate(new Date());
        String text = draft.getText() == null ? "" : draft.getText();
        if (draft.getAttachmentList().isEmpty()) {
            m.setText(text, "UTF-8");
        } else {
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart body = new MimeBodyPart();
            body.setText(text, "UTF-8");
            mixed.addBodyPart(body);
            for (File file : draft.getAttachmentList()) {
                MimeBodyPart part = new MimeBodyPart();
                part.attachFile(file);
                part.setFileName(MimeUtility.encodeText(file.getName(), "UTF-8", null));
                mixed.addBodyPart(part);
            }
            m.setContent(mixed);
        }
        m.saveChanges();
        return m;
    }

    private void saveToSent(MimeMessage message) throws MessagingException {
        IMAPStore store = null;
        javax.mail.Folder folder = null;
        try {
            store = EmailKit.openStore(config);
            folder = store.getFolder(SENT_FOLDER);
            if (!folder.exists() && !folder.create(javax.mail.Folder.HOLDS_MESSAGES)) {
                throw new MessagingException("cannot create " + SENT_FOLDER);
            }
            message.setFlag(Flags.Flag.SEEN, true);
            folder.appendMessages(new javax.mail.Message[]{message});
        } finally {
            Folder.close(folder, store);
        }
    }
}
