/*
 * Wraps android.util.Log so that each message, at every level, is written only when Define.DEBUG
 * is true and dropped otherwise.
 */
package com.telvalor.www.yuinapp.utils;

import com.telvalor.www.yuinapp.comment.Define;

public class Log {
    public static void v(String tag, String msg) {
        if (Define.DEBUG) {
            android.util.Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (Define.DEBUG) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (Define.DEBUG) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (Define.DEBUG) {
            android.util.Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (Define.DEBUG) {
            android.util.Log.e(tag, msg);
        }
    }

    /**
     * Prints the stack trace to standard error rather than through android.util.Log, and only when
     * Define.DEBUG is true.
     */
    public static void exception(Exception e) {
        if (Define.DEBUG) {
            e.printStackTrace();
        }
    }
}
