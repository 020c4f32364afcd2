/*
 * A small screen that shows the "url" intent extra in the Tencent X5 WebView, with JavaScript
 * enabled, a toolbar and pull-to-refresh. initView must run before onCreate touches webView,
 * because it assigns the view fields. Pulling down calls webView.reload, and the client's
 * onPageFinished stops the spinner.
 */
package com.telvalor.www.yuinapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.telvalor.www.yuinapp.R;

public class TestWebViewActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {
    WebView webView;

    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar progressBar;
    String url;
    String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_webview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Assigns webView and swipeRefreshLayout, so it has to come before the settings and
        // loadUrl calls below.
        initView();
        webView.getSettings().setJavaScriptEnabled(true);
        // The extra is read without a null check, so this screen must be started with extras, as
        // newIntent does.
        String requestlUrl = getIntent().getExtras().getString("url");
        webView.loadUrl(requestlUrl);
    }

    /**
     * Puts the "url" extra that onCreate loads, plus a "title" extra.
     */
    public static Intent newIntent(Context context, String title, String requestUrl) {
        Intent intent = new Intent(context, TestWebViewActivity.class);
        intent.putExtra("url", requestUrl);
        intent.putExtra("title", title);
        return intent;
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.web_view);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // The spinner cycles through these four colors while refreshing.
        swipeRefreshLayout.setColorSchemeResources(R.color.holo_purple, R.color.holo_blue_bright,
                R.color.holo_orange_light, R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Stops the pull-to-refresh spinner once any page load finishes.
                swipeRefreshLayout.setRefreshing(false);
            }

        });

        WebSettings setting = webView.getSettings();
        /* 缩放比例 1 */
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        /*设置网页自适应屏幕大小*/
        setting.setUseWideViewPort(true);
    }


    @Override
    public void onRefresh() {

        // Reloads the current page; the spinner stays on until onPageFinished above.
        webView.reload();

    }
}
