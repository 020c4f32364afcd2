/*
 * Keeps WebChromeClient's default behaviour; the activity given to the constructor is not stored.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Activity;
import android.webkit.WebChromeClient;

/**
 * MyWebView 的 WebChromeClient
 */
public class MyWebChromeClient extends WebChromeClient {

    public MyWebChromeClient(Activity activity) {
    }
}
