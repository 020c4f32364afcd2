/*
 * WebView subclass that configures itself in both constructors. It hides scrollbars, turns on
 * JavaScript and DOM storage, and loads without the HTTP cache. It also puts the app cache in the
 * directory from Define.getCacheDir with a 15 MB cap, swallows long presses and installs a
 * MyWebChromeClient bound to the hosting activity. Each constructor casts the context to Activity
 * before initSettins runs, because the cache path and the chrome client both need it.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.Log;

public class MyWebView extends WebView{

    private Activity activity;
    private static final String TAG = "MyWebView";

    public MyWebView(Context context) {
        super(context);
        // A non-Activity context throws ClassCastException here.
        this.activity = (Activity) context;
        initSettins();
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.activity = (Activity) context;
        initSettins();
    }

    private void initSettins() {
        WebSettings setting = this.getSettings();
        this.setScrollBarStyle(SCROLLBARS_OUTSIDE_OVERLAY);
        this.setVerticalScrollBarEnabled(false);
        this.setVerticalScrollbarOverlay(false);
        this.setHorizontalScrollBarEnabled(false);
        this.setHorizontalScrollbarOverlay(false);
        this.requestFocus();
        setting.setJavaScriptEnabled(true);//设置JS为可用
        //设置缓存模式
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //开启 DOM storage API 功能
        setting.setDomStorageEnabled(true);
        //设置布局
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        // Images load automatically only on API 19 (KITKAT) and above; on older levels automatic
        // image loading is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setting.setLoadsImagesAutomatically(true);
        } else {
            setting.setLoadsImagesAutomatically(false);
        }

        // Password saving is switched off only on API 18 (JELLY_BEAN_MR2) and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            setting.setSavePassword(false);
        }

        setting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        setting.setSaveFormData(false);
        setting.setAppCacheEnabled(true);
        // Reads activity, so initSettins must run after the constructor has assigned it.
        String cacheDirPath = Define.getCacheDir(activity);
        Log.i(TAG, "webview Cache path ::" + cacheDirPath);
        setting.setAppCachePath(cacheDirPath);
        // 15 * 1024 * 1024 = 15,728,640 bytes.
        setting.setAppCacheMaxSize(15*1024*1024);   //设置Application Caches 最大缓存为15M

        this.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the WebView's default long-press
                // handling does not run.
                return true;
            }
        });

        this.setWebChromeClient(new MyWebChromeClient(activity));
    }
}
