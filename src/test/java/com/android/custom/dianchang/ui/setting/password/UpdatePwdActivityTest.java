/*
 * Tests the password-change screen under Robolectric against an ApiServer that is started and
 * stopped around each test. Each test logs in as zhangwei, builds the activity and submits the
 * three fields through submit. It then checks toasts, dialogs, the password held in the server's
 * JSON state, and whether the screen finishes and opens LoginActivity.
 */
package com.android.custom.dianchang.ui.setting.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.android.custom.dianchang.R;
import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.login.LoginActivity;
import com.android.custom.dianchang.util.ClickFilterUtils;
import com.android.custom.dianchang.util.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdatePwdActivityTest {
    private ApiServer server;
    private UpdatePwdActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Login comes before the activity is built, so the screen opens with a session; the
        // success test later expects that session's token to be cleared.
        TestSupport.login(server, "zhangwei", "123456");
        screen = Robolectric.buildActivity(UpdatePwdActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void submit(String old, String password, String confirm) throws Exception {
        // the header's click filter keeps its last click in a static field, while the test clock
        // restarts with every test: forget it, as two seconds of typing would
        Field last = ClickFilterUtils.class.getDeclaredField("sLastClick");
        last.setAccessible(true);
        // The field is static, hence the null receiver; with -2000 the gap to the stored click is
        // at least 2000 ms even when the clock reads 0.
        last.setLong(null, -2000);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(old);
        ((EditText) screen.findViewById(R.id.et_new_pwd)).setText(password);
        ((EditText) screen.findViewById(R.id.et_confirm_pwd)).setText(confirm);
        screen.findViewById(R.id.rightTextView).performClick();
    }

    private String passwordOnServer() {
        // Reads the first entry of the server's users array, so it relies on zhangwei being that
        // entry.
        return server.state().getAsJsonArray("users").get(0).getAsJsonObject().get("password").getAsString();
    }

    @Test
    public void newPasswordIsSavedAndLoginOpens() throws Exception {
        submit("123456", "654321", "654321");
        // The screen finishes only once the change has gone through, so the checks below wait for
        // that first.
        TestSupport.waitUntil(screen::isFinishing);
        assertEquals("修改密码成功，请牢记", ScreenHelp.toast());
        assertEquals("654321", passwordOnServer());
        assertEquals(LoginActivity.class.getName(), ScreenHelp.nextStartedClass());
        assertNull(UserManager.getInstance().getToken());
    }

    @Test
    public void emptyFieldMismatchAndWrongOldPassword() throws Exception {
        submit("123456", "", "654321");
        assertNull(ScreenHelp.toast());
        assertNull(ShadowDialog.getLatestDialog());
        submit("123456", "654321", "654320");
        assertEquals("两次填写的密码不一致", ScreenHelp.toast());
        submit("111111", "654321", "654321");
        // && looks the dialog up only after the toast matches; the dialog must also have closed
        // before the stored password is checked.
        TestSupport.waitUntil(() -> "原密码错误".equals(ScreenHelp.toast()) && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("123456", passwordOnServer());
        assertFalse(screen.isFinishing());
    }
}
