// Stand-in for the JPush client SDK (not served): written from the app's calls only. There is no
// push service; it keeps what it is given: a registration id made once per install (a random
// UUID in SharedPreferences "jpush") and the last badge number.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class JPushInterface {
    private static final String PREFS = "jpush";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_BADGE = "badge_number";

    private static volatile boolean debugMode;
    private static volatile int lastBadgeNumber;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    /** Makes the registration id on first use. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        lastBadgeNumber = prefs.getInt(KEY_BADGE, lastBadgeNumber);
    }

    /** The id made by init, or "" before init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void setBadgeNumber(Context context, int number) {
        lastBadgeNumber = number;
        if (context != null) {
            prefs(context).edit().putInt(KEY_BADGE, number).apply();
        }
    }

    /** The number last passed to setBadgeNumber. */
    public static int getLastBadgeNumber() {
        return lastBadgeNumber;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
