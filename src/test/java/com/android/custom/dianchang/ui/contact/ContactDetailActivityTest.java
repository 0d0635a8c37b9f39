/*
 * Checks the contact detail screen as the directory opens it, with a person's id. Before each test
 * the stub server is started and signed in to, and the screen is built and awaited until the name
 * arrives, so every test sees loaded details; the server stops afterwards. One test checks the
 * shown fields and the dial intent. The other checks that the email row first asks for a mailbox
 * and, once MailTestSupport has set one up, opens the send screen addressed to the person.
 */
package com.android.custom.dianchang.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.allen.library.SuperTextView;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.contact.detail.ContactDetailActivity;
import com.android.custom.dianchang.ui.email.MailTestSupport;
import com.android.custom.dianchang.ui.email.send.EmailSendActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailActivityTest {
    private ApiServer server;
    private ContactDetailActivity detail;

    /** The detail screen as the directory opens it for 陈刚, once his details have arrived. */
    @Before
    public void open() throws Exception {
        server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        // "order_id" carries the person's id, "2001", the value the directory's row click passes
        // in ContactFragmentTest.
        detail = Robolectric.buildActivity(ContactDetailActivity.class, new Intent().putExtra("order_id", "2001")).setup().get();
        // Waiting on the name means the asynchronously loaded details are shown before any test
        // reads other fields.
        TestSupport.waitUntil(() -> "陈刚".contentEquals(((TextView) detail.findViewById(R.id.tv_realname)).getText()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsThePersonAndDialsThem() {
        assertEquals("辽宁新能电场运维有限公司", ((TextView) detail.findViewById(R.id.tv_user_company)).getText().toString());
        assertEquals("检修班长", ((SuperTextView) detail.findViewById(R.id.tv_job)).getLeftBottomString().toString());
        // The phone row starts ACTION_DIAL with a tel: URI, which opens the dialer with the number
        // filled in rather than placing a call.
        detail.findViewById(R.id.tv_phone).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13600136011", dial.getDataString());
    }

    @Test
    public void emailRowWritesToThePersonOnceAMailboxIsSet() {
        // With no mailbox set, the row shows a toast and starts nothing.
        detail.findViewById(R.id.tv_email).performClick();
        assertEquals("请先设置邮箱", MailTestSupport.toast());
        assertNull(shadowOf(detail).getNextStartedActivity());

        MailTestSupport mail = new MailTestSupport();
        mail.setUpMailbox();
        detail.findViewById(R.id.tv_email).performClick();
        Intent write = shadowOf(detail).getNextStartedActivity();
        assertEquals(EmailSendActivity.class.getName(), write.getComponent().getClassName());
        // Building the send screen from the started intent shows that the person's address is
        // carried into the recipient field.
        EmailSendActivity send = Robolectric.buildActivity(EmailSendActivity.class, write).setup().get();
        assertEquals("chengang@dianchang.example", ((EditText) send.findViewById(R.id.et_email_to)).getText().toString());
        mail.stop();
    }
}
