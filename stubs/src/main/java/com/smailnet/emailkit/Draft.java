// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. A mail to send;
// SMTPService turns it into a JavaMail MimeMessage.
package com.smailnet.emailkit;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Draft {
    private String to;
    private String subject;
    private String text;
    private final List<File> attachmentList = new ArrayList<>();

    /** One address, or several separated by commas. */
    public Draft setTo(String to) {
        this.to = to;
        return this;
    }

    public String getTo() {
        return to;
    }

    public Draft setSubject(String subject) {
        this.subject = subject;
        return this;
    }

    public String getSubject() {
        return subject;
    }

    /** Plain-text body. */
    public Draft setText(String text) {
        this.text = text;
        return this;
    }

    public String getText() {
        return text;
    }

    public Draft addAttachment(File file) {
        if (file != null) attachmentList.add(file);
        return this;
    }

    public List<File> getAttachmentList() {
        return attachmentList;
    }
}
