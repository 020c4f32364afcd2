/*
 * Web page fragment that loads the home page URL, built with the current token, into the inherited
 * web view after the activity is created.
 */
package com.telvalor.www.yuinapp.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telvalor.www.yuinapp.comment.Define;

public class HomeFragment extends WebFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestlUrl =  Define.getHome();
        webView.loadUrl(requestlUrl);
    }
}
