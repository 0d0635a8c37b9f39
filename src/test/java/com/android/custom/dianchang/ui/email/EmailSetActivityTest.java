/*
 * Checks how the mailbox gets set up. Before a mailbox exists, the inbox shows its empty view, and
 * the write and sent menu rows show a toast and start nothing. The set row starts the settings
 * screen; once the login is verified, the saved config holds the account and IMAP port, and the
 * still-open inbox hides its empty view and loads the mail. The config belongs to the user who set
 * it up and reads as null after another user is saved. The form rejects any empty field, an
 * out-of-range port and a wrong password, staying open and saving nothing.
 */
package com.android.custom.dianchang.ui.email;

import static com.android.custom.dianchang.ui.email.MailTestSupport.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.android.custom.dianchang.MainApplication;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.bean.User;
import com.android.custom.dianchang.ui.email.set.EmailSetActivity;
import com.android.custom.dianchang.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class EmailSetActivityTest {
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

    private static View menuItem(EmailActivity inbox, int id) {
        // Each call taps the title again so a popup is shown, then takes the row from the latest
        // one.
        inbox.findViewById(R.id.rl_title_right).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void mailboxIsSetUpFromTheInboxMenu() throws Exception {
        // The mail waits on the server before any mailbox is configured and only becomes reachable
        // once setup finishes.
        mail.deliver("周报", "本周完成三台风机巡检", null);
        ActivityController<EmailActivity> controller = Robolectric.buildActivity(EmailActivity.class).setup();
        EmailActivity inbox = controller.get();
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.ll_empty).getVisibility());
        assertEquals(View.GONE, inbox.findViewById(R.id.smart_email_list).getVisibility());
        for (int item : new int[]{R.id.tv_email_write, R.id.tv_email_sent}) {
            // Reset so each round reads only the toast raised by its own click.
            ShadowToast.reset();
            menuItem(inbox, item).performClick();
            assertEquals("请先设置邮箱", toast());
            // The click must start no screen at all.
            assertNull(shadowOf(inbox).getNextStartedActivity());
        }

        menuItem(inbox, R.id.tv_email_set).performClick();
        Intent set = shadowOf(inbox).getNextStartedActivity();
        assertEquals(EmailSetActivity.class.getName(), set.getComponent().getClassName());
        // Setup runs on a separate settings screen while the inbox stays open.
        mail.setUpMailbox();
        assertEquals("邮箱验证成功", toast());
        assertEquals(MailTestSupport.ACCOUNT, MainApplication.Companion.getConfig().getAccount());
        assertEquals(mail.mail.getImap().getPort(), MainApplication.Companion.getConfig().getIMAPPort());
        // the open inbox heard of it and loads the mail
        assertEquals(View.GONE, inbox.findViewById(R.id.ll_empty).getVisibility());
        RecyclerView list = inbox.findViewById(R.id.activity_list_msg_rv);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        controller.destroy();

        // the mailbox is kept for the user who set it up
        User other = new User();
        // Saving a user with another id switches the current user; the stored config belongs to
        // the first id, so none is found now.
        other.setId("1002");
        UserManager.getInstance().saveUser(other);
        assertNull(MainApplication.Companion.getConfig());
    }

    @Test
    public void everyFieldIsNeededAndTheLoginIsChecked() {
        EmailSetActivity set = mail.openMailboxForm(MailTestSupport.PASSWORD);
        // Each field is emptied alone while the others keep their values, so each empty field is
        // shown to block saving by itself.
        for (int field : MailTestSupport.FIELDS) {
            EditText text = set.findViewById(field);
            String value = text.getText().toString();
            text.setText("");
            ShadowToast.reset();
            set.findViewById(R.id.rl_title_right).performClick();
            assertEquals("请填写完整上面的内容", toast());
            text.setText(value);
        }
        EditText port = set.findViewById(R.id.activity_config_smtp_port_et);
        String value = port.getText().toString();
        // Far outside the TCP port range 0–65535, and even above the int maximum of 2147483647.
        port.setText("99999999999");
        set.findViewById(R.id.rl_title_right).performClick();
        assertEquals("请填写正确的端口", toast());
        port.setText(value);

        ((EditText) set.findViewById(R.id.activity_config_password_et)).setText("wrong");
        // Only the password is wrong now, so the failure can come only from the server login
        // check.
        ShadowToast.reset();
        set.findViewById(R.id.rl_title_right).performClick();
        // The check talks to the mail server, so the toast appears later.
        TestSupport.waitUntil(() -> toast() != null);
        assertEquals("邮箱验证失败:请检查配置项", toast());
        // A failed login keeps the form open and stores no config.
        assertFalse(set.isFinishing());
        assertNull(MainApplication.Companion.getConfig());
    }
}
