// Stand-in for EmailKit (com.smailnet.emailkit), which no registry serves. Backed by JavaMail
// (com.sun.mail:android-mail): IMAP for reading, SMTP for sending. Every network call runs on one
// background thread, opens its own connection and closes it before returning, and every callback
// is posted to the main looper.
package com.smailnet.emailkit;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sun.mail.imap.IMAPStore;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;

public final class EmailKit {

    static final int TIMEOUT_MS = 10_000;

    private static Context appContext;
    private static Handler mainHandler;
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "EmailKit");
        t.setDaemon(true);
        return t;
    });

    private EmailKit() {
    }

    public static void initialize(Context context) {
        Context app = context.getApplicationContext();
        appContext = app != null ? app : context;
    }

    /** Checks the IMAP and the SMTP login of the config; no settings are kept. */
    public static void auth(final Config config, final GetAuthCallback callback) {
        run(() -> {
            try {
                openStore(config).close();
                Transport transport = connectTransport(config);
                transport.close();
                post(callback::onSuccess);
            } catch (Exception e) {
                final String msg = describe(e);
                post(() -> callback.onFailure(msg));
            }
        });
    }

    /** The config may be null (no account set up); every call through it then fails. */
    public static IMAPService useIMAPService(Config config) {
        return new IMAPService(config);
    }

    public static SMTPService useSMTPService(Config config) {
        return new SMTPService(config);
    }

    // ---------------------------------------------------------------- callbacks

    public interface GetAuthCallback {
        void onSuccess();

        void onFailure(String errMsg);
    }

    public interface GetLoadCallback {
        void onSuccess(List<Message> msgList);

        void onFailure(String errMsg);
    }

    public interface GetSyncCallback {
        void onSuccess(List<Message> newMsgList, long[] deletedUID);

        void onFailure(String errMsg);
    }

    public interface GetMsgCallback {
        void onSuccess(Message msg);

        void onFailure(String errMsg);
    }

    public interface GetDownloadCallback {
        void download(File file);

        /** Called instead of download(File) when the attachment could not be saved. */
        default void onFailure(String errMsg) {
        }
    }

    public interface GetSendCallback {
        void onSuccess();

        void onFailure(String errMsg);
    }

    // ---------------------------------------------------------------- config

    /** Account settings. Setters return the Config so they can be chained. */
    public static class Config {
        private String account;
        private String password;
        private String nickName;
        private String smtpHost;
        private int smtpPort;
        private boolean smtpSSL;
        private String imapHost;
        private int imapPort;
        private boolean imapSSL;

        public Config setAccount(String account) {
            this.account = account;
            return this;
        }

        public String getAccount() {
            return account;
        }

        public Config setPassword(String password) {
            this.password = password;
            return this;
        }

        public String getPassword() {
            return password;
        }

        public Config setNickName(String nickName) {
            this.nickName = nickName;
            return this;
        }

        public String getNickName() {
            return nickName;
        }

        public Config setSMTP(String host, int port, boolean ssl) {
            smtpHost = host;
            smtpPort = port;
            smtpSSL = ssl;
            return this;
        }

        public Config setIMAP(String host, int port, boolean ssl) {
            imapHost = host;
            imapPort = port;
            imapSSL = ssl;
            return this;
        }

        public String getSMTPHost() {
            return smtpHost;
        }

        public int getSMTPPort() {
            return smtpPort;
        }

        public boolean getSMTPSSL() {
            return smtpSSL;
        }

        public String getIMAPHost() {
            return imapHost;
        }

        public int getIMAPPort() {
            return imapPort;
        }

        public boolean getIMAPSSL() {
            return imapSSL;
        }

        @Override
        public String toString() {
            return "Config{account=" + account + ", nickName=" + nickName
                    + ", password=" + (password == null ? "null" : "***")
                    + ", smtp=" + smtpHost + ":" + smtpPort + (smtpSSL ? " ssl" : "")
                    + ", imap=" + imapHost + ":" + imapPort + (imapSSL ? " ssl" : "") + "}";
        }
    }

    // ---------------------------------------------------------------- shared plumbing

    static void run(Runnable task) {
        EXECUTOR.execute(task);
    }

    /** Runs r on the main looper (directly when there is none, as on a bare JVM). */
    static void post(Runnable r) {
        synchronized (EmailKit.class) {
            if (mainHandler == null) {
                Looper main = Looper.getMainLooper();
                if (main == null) {
                    r.run();
                    return;
                }
                mainHandler = new Handler(main);
            }
        }
        mainHandler.post(r);
    }

    static String describe(Throwable e) {
        String m = e.getMessage();
        return m == null || m.isEmpty() ? e.getClass().getSimpleName() : m;
    }

    static void requireConfig(Config config) throws MessagingException {
        if (config == null || config.account == null || config.password == null) {
            throw new MessagingException("mail account is not set up");
        }
    }

    /** Where attachments are saved: external files dir (or internal files dir) + /attachments. */
    static File attachmentDir() {
        File base = null;
        if (appContext != null) {
            base = appContext.getExternalFilesDir(null);
            if (base == null) base = appContext.getFilesDir();
        }
        if (base == null) base = new File(System.getProperty("java.io.tmpdir"));
        return new File(base, "attachments");
    }

    static IMAPStore openStore(Config config) throws MessagingException {
        requireConfig(config);
        Properties p = new Properties();
        p.put("mail.store.protocol", "imap");
        p.put("mail.imap.host", String.valueOf(config.imapHost));
        p.put("mail.imap.port", String.valueOf(config.imapPort));
        p.put("mail.imap.ssl.enable", String.valueOf(config.imapSSL));
        p.put("mail.imap.ssl.checkserveridentity", "true");
        p.put("mail.imap.connectiontimeout", String.valueOf(TIMEOUT_MS));
        p.put("mail.imap.timeout", String.valueOf(TIMEOUT_MS));
        p.put("mail.imap.connectionpoolsize", "1");
        IMAPStore store = (IMAPStore) Session.getInstance(p).getStore("imap");
        store.connect(config.imapHost, config.imapPort, config.account, config.password);
        try {
            // Some servers refuse SELECT from clients that have not identified themselves.
            if (store.hasCapability("ID")) {
                Map<String, String> id = new HashMap<>();
                id.put("name", "EmailKit");
                id.put("version", "1.0");
                store.id(id);
            }
        } catch (MessagingException ignored) {
            // Not essential.
        }
        return store;
    }

    static Session smtpSession(Config config) {
        Properties p = new Properties();
        p.put("mail.transport.protocol", "smtp");
        p.put("mail.smtp.host", String.valueOf(config.smtpHost));
        p.put("mail.smtp.port", String.valueOf(config.smtpPort));
        p.put("mail.smtp.auth", "true");
        p.put("mail.smtp.ssl.enable", String.valueOf(config.smtpSSL));
        p.put("mail.smtp.ssl.checkserveridentity", "true");
        if (!config.smtpSSL) p.put("mail.smtp.starttls.enable", "true");
        p.put("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT_MS));
        p.put("mail.smtp.timeout", String.valueOf(TIMEOUT_MS));
        p.put("mail.smtp.writetimeout", String.valueOf(TIMEOUT_MS));
        return Session.getInstance(p);
    }

    static Transport connectTransport(Config config) throws MessagingException {
        requireConfig(config);
        Transport t = smtpSession(config).getTransport("smtp");
        t.connect(config.smtpHost, config.smtpPort, config.account, config.password);
        return t;
    }
}
