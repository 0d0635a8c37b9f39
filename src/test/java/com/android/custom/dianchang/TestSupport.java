package com.android.custom.dianchang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.custom.dianchang.api.UrlManager;
import com.android.custom.dianchang.bean.User;
import com.android.custom.dianchang.util.UserManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;

/** Shared by the tests: the API server stand-in on this machine, a logged-in user, and waiting for the app. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Starts the server stand-in on a free port and points the app at it, as 服务器设置 does. */
    public static ApiServer startServer() {
        ApiServer server = ApiServer.start(0);
        UrlManager.setDebugUrl(server.baseUrl());
        return server;
    }

    /** Logs in against the server and stores the token and user the way LoginPresenter does. */
    public static User login(ApiServer server, String account, String password) throws IOException {
        OkHttpClient client = new OkHttpClient();
        String token = post(client, server.baseUrl() + "appUser/token", null,
                new FormBody.Builder().add("account", account).add("password", password).build()).get("data").getAsString();
        UserManager.getInstance().saveToken(token);
        User user = new Gson().fromJson(post(client, server.baseUrl() + "appUser/getUserInfo", token,
                new FormBody.Builder().build()).get("data"), User.class);
        UserManager.getInstance().saveUser(user);
        return user;
    }

    private static JsonObject post(OkHttpClient client, String url, String token, FormBody body) throws IOException {
        Request.Builder request = new Request.Builder().url(url).post(body);
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (okhttp3.Response response = client.newCall(request.build()).execute()) {
            return new Gson().fromJson(response.body().string(), JsonObject.class);
        }
    }

    /** Runs the main looper until the condition holds (network replies arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
