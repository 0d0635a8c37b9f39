/*
 * Checks that the app drops its stored session and sends the user to login once the server signals
 * that the session is over. Both tests first leave the app believing it is logged in. They then
 * share openAppAndExpectLogin, which opens the main screen, waits for the token to be cleared, and
 * checks that login was started and the stored user has no id. The first test ends the session
 * through the ApiServer; the second points the app at a bare server that answers every request
 * without a body.
 */
package com.android.custom.dianchang.ui.login;

import static org.junit.Assert.assertEquals;

import com.android.custom.dianchang.ScreenHelp;
import com.android.custom.dianchang.TestSupport;
import com.android.custom.dianchang.api.UrlManager;
import com.android.custom.dianchang.bean.User;
import com.android.custom.dianchang.util.UserManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

/** A reply that says the session is gone (errMsg UN_LOGIN, or no body at all) clears the user and returns to login. */
@RunWith(RobolectricTestRunner.class)
public class SessionExpiryTest {

    private static void openAppAndExpectLogin() {
        ScreenHelp.openMain(0);
        // The reply is handled in the background, so the token going null is awaited before
        // anything else is checked.
        TestSupport.waitUntil(() -> UserManager.getInstance().getToken() == null);
        assertEquals(LoginActivity.class.getName(), ScreenHelp.nextStartedClass());
        // getUser is expected to return an empty user rather than null after clearing, so only its
        // id is checked.
        assertEquals(null, UserManager.getInstance().getUser().getId());
    }

    @Test
    public void unLoginReplyReturnsToLogin() throws Exception {
        ApiServer server = TestSupport.startServer();
        try {
            TestSupport.login(server, "zhangwei", "123456");
            // the session ends on the server (as after a login elsewhere)
            new OkHttpClient().newCall(new Request.Builder().url(server.baseUrl() + "appUser/loginOut")
                    .header("Authorization", "Bearer " + UserManager.getInstance().getToken())
                    .post(new FormBody.Builder().build()).build()).execute().close();
            // Requests the main screen makes from here on carry a token the server has already
            // ended.
            openAppAndExpectLogin();
        } finally {
            server.stop();
        }
    }

    @Test
    public void emptyReplyReturnsToLogin() throws Exception {
        // Port 0 lets the system pick a free port, and binding to loopback keeps the server local
        // to the test machine.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        empty.createContext("/", ex -> {
            // A response length of -1 tells the JDK server there is no body, so every request gets
            // a bare 200.
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        empty.start();
        try {
            // Points the app's API base URL at the bare server for this test.
            UrlManager.setDebugUrl("http://127.0.0.1:" + empty.getAddress().getPort() + "/api/");
            UserManager.getInstance().saveToken("token");
            // A saved token and user make the app treat itself as logged in without a real login.
            UserManager.getInstance().saveUser(new User("1001", "张伟", "13800138001", null));
            openAppAndExpectLogin();
        } finally {
            // stop(0) shuts the server down without waiting for open exchanges.
            empty.stop(0);
        }
    }
}
