/*
 * Category tab screen. It loads Define.getHot() once through doWebViewLoadUrl when created.
 */
package com.telvalor.www.yuinapp.activity;

import android.os.Bundle;

import com.telvalor.www.yuinapp.comment.Define;

public class CategoryActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestlUrl = Define.getHot();
        doWebViewLoadUrl();
    }
}
