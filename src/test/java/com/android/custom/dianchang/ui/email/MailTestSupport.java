package com.android.custom.dianchang.ui.email;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.email.set.EmailSetActivity;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.icegreen.greenmail.util.ServerSetupTest;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/** The mail server of the tests (GreenMail on 127.0.0.1, free ports) with the user's mailbox, and small view helpers. */
public final class MailTestSupport {
    public static final String ACCOUNT = "zhangwei@dianchang.example";
    public static final String PASSWORD = "mailpass";
    /** Account, password, nickname, SMTP host and port, IMAP host and port. */
    public static final int[] FIELDS = {R.id.activity_config_account_et, R.id.activity_config_password_et,
            R.id.activity_config_nickname_et, R.id.activity_config_smtp_host_et, R.id.activity_config_smtp_port_et,
            R.id.activity_config_imap_host_et, R.id.activity_config_imap_port_et};

    public final GreenMail mail = new GreenMail(new ServerSetup[]{ServerSetupTest.SMTP.dynamicPort(), ServerSetupTest.IMAP.dynamicPort()});
    public final GreenMailUser user;

    public MailTestSupport() {
        mail.start();
        user = mail.setUser(ACCOUNT, ACCOUNT, PASSWORD);
    }

    public void stop() {
        mail.stop();
    }

    /** Opens the mailbox screen with its seven fields filled for this server. */
    public EmailSetActivity openMailboxForm(String password) {
        EmailSetActivity set = Robolectric.buildActivity(EmailSetActivity.class).setup().get();
        String[] values = {ACCOUNT, password, "张伟", "127.0.0.1", String.valueOf(mail.getSmtp().getPort()),
                "127.0.0.1", String.valueOf(mail.getImap().getPort())};
        for (int i = 0; i < values.length; i++) {
            ((EditText) set.findViewById(FIELDS[i])).setText(values[i]);
        }
        return set;
    }

    /** Sets up the logged-in user's mailbox the way the user does (确定, the login is verified). */
    public void setUpMailbox() {
        EmailSetActivity set = openMailboxForm(PASSWORD);
        set.findViewById(R.id.rl_title_right).performClick();
        TestSupport.waitUntil(set::isFinishing);
    }

    /** Puts a mail from 李娜 into the user's inbox, with the file attached when there is one. */
    public void deliver(String subject, String body, File attachment) throws Exception {
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress("lina@dianchang.example", "李娜", "UTF-8"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(ACCOUNT));
        message.setSubject(subject, "UTF-8");
        message.setSentDate(new Date());
        message.setText(body, "UTF-8");
        if (attachment != null) {
            MimeBodyPart text = new MimeBodyPart();
            text.setText(body, "UTF-8");
            MimeBodyPart file = new MimeBodyPart();
            file.attachFile(attachment);
            message.setContent(new MimeMultipart(text, file));
        }
        message.saveChanges();
        user.deliver(message);
    }

    /** The view of a list row, after laying the list out. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The text of the latest toast (the app's toasts carry it in a custom view). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) ((ViewGroup) toast.getView()).getChildAt(0)).getText().toString();
    }
}
