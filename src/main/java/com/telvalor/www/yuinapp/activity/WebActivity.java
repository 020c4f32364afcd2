/*
 * Base screen for in-app web pages: it loads requestlUrl into a MyWebView with pull-to-refresh and
 * an optional toolbar, and routes link taps. doWebViewLoadUrl parses the URL's query through
 * CRequest. "topbar" picks the toolbar, and "dropdown", "c" and "cache" set refresh and cache
 * mode; then it calls doWebViewRefersh. CustomWebViewClient catches every navigation and sends
 * app-host links to callMethod or openActivity or reloads them in place. doWebViewRefersh sets
 * isLoading, and onWebviewLoadFinsh clears it; that method is reached by page finish, error and
 * the offline path.
 */
package com.telvalor.www.yuinapp.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.CRequest;
import com.telvalor.www.yuinapp.utils.Log;
import com.telvalor.www.yuinapp.utils.NetWorkUtil;
import com.telvalor.www.yuinapp.weiget.MyWebView;
import com.umeng.analytics.MobclickAgent;

/**
 * webActivity
 */
public class WebActivity extends BaseWebActivity implements SwipeRefreshLayout.OnRefreshListener {
    public MyWebView webView;
    public SwipeRefreshLayout swipeRefreshLayout;
    GestureDetector gestureDetector;

    /**
     * Only registered when the URL carries "dropdown"; it reloads requestlUrl with the spinner
     * shown.
     */
    @Override
    public void onRefresh() {
        doWebViewRefersh(true);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    /**
     * This also overwrites the mapRequest field, which orderPay later reads. For example,
     * "?c=topic&dropdown=1" turns refresh on and uses LOAD_CACHE_ELSE_NETWORK, while "?c=order"
     * turns refresh off and uses LOAD_NO_CACHE. With no "c" key the cache mode is left as it is.
     */
    public void setSwipeRefreshLayoutAble(String requestlUrl) {
        boolean isCache = false;

        Log.i(TAG, "setRefersh :: url :" + requestlUrl);
        mapRequest = CRequest.URLRequest(requestlUrl);
        if (null != mapRequest && mapRequest.containsKey("dropdown")) {
            //android:enabled="true"  在xml中
            swipeRefreshLayout.setOnRefreshListener(this);

        } else {
            swipeRefreshLayout.setEnabled(false);
        }


        if (mapRequest.containsKey("c")) {
            String controllerName = mapRequest.get("c");
            if (TextUtils.equals(controllerName, "catolog") || TextUtils.equals("topic", controllerName)
                    || mapRequest.containsKey("cache")) {
                isCache = true;
            }

            if (isCache) {
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Cleared on pause; OrderActivity may set it back to true right after this call.
        isLoading = false;
    }

    //执行web加载
    public void doWebViewLoadUrl() {
        // For example, "topbar=1" shows the toolbar, while "topbar=0" or no topbar key hides it.
        boolean hasTopbar = false;

        mapRequest = CRequest.URLRequest(requestlUrl);
        if (null != mapRequest && mapRequest.containsKey("topbar")) {
            if (TextUtils.equals("1", mapRequest.get("topbar"))) {
                hasTopbar = true;
            }
        }
        // Cleared here because setSwipeRefreshLayoutAble parses the URL again and stores a fresh
        // map.
        mapRequest = null;
        setActionBar(hasTopbar);
        setSwipeRefreshLayoutAble(requestlUrl);
        doWebViewRefersh(true);
    }

    //刷新网页
    @Override
    public void doWebViewRefersh(boolean refershAnmi) {
        // Set before loading starts; onWebviewLoadFinsh clears it again.
        isLoading = true;
        if (NetWorkUtil.isNetworkConnected(ctx)) {
            webView.loadUrl(requestlUrl);
            if (!swipeRefreshLayout.isRefreshing() && refershAnmi) {
                // Posted to the view's queue so the spinner is switched on after the current UI
                // work, rather than in the middle of it.
                this.swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {

                        swipeRefreshLayout.setRefreshing(true);
                    }
                });
            }

        } else {
            // When offline, the bundled error page is loaded and the loading state ends at once.
            webView.loadUrl("file:///android_asset/network-error.html");
            onWebviewLoadFinsh();
        }

    }


    public void setActionBar(boolean isShowTitle) {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (isShowTitle) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebActivity.this.finish();
                }
            });
            setTitle("");
            findViewById(R.id.topbar_line).setVisibility(View.VISIBLE);
            // Shows the up arrow on the action bar; a tap on navigation finishes this screen.
            quickFinish();
        } else {
            toolbar.setVisibility(View.GONE);
        }

    }

    //添加返回键
    //启用快速返回键
    public void quickFinish() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    //初始化
    protected void initView() {
        webView = (MyWebView) findViewById(R.id.web_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);


        // The spinner cycles through these four colors while refreshing.
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_purple, android.R.color.holo_blue_bright,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);

        webView.setWebViewClient(new CustomWebViewClient());
    }

    //页面加载
    public class CustomWebViewClient extends WebViewClient {


        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "request url :" + url);
            Log.w(TAG, "request url :" + url);
            //执行拦截，路由

            if (url.startsWith(Define.URL_HOST) || url.startsWith("http://www.shop.example/mobile")) {
                mapRequest = CRequest.URLRequest(url);
                if (mapRequest != null) {
                    if (mapRequest.containsKey("refersh")) {
                        view.loadUrl(url);
                    } else if (mapRequest.containsKey("method")) {
                        // The Runnable reads the mapRequest field when it runs, not when it is
                        // posted.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callMethod(webView, url, mapRequest);
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                openActivity(webView, url, mapRequest);
                            }
                        });
                    }
                }
            } else if (url.startsWith("file:///android_asset/")) {
                // Asset URLs, such as links on the offline page, retry requestlUrl instead of
                // loading the asset.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        doWebViewRefersh(true);
                    }
                });

            } else {
                view.loadUrl(url);
            }

            return true;

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.w(TAG, "onPageStarted url :" + url);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.w(TAG, "onPageFinished url :" + url);
            // Turns automatic image loading back on if it was off when the page finished.
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);  //判断当图片加载没有完成时，显示图片。
            }
            onWebviewLoadFinsh();
        }


        @Override
        public void onLoadResource(WebView view, String url) {

            super.onLoadResource(view, url);
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Blanks the view first; only timeout, host-lookup and connect errors then load the
            // bundled offline page, and other errors leave the page blank.
            view.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);//使页面空白
            Log.w(TAG, "onReceivedError errorCode: " + errorCode);
            boolean isNotFound = errorCode == ERROR_TIMEOUT || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT;
            if (isNotFound) {
                view.loadUrl("file:///android_asset/network-error.html");
            }
            onWebviewLoadFinsh();

        }

        @Override
        public void onFormResubmission(WebView view, Message dontResend, Message resend) {
            super.onFormResubmission(view, dontResend, resend);
            Log.i(TAG, "onFormResubmission");
        }


    }

    //页面加载完毕
    public void onWebviewLoadFinsh() {
        // Called after page finish, load error, the offline path and the payment error paths; it
        // also hides the base class's mLoadingDialog.
        Log.i(TAG, "onWebviewLoadFinsh");
        isLoading = false;
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        if (null != mLoadingDialog) {
            mLoadingDialog.hide();
        }

    }

}
