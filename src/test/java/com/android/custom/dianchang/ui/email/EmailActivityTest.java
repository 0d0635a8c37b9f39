/*
 * Drives the inbox screen under Robolectric against a stub API server and a local mail server. A
 * pull-down refresh must fetch the newest page, a pull-up must fetch older mail, and a later
 * refresh must follow deletions and new arrivals. Mail seen once is shown again from a local cache
 * before any refresh, and opening a row marks it read and starts the detail screen with folder,
 * origin and UID extras. The cache is kept apart per logged-in user even when two mailboxes reuse
 * the same UIDs, and each test starts logged in with a mailbox already set up.
 */
package com.android.custom.dianchang.ui.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.email.receive.MsgAdapter;
import com.android.custom.dianchang.ui.email.receive.MsgItem;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.store.StoredMessage;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EmailActivityTest {
    private ApiServer server;
    private MailTestSupport mail;
    /**
     * Every controller built by open() is kept here so tearDown can destroy each screen before the
     * mail and API servers are stopped.
     */
    private final List<ActivityController<EmailActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        mail = new MailTestSupport();
        mail.setUpMailbox();
    }

    @After
    public void tearDown() {
        opened.forEach(ActivityController::destroy);
        mail.stop();
        server.stop();
    }

    private EmailActivity open() {
        // setup() runs the activity through create, start and resume, so the returned screen has
        // built its views and run its startup code.
        opened.add(Robolectric.buildActivity(EmailActivity.class).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static MsgAdapter adapter(EmailActivity inbox) {
        // The cast expects the list's adapter to be a MsgAdapter; any other adapter fails the test
        // with a ClassCastException.
        return (MsgAdapter) ((RecyclerView) inbox.findViewById(R.id.activity_list_msg_rv)).getAdapter();
    }

    private static List<String> subjects(EmailActivity inbox) {
        List<String> subjects = new ArrayList<>();
        // Subjects come in adapter order, so index 0 is the top row.
        adapter(inbox).getData().forEach(item -> subjects.add(item.getSubject()));
        return subjects;
    }

    /** Pulls the list down (refresh) or up (load more) as the user does, until the answer is shown. */
    private static void pull(EmailActivity inbox, boolean down) {
        SmartRefreshLayout layout = inbox.findViewById(R.id.smart_email_list);
        // A false return fails the test, so a pull that never started is not mistaken for one that
        // finished.
        assertTrue(down ? layout.autoRefresh() : layout.autoLoadMore());
        // Waiting for both flags to drop lets one check cover either direction of pull.
        TestSupport.waitUntil(() -> !layout.isRefreshing() && !layout.isLoading());
    }

    @Test
    public void refreshLoadsThenSyncsAndLoadMoreGoesBack() throws Exception {
        // 22 mails, so a first page of 20 leaves exactly 2 for load more.
        for (int i = 1; i <= 22; i++) {
            mail.deliver("邮件" + i, "正文" + i, null);
        }
        EmailActivity inbox = open();
        // Nothing is cached yet and nothing is listed before the first pull.
        assertEquals(0, adapter(inbox).getItemCount());
        pull(inbox, true);
        assertEquals(20, adapter(inbox).getItemCount());
        // Newest first: page one runs from mail 22 down to mail 3, since 22 − 20 + 1 = 3.
        assertEquals("邮件22", subjects(inbox).get(0));
        assertEquals("邮件3", subjects(inbox).get(19));
        pull(inbox, false);
        // Load more appends the 2 remaining older mails: 20 + 2 = 22, with mail 1 last at index
        // 21.
        assertEquals(22, adapter(inbox).getItemCount());
        assertEquals("邮件1", subjects(inbox).get(21));

        // one mail removed on the server and one new (without subject): the next refresh follows both
        MailFolder folder = mail.mail.getManagers().getImapHostManager().getInbox(mail.user);
        // The mail is marked deleted by its flag and UID here, but it stays on the server until
        // the expunge below.
        for (StoredMessage message : folder.getMessages()) {
            if ("邮件22".equals(message.getMimeMessage().getSubject())) {
                folder.setFlags(new Flags(Flags.Flag.DELETED), true, message.getUid(), null, false);
            }
        }
        // The expunge actually drops the flagged mail, leaving 21 on the server before the new one
        // arrives.
        folder.expunge();
        // An empty subject, which the list is expected to show under its placeholder text.
        mail.deliver("", "没有主题", null);
        pull(inbox, true);
        // 22 − 1 removed + 1 new = 22 rows, with the subject-less mail on top as the newest.
        assertEquals(22, adapter(inbox).getItemCount());
        assertEquals("（无主题）", subjects(inbox).get(0));
        assertFalse(subjects(inbox).contains("邮件22"));
    }

    @Test
    public void cachedMailShowsFirstAndOpenedMailIsRead() throws Exception {
        // Two mails delivered in order, so the second is the newest and is listed first.
        mail.deliver("周报", "本周完成三台风机巡检", null);
        mail.deliver("月报", "本月完成十台风机巡检", null);
        // This first screen fills the cache; stopping the mail server afterwards means the next
        // screen can show only cached rows.
        pull(open(), true);
        mail.stop();

        EmailActivity inbox = open();
        // Shown with no pull and the server down, so these rows come from the cache.
        assertEquals("[月报, 周报]", subjects(inbox).toString());
        View row = MailTestSupport.row(inbox.findViewById(R.id.activity_list_msg_rv), 0);
        // The read marker is visible while the row is still unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_read).getVisibility());
        // The click is expected to mark the item read and to start the detail screen with folder
        // name, origin screen and UID.
        row.performClick();
        Intent detail = shadowOf(inbox).getNextStartedActivity();
        assertEquals("INBOX", detail.getStringExtra("folderName"));
        assertEquals("EmailActivity", detail.getStringExtra("from"));
        assertEquals(adapter(inbox).getItem(0).getUID(), detail.getLongExtra("uid", -1));
        assertTrue(adapter(inbox).getItem(0).isRead());

        // still read the next time the cache is shown
        List<MsgItem> again = adapter(open()).getData();
        // A new screen rebuilt from the cache keeps row 0 read and row 1 unread, so the read state
        // is stored, not held only in memory.
        assertTrue(again.get(0).isRead());
        assertFalse(again.get(1).isRead());

        // another user on this phone, with a second mailbox whose UIDs are the same: his own mail only
        TestSupport.login(server, "wangqiang", "admin888");
        MailTestSupport second = new MailTestSupport();
        second.setUpMailbox();
        second.deliver("巡检日报-第1天", "三号机组正常", null);
        EmailActivity his = open();
        // The new user sees no cached rows even though a mail with the same UID is cached for the
        // first user.
        assertEquals(0, adapter(his).getItemCount());
        pull(his, true);
        assertEquals("[巡检日报-第1天]", subjects(his).toString());
        // Confirms that the UIDs really collide: the newcomer's only mail has the same UID as the
        // first user's older mail.
        assertEquals(again.get(1).getUID(), adapter(his).getItem(0).getUID());
        second.stop();
        TestSupport.login(server, "zhangwei", "123456");
        // Back on the first login, the earlier cache is shown again, unchanged.
        assertEquals("[月报, 周报]", subjects(open()).toString());
    }
}
