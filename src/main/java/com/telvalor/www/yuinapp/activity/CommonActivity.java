/*
 * Web screen that loads the page named by the url extra of its start intent. newIntent builds such
 * an intent and also adds a title extra, which this class does not read.
 */
package com.telvalor.www.yuinapp.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 通用网页
 */
public class CommonActivity extends WebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestlUrl = getIntent().getExtras().getString("url");
        doWebViewLoadUrl();
    }

    public static Intent newIntent(Context context, String title, String requestUrl) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("url", requestUrl);
        intent.putExtra("title", title);
        return intent;
    }
}
