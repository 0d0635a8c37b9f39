/*
 * Checks the mail detail screen as the inbox opens it: the sender's name, the body loaded into a
 * WebView, the attachment list, and opening an attachment through a content URI with read
 * permission. A second detail screen built from the same intent after the mail server is stopped
 * must still show the body and the attachments, so both are fetched once and then cached.
 * Plain-text bodies must reach the WebView HTML-escaped, and the title's reply action must start
 * the send screen addressed to the sender. Each test starts logged in with a mailbox set up
 * against a local mail server.
 */
package com.android.custom.dianchang.ui.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.email.bean.AttachmentItem;
import com.android.custom.dianchang.ui.email.detail.AttachmentAdapter;
import com.android.custom.dianchang.ui.email.detail.EmailDetailActivity;
import com.android.custom.dianchang.ui.email.send.EmailSendActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EmailDetailActivityTest {
    private ApiServer server;
    private MailTestSupport mail;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        mail = new MailTestSupport();
        mail.setUpMailbox();
    }

    @After
    public void tearDown() {
        mail.stop();
        server.stop();
    }

    /** The detail screen the inbox opens for its newest mail, after a refresh. */
    private static EmailDetailActivity openNewestMail() {
        // The detail intent comes from a real click in the inbox rather than being built by hand,
        // so its extras are exactly what the inbox sends.
        ActivityController<EmailActivity> inbox = Robolectric.buildActivity(EmailActivity.class).setup();
        SmartRefreshLayout layout = inbox.get().findViewById(R.id.smart_email_list);
        layout.autoRefresh();
        RecyclerView list = inbox.get().findViewById(R.id.activity_list_msg_rv);
        // The refresh must both finish and produce a row before the first row can be clicked.
        TestSupport.waitUntil(() -> !layout.isRefreshing() && list.getAdapter().getItemCount() > 0);
        MailTestSupport.row(list, 0).performClick();
        // The inbox is destroyed first, yet its started intent can still be read through its
        // shadow afterwards.
        inbox.destroy();
        return Robolectric.buildActivity(EmailDetailActivity.class, shadowOf(inbox.get()).getNextStartedActivity()).setup().get();
    }

    private static String body(EmailDetailActivity detail) {
        // Returns the HTML last passed to loadDataWithBaseURL, which is how the body reaches the
        // WebView.
        return shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
    }

    /** Taps the first attachment and checks that the file is handed to a viewer through the app's FileProvider. */
    private static void assertAttachmentOpens(EmailDetailActivity detail) {
        MailTestSupport.row(detail.findViewById(R.id.activity_watch_attachment_rv), 0).performClick();
        // Opening the file may first download it, so the wait lets that finish before the viewer
        // intent is read.
        TestSupport.waitUntil(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent view = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("content://com.android.custom.dianchang.provider", view.getDataString().replaceAll("(//[^/]*)/.*", "$1"));
        assertEquals("text/plain", view.getType());
        // Without the read grant, the receiving viewer could not open the provider URI.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void bodyAndAttachmentsAreReadOnceThenCached() throws Exception {
        // The attachment is written as UTF-8 bytes into the app's cache directory.
        File report = new File(RuntimeEnvironment.getApplication().getCacheDir(), "巡检记录.txt");
        Files.write(report.toPath(), "3号风机齿轮箱温度偏高".getBytes(StandardCharsets.UTF_8));
        mail.deliver("巡检", "附件是本周巡检记录", report);
        EmailDetailActivity detail = openNewestMail();
        RecyclerView attachments = detail.findViewById(R.id.activity_watch_attachment_rv);
        // Attachments load after setup, so the test waits until the single row is present.
        TestSupport.waitUntil(() -> attachments.getAdapter() != null && attachments.getAdapter().getItemCount() == 1);
        assertEquals("李娜", ((TextView) detail.findViewById(R.id.activity_watch_sender_nickname_tv)).getText().toString());
        assertTrue(body(detail).contains("附件是本周巡检记录"));
        AttachmentItem item = ((AttachmentAdapter) attachments.getAdapter()).getItem(0);
        assertEquals("巡检记录.txt", item.getFilename());
        // The first tap downloads the attachment before handing it to a viewer.
        assertAttachmentOpens(detail); // downloaded first
        assertEquals("", item.getPoint());

        // the next time body and attachment list come from the cache, without the mail server
        mail.stop();
        // Reuses the first screen's intent, so it asks for the same folder and UID.
        EmailDetailActivity again = Robolectric.buildActivity(EmailDetailActivity.class, detail.getIntent()).setup().get();
        assertTrue(body(again).contains("附件是本周巡检记录"));
        RecyclerView cached = again.findViewById(R.id.activity_watch_attachment_rv);
        assertEquals("巡检记录.txt", ((AttachmentAdapter) cached.getAdapter()).getItem(0).getFilename());
        // The cached attachment opens as well, with no server to download from.
        assertAttachmentOpens(again);
    }

    @Test
    public void plainTextShowsAsWrittenAndTheReplyGoesToTheSender() throws Exception {
        // The body contains characters that are markup in HTML: angle brackets and an ampersand.
        mail.deliver("周报", "本周完成三台风机巡检，抄送 <liuyang@dianchang.example> & 何平", null);
        EmailDetailActivity detail = openNewestMail();
        TestSupport.waitUntil(() -> shadowOf((WebView) detail.findViewById(R.id.webView)).getLastLoadDataWithBaseURL() != null);
        // They must arrive escaped as &lt;, &gt; and &amp;, so the text shows as written instead
        // of being parsed as tags.
        assertTrue(body(detail).contains("抄送 &lt;liuyang@dianchang.example&gt; &amp; 何平"));
        assertEquals("回复", ((TextView) detail.findViewById(R.id.tv_top_view_right_text)).getText().toString());
        // The title's right-hand area acts as the reply button.
        detail.findViewById(R.id.rl_title_right).performClick();
        Intent reply = shadowOf(detail).getNextStartedActivity();
        assertEquals(EmailSendActivity.class.getName(), reply.getComponent().getClassName());
        assertEquals("EmailDetailActivity", reply.getStringExtra("EMAIL_SEND_FROM"));
        // The reply is addressed to the sender's bare address, without the display name the mail
        // carries.
        assertEquals("lina@dianchang.example", reply.getStringExtra("EMAIL_DETAIL_SENDER"));
    }
}
