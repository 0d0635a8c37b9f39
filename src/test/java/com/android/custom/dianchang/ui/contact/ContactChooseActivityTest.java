/*
 * Follows picking a mail recipient from the directory from start to finish. The send screen's
 * choose-contact button starts the chooser for a result, and the chooser is built from that exact
 * intent. A person's row is tapped, and the chosen address is handed back to the send screen. The
 * server is started, signed in to and stopped within the single test.
 */
package com.android.custom.dianchang.ui.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.email.MailTestSupport;
import com.android.custom.dianchang.ui.email.send.EmailSendActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ContactChooseActivityTest {

    @Test
    public void recipientIsPickedFromTheDirectory() throws Exception {
        ApiServer server = TestSupport.startServer();
        TestSupport.login(server, "zhangwei", "123456");
        EmailSendActivity send = Robolectric.buildActivity(EmailSendActivity.class,
                new Intent().putExtra("EMAIL_SEND_FROM", "EmailActivity")).setup().get();
        send.findViewById(R.id.tv_choose_contact).performClick();
        // Keeps the started intent so the result can be delivered back with receiveResult, which
        // matches on that intent.
        ShadowActivity.IntentForResult choose = shadowOf(send).getNextStartedActivityForResult();

        ContactChooseActivity chooser = Robolectric.buildActivity(ContactChooseActivity.class, choose.intent).setup().get();
        RecyclerView list = chooser.findViewById(R.id.recycler_view);
        // 14 rows means the whole directory with its letter headers; row 0 is a header, so row 1
        // is the first person.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 14);
        MailTestSupport.row(list, 1).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals("chengang@dianchang.example", shadowOf(chooser).getResultIntent().getStringExtra("SELECT_EMAIL"));

        // The chooser's result is passed to the send screen by hand because the two activities
        // were built separately.
        shadowOf(send).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("chengang@dianchang.example", ((EditText) send.findViewById(R.id.et_email_to)).getText().toString());
        server.stop();
    }
}
