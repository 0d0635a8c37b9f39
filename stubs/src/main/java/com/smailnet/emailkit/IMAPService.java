// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. Hands out Folder
// objects for one account; the JavaMail IMAP connection is made per call inside Folder.
package com.smailnet.emailkit;

public class IMAPService {
    private final EmailKit.Config config;

    IMAPService(EmailKit.Config config) {
        this.config = config;
    }

    /** The folder is not checked here; load/sync/getMsg fail if it does not exist on the server. */
    public Folder getFolder(String name) {
        return new Folder(config, name);
    }
}
