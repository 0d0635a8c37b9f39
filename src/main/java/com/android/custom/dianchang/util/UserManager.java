/*
 * Holds the signed-in user and the auth token as a lazily created singleton. Each is cached in
 * memory and persisted to two stores, an SPManager file and AppPreferences. Writes go to both
 * stores, but when the cache is empty, reads fall back only to AppPreferences. User access is
 * serialised on LOCK and the user is stored as Gson JSON; the token methods take no lock.
 */
package com.android.custom.dianchang.util;

import android.text.TextUtils;

import com.android.custom.dianchang.App;
import com.android.custom.dianchang.bean.User;
import com.android.custom.dianchang.sp.SPManager;
import com.google.gson.Gson;

import net.grandcentrix.tray.AppPreferences;

public class UserManager {
    private static final String SP_FILE_NAME = "sp_user";
    private static final String KEY_USER = "key_user";
    private static final String KEY_TOKEN = "key_token";
    private static final Object LOCK = new Object();

    private volatile User mUser = null;
    private String mTokenStr = null;

    private SPManager spManager;
    private AppPreferences appPreferences;

    /*
     * singleton
     * */
    private UserManager() {
        spManager = SPManager.get(SP_FILE_NAME);
        appPreferences = new AppPreferences(App.INSTANCE.getContext());
    }

    /**
     * The holder class loads only on the first getInstance call, which gives thread-safe lazy
     * creation without explicit locking.
     */
    private static class UserManagerSingletonGenerator {
        private static final UserManager INSTANCE = new UserManager();
    }

    public static UserManager getInstance() {
        return UserManagerSingletonGenerator.INSTANCE;
    }

    public void saveUser(User user) {

        synchronized (LOCK) {
            if (user == null) {
                spManager.remove(KEY_USER);
                appPreferences.remove(KEY_USER);
                mUser = null;
            } else {
                mUser = user;
                String userInfo = new Gson().toJson(user);

                spManager.putString(KEY_USER, userInfo);
                appPreferences.put(KEY_USER, userInfo);
            }
        }
    }

    public void saveToken(String token) {
        // 不在日志中输出token明文
        Logger.d("返回的token值：" + (TextUtils.isEmpty(token) ? token : "******"));
        if (TextUtils.isEmpty(token)) {
            spManager.remove(KEY_TOKEN);
            appPreferences.remove(KEY_TOKEN);
            mTokenStr = null;
        } else {
            mTokenStr = token;
            spManager.putString(KEY_TOKEN, token);
            appPreferences.put(KEY_TOKEN, token);
        }
    }

    public void clearToken() {
        spManager.remove(KEY_TOKEN);
        appPreferences.remove(KEY_TOKEN);
        mTokenStr = null;
    }

    /**
     * Never returns null. It tries the cached user, then the JSON in AppPreferences, and finally
     * creates and caches an empty User. After clearUser, callers therefore get an empty object
     * rather than null.
     */
    public User getUser() {
        User user = mUser;
        if (user != null) {
            return user;
        }

        String userInfo = appPreferences.getString(KEY_USER, null);

        if (userInfo != null) {
            synchronized (LOCK) {
                user = new Gson().fromJson(userInfo, User.class);
                mUser = user;
            }
        }

        if (user == null) {
            synchronized (LOCK) {
                user = new User();
                mUser = user;
            }
        }

        return user;
    }

    /**
     * An empty cached token counts as missing. A token read from AppPreferences is cached only
     * when non-empty, and null comes back when none is stored.
     */
    public String getToken() {
        if (!TextUtils.isEmpty(mTokenStr)) {
            return mTokenStr;
        } else {
            String token = appPreferences.getString(KEY_TOKEN, null);
            if (!TextUtils.isEmpty(token)) {
                mTokenStr = token;
            }
            return token;
        }
    }

    public void clearUser() {
        spManager.remove(KEY_USER);
        appPreferences.remove(KEY_USER);
        mUser = null;

        clearToken();
    }
}
