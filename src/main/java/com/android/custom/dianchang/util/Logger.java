/*
 * Gates every Android log call behind the LOGGABLE switch. The one-argument methods log under the
 * fixed "Logger" tag, and the two-argument ones log under the caller's tag. Every method passes
 * through needLog, which drops null messages. longLog splits long text into several debug-level
 * lines.
 */
package com.android.custom.dianchang.util;

import android.text.TextUtils;
import android.util.Log;

import com.android.custom.dianchang.App;

/**
 * 日志打印类
 *
 * 使用方法
 * Logger.i("message");
 * 默认使用TAG = "Logger"
 * Logger.i("AppManager","App get a resume");
 *
 */

public class Logger {
    private static final String TAG = "Logger";

    /**
     * Read once from App.INSTANCE.isDebug() when the class initialises, so a later change to that
     * flag does not turn logging on or off.
     */
    public static final boolean LOGGABLE = App.INSTANCE.isDebug();

    /**
     * Log.i().
     */
    public static void i(String msg) {
        if (needLog(msg)) {
            Log.i(TAG, msg);
        }
    }

    /**
     * Log.d().
     */
    public static void d(String msg) {
        if (needLog(msg)) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Log.e().
     *
     * @param msg 消息
     */
    public static void e(String msg) {
        if (needLog(msg)) {
            Log.e(TAG, msg);
        }
    }

    /**
     * Log.v().
     *
     * @param msg 消息
     */
    public static void v(String msg) {
        if (needLog(msg)) {
            Log.v(TAG, msg);
        }
    }

    /**
     * Log.i().
     *
     * @param tag Tag
     * @param msg 消息
     */
    public static void i(String tag, String msg) {
        if (needLog(msg)) {
            Log.i(tag, msg);
        }
    }

    /**
     * Log.d().
     *
     * @param tag Tag
     * @param msg 消息
     */
    public static void d(String tag, String msg) {
        if (needLog(msg)) {
            Log.d(tag, msg);
        }
    }

    /**
     * Log.e().
     *
     * @param tag Tag
     * @param msg 消息
     */
    public static void e(String tag, String msg) {
        if (needLog(msg)) {
            Log.e(tag, msg);
        }
    }

    /**
     * Log.v().
     *
     * @param tag Tag
     * @param msg 消息
     */
    public static void v(String tag, String msg) {
        if (needLog(msg)) {
            Log.v(tag, msg);
        }
    }

    /**
     * Splits msg into 3072-character pieces logged at debug level; an empty tag or message logs
     * nothing. For 7000 characters it logs 3072, then 3072, then the remaining 856.
     */
    public static void longLog(String tag, String msg) {
        if (needLog(msg)) {
            if (TextUtils.isEmpty(tag) || TextUtils.isEmpty(msg)) {
                return;
            }

            int strLength = msg.length();
            int start = 0;
            int end = 3072;
            if (strLength <= 3072) {
                Log.d(tag, msg);
                return;
            }
            // start stays 0 and end stays 3072 because each pass cuts the logged head off msg and
            // measures the rest again.
            while (strLength > end) {
                String logContent = msg.substring(start, end);
                msg = msg.substring(end);
                strLength = msg.length();
                Log.d(tag, logContent);
            }
            Log.d(tag, msg);//显示剩余的Log
        }
    }

    public static void e(String tag, String msg, Throwable e) {
        // The joined text is never null, so a null msg still logs as "null:" followed by the
        // throwable's toString.
        if (needLog(msg + ":" + e)) {
            Log.e(tag, msg + ":" + e);
        }
    }

    private static boolean needLog(String msg) {
        if (!LOGGABLE || msg == null) {
            return false;
        }
        return true;
    }
}
