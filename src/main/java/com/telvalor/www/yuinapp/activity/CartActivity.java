/*
 * Cart tab screen. It loads Define.getCart() on create and loads it again on each resume, unless a
 * selfopen navigation has set isLoading.
 */
package com.telvalor.www.yuinapp.activity;

import android.os.Bundle;

import com.telvalor.www.yuinapp.comment.Define;

public class CartActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestlUrl = Define.getCart();
        doWebViewLoadUrl();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isLoading) {
            requestlUrl = Define.getCart();
            webView.loadUrl(requestlUrl);
        }
    }
}
