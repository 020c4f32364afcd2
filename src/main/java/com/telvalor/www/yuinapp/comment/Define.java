/*
 * Holds the server base URL, the session token, and builders for the page and API addresses the
 * app loads, plus helpers for the cache path and the installed version. Static initialization
 * order matters: DEBUG's initializer calls getDebug, which sets URL_HOST, and only then is
 * APP_UPDATE built from it. The page builders read Token at call time, so a URL built before Token
 * is set carries an empty token.
 */
package com.telvalor.www.yuinapp.comment;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Define {
    /**
     * Has no initializer of its own; getDebug fills it during class initialization.
     */
    public static String URL_HOST;

    public static final boolean DEBUG = getDebug(false);

    /**
     * Appended as-is to several page URLs; while it is empty those URLs end in userToken= with no
     * value.
     */
    public static String Token = "";
    /**
     * Must stay below DEBUG: placed above it, URL_HOST would still be null and the URL would start
     * with the text null.
     */
    public static final String APP_UPDATE = URL_HOST + "/mobile_api.php?act=android_update";

    /**
     * Sets URL_HOST as a side effect: with false it takes the shop.host system property or a
     * built-in default host, with true a fixed local-network host. It returns debug unchanged.
     */
    static boolean getDebug(boolean debug) {
        if (!debug)
            URL_HOST = System.getProperty("shop.host", "http://www.shop.example/mobile");
        else URL_HOST = "http://192.168.1.41/shop_v2/mobile";
        return debug;
    }


    /**
     * With external storage mounted the path is the storage root plus yuinapp_cache; otherwise it
     * is the activity's files directory plus WEB_CACHE_DIR, e.g. a files dir ending in /files
     * gives one ending in /files/webcache. The directory is not created here.
     */
    public static String getCacheDir(Activity activity) {
        String cache_dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File dir = new File(Environment.getExternalStorageDirectory(), "yuinapp_cache");
            cache_dir = dir.getAbsolutePath();
        } else {
            cache_dir = activity.getFilesDir().getAbsolutePath() + Config.Configurable.WEB_CACHE_DIR;
        }
        return cache_dir;
    }

    public static String getHome() {
        return URL_HOST + "/index.php?dropdown=1&userToken=" + Token;
    }

    public static String getHot() {
        return URL_HOST + "/catalog.php?userToken=" + Token;
    }

    public static String getMySelf() {
        return URL_HOST + "/user.php?act=welcome&userToken=" + Token;
    }

    public static String alipayNotify() {
        return URL_HOST + "/onlinepay/alipay/notify_url.php";
    }

    public static String wxPayNotify() {
        return URL_HOST + "/onlinepay/wxpay_app/api/notify.php";
    }

    public static String getCart() {
        return URL_HOST + "/flow.php?app_back=1&dropdown=1&userToken=" + Token;
    }

    public static String getAboutMe() {
        return URL_HOST + "/index.php?c=myself&a=aboutme&userToken=" + Token;
    }

    public static String getOrderInfo() {
        return URL_HOST + "/pay/app_alipayapi.php";
    }

    public static String getPayInfo() {
        return URL_HOST + "/pay/app_wxpayapi.php";
    }

    public static String getQcodeInfo(String url) {
        return Define.URL_HOST + "/mobile_api.php?act=qcode&url=" + url;
    }

    public static String getShareInfo(String url) {
        return Define.URL_HOST + "/index.php?c=mobile&a=share_info&url=" + url;
    }

    public static String getLogout() {
        return URL_HOST + "/index.php?c=login&a=logout";
    }

    public static String getLogin() {
        return URL_HOST + "/user.php?act=app_login";
    }

    /**
     * Returns -1 when the package info can't be read, which AppUpdate then treats as older than
     * any non-negative server version.
     */
    public static int getVerCode(Context context) {
        int verCode = -1;
        try {
            String pkName = context.getPackageName();
            verCode = context.getPackageManager().getPackageInfo(pkName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Returns an empty string when the package info can't be read.
     */
    public static String getVerName(Context context) {
        String verName = "";
        try {
            String pkName = context.getPackageName();
            verName = context.getPackageManager().getPackageInfo(pkName, 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return verName;
    }
}
