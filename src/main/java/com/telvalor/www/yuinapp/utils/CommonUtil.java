/*
 * Helpers for clearing the WebView caches and for reading the device's phone number.
 */
package com.telvalor.www.yuinapp.utils;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.telvalor.www.yuinapp.comment.Define;

import java.io.File;

public class CommonUtil {

    /**
     * 清除WebView缓存：WebView自身的缓存和 Define.getCacheDir 指定的目录
     */
    public static void clearWebViewCache(Context context) {
        new WebView(context).clearCache(true);
        // context must be an Activity here, because Define.getCacheDir is given one.
        delete(new File(Define.getCacheDir((Activity) context)));
    }

    /**
     * Children are deleted before their parent, since a directory is removed only when empty.
     * listFiles gives null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * 本机号码，取不到时为空串
     */
    public static String getNativePhoneNumber(Context context) {
        // getLine1Number can throw SecurityException without the needed permission and can return
        // null; both cases become the empty string.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm.getLine1Number();
            return number == null ? "" : number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
