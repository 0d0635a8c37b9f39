/*
 * Drives the login screen under Robolectric against a local ApiServer that is started before each
 * test and stopped after it. Each attempt goes through fill, which sets the account, password and
 * agreement fields and presses the login button. The tests then check toasts, the loading dialog,
 * the session held by UserManager and the next screen reported by ScreenHelp. Local field checks
 * are expected to refuse bad input before any request goes out, and only a server answer changes
 * the stored token. The last test follows the privacy link into the web page screen and exercises
 * its WebViewClient.
 */
package com.android.custom.dianchang.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.custom.dianchang.MainActivity;
import com.android.custom.dianchang.R;
import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.ui.home.BannerWebViewActivity;
import com.android.custom.dianchang.util.UserManager;
import com.android.custom.dianchang.widget.LoadingDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * Started in setUp and stopped in tearDown, so no server outlives its test.
     */
    private ApiServer server;
    private LoginActivity login;

    @Before
    public void setUp() {
        server = TestSupport.startServer();
        // setup() takes the activity through create, start and resume, so its views and listeners
        // exist before a test touches them.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Every call presses the login button, so each call is one complete login attempt with exactly
     * these field values; agreed sets the privacy checkbox.
     */
    private void fill(String account, String password, boolean agreed) {
        ((EditText) login.findViewById(R.id.tv_account)).setText(account);
        ((EditText) login.findViewById(R.id.et_pwd)).setText(password);
        ((CheckBox) login.findViewById(R.id.is_agree_ctc)).setChecked(agreed);
        login.findViewById(R.id.tv_login).performClick();
    }

    @Test
    public void loginStoresTheSessionAndOpensTheMainScreen() {
        fill("zhangwei", "123456", true);
        // The loading dialog must already be up right after the click, before the request has
        // returned.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        // The login screen finishing is the sign that the reply was handled; waiting on it avoids
        // racing the background request.
        TestSupport.waitUntil(login::isFinishing);
        assertEquals(MainActivity.class.getName(), ScreenHelp.nextStartedClass());
        assertFalse(UserManager.getInstance().getToken().isEmpty());
        assertEquals("张伟", UserManager.getInstance().getUser().getRealName());
        // By the time the screen finishes, the loading dialog must have been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fieldsAreCheckedInOrderThenTheServerRefusal() {
        fill("", "", false);
        // The account toast comes first even though the password and agreement are also missing,
        // which pins the order of the checks.
        assertEquals("请输入账号", ScreenHelp.toast());
        fill("zhangwei", "", false);
        assertEquals("请输入密码", ScreenHelp.toast());
        fill("zhangwei", "wrong", false);
        // A wrong password with the agreement unchecked still gets the agreement toast, so the
        // agreement is checked locally before the server ever sees the password.
        assertEquals("请同意隐私政策", ScreenHelp.toast());
        fill("zhangwei", "wrong", true);
        // Only once every local check passes does the request go out; the refusal toast arrives
        // asynchronously, hence the wait.
        TestSupport.waitUntil(() -> "账号或密码错误".equals(ScreenHelp.toast()));
        assertNull(ScreenHelp.nextStarted());
        // A refused login leaves the token null, not merely empty.
        assertNull(UserManager.getInstance().getToken());
    }

    @Test
    public void clearButtonShowPasswordAndForgottenPassword() {
        EditText account = login.findViewById(R.id.tv_account);
        View clear = login.findViewById(R.id.iv_clean_phone);
        account.setText("zhangwei");
        // The clear icon follows the account text: it shows while the text is non-empty and hides
        // again once clearing empties it.
        assertEquals(View.VISIBLE, clear.getVisibility());
        clear.performClick();
        assertEquals("", account.getText().toString());
        assertEquals(View.GONE, clear.getVisibility());

        EditText password = login.findViewById(R.id.et_pwd);
        CheckBox show = login.findViewById(R.id.cbDisplayPassword);
        show.setChecked(true);
        // Checking the box swaps in the transformation that shows the password as plain text;
        // unchecking restores masking.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        show.setChecked(false);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

        login.findViewById(R.id.tv_update_pwd).performClick();
        assertEquals("联系管理员修改", ScreenHelp.toast());
    }

    @Test
    public void privacyPolicyOpensInTheWebViewAndOtherSchemesGoToTheSystem() {
        login.findViewById(R.id.service_and_privacy_ctc).performClick();
        // The click only records the started intent; the test builds the web page screen from that
        // intent itself.
        BannerWebViewActivity page = Robolectric.buildActivity(BannerWebViewActivity.class, ScreenHelp.nextStarted()).setup().get();
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_top_view_title)).getText().toString());
        WebView web = page.findViewById(R.id.web_webview);
        assertEquals("http://www.app-vendor.example/static/privacy.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // For an https address the client returns false, and the WebView's last loaded URL is
        // expected to become that address, so web links stay inside the page.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://127.0.0.1/next.html"));
        assertEquals("https://127.0.0.1/next.html", shadowOf(web).getLastLoadedUrl());
        // A non-web scheme is claimed by the client (true) and handed out as an ACTION_VIEW intent
        // carrying the same address.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:10086"));
        Intent outside = ScreenHelp.nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("tel:10086", outside.getDataString());
    }
}
