/*
 * Sends a mail from the compose screen reached through the inbox menu, attaching a file through a
 * content-picking intent. The test then checks that the recipient's mailbox on the local mail
 * server holds the subject and the attached file. It next opens the sent list from the same menu,
 * expects the sent copy to load there, and checks that tapping it starts the detail screen for the
 * sent folder. Here the mailbox is set up inside the test rather than in setUp.
 */
package com.android.custom.dianchang.ui.email;

import static com.android.custom.dianchang.ui.email.MailTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.email.send.EmailSendActivity;
import com.android.custom.dianchang.ui.email.send.EmailSendListActivity;
import com.icegreen.greenmail.store.StoredMessage;
import com.icegreen.greenmail.user.GreenMailUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.mail.Multipart;
import javax.mail.internet.MimeMessage;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EmailSendActivityTest {
    private ApiServer server;
    private MailTestSupport mail;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        mail = new MailTestSupport();
    }

    @After
    public void tearDown() {
        mail.stop();
        server.stop();
    }

    /** The screen an item of the inbox's menu opens. */
    private static <T extends Activity> T fromInboxMenu(int item, Class<T> screen) {
        // Screens are reached the way a user reaches them: open the inbox, tap the title's
        // right-hand area, then tap the popup row.
        ActivityController<EmailActivity> inbox = Robolectric.buildActivity(EmailActivity.class).setup();
        inbox.get().findViewById(R.id.rl_title_right).performClick();
        // The popup is looked up through the application shadow as the most recent PopupWindow
        // shown.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        // The inbox is destroyed before its intent is read; the shadow keeps the started intent.
        inbox.destroy();
        Intent intent = shadowOf(inbox.get()).getNextStartedActivity();
        // Fails early if the menu row started a different screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void mailIsSentWithItsAttachmentAndListedAsSent() throws Exception {
        mail.setUpMailbox();
        // The recipient gets a mailbox on the same server so the delivered mail can be read back.
        GreenMailUser lina = mail.mail.setUser("lina@dianchang.example", "lina@dianchang.example", "x");
        EmailSendActivity send = fromInboxMenu(R.id.tv_email_write, EmailSendActivity.class);
        type(send, R.id.et_email_to, "lina@dianchang.example");
        type(send, R.id.et_email_subject, "巡检报告");
        type(send, R.id.et_email_content, "见附件");
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.txt");
        Files.write(report.toPath(), "3号风机正常".getBytes("UTF-8"));
        send.findViewById(R.id.tv_add_attachment).performClick();
        // The add-attachment tap is expected to start a picker for a result, which the test then
        // answers directly.
        ShadowActivity.IntentForResult pick = shadowOf(send).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // The result carries a file URI to the report as its data, the way a picker returns the
        // chosen document.
        shadowOf(send).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        // The picked file is listed under its file name in the first row.
        assertEquals("report.txt", ((TextView) MailTestSupport.row(send.findViewById(R.id.rv_email_attachment), 0)
                .findViewById(R.id.item_attachment_filename)).getText().toString());

        send.findViewById(R.id.rl_title_right).performClick();
        // Sending finishes asynchronously, and the screen finishing marks its end.
        TestSupport.waitUntil(send::isFinishing);
        assertEquals("发送成功", toast());
        List<StoredMessage> received = mail.mail.getManagers().getImapHostManager().getInbox(lina).getMessages();
        assertEquals(1, received.size());
        MimeMessage message = received.get(0).getMimeMessage();
        assertEquals("巡检报告", message.getSubject());
        // The attachment is expected as the second body part, after the text.
        assertEquals("report.txt", ((Multipart) message.getContent()).getBodyPart(1).getFileName());

        // the sent list loads the copy in 已发送 as it opens; a tap opens it from there
        EmailSendListActivity sent = fromInboxMenu(R.id.tv_email_sent, EmailSendListActivity.class);
        RecyclerView list = sent.findViewById(R.id.activity_list_msg_rv);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        MailTestSupport.row(list, 0).performClick();
        Intent detail = shadowOf(sent).getNextStartedActivity();
        // The detail extras name the sent folder and this list as the origin, instead of INBOX and
        // the inbox.
        assertEquals("已发送", detail.getStringExtra("folderName"));
        assertEquals("EmailSendListActivity", detail.getStringExtra("from"));
    }
}
