/*
 * Hosts a web view that routes each link the user follows. Pages off Define.URL_HOST load in
 * place. Links on the host are split by their query into a reload, a call to the host activity's
 * callMethod, or its openActivity.
 */
package com.telvalor.www.yuinapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.CRequest;
import com.telvalor.www.yuinapp.weiget.MyWebView;

import java.util.Map;

/**
 * 网页Fragment：商城链接交给所在的 Activity（OnWebViewClickListener）处理
 */
public class WebFragment extends Fragment {
    public MyWebView webView;
    public String requestlUrl;
    private OnWebViewClickListener listener;

    public interface OnWebViewClickListener {
        void callMethod(WebView webView, String requestlUrl, Map<String, String> mapRequest);

        void openActivity(WebView webView, String requestlUrl, Map<String, String> mapRequest);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnWebViewClickListener; any other host fails here with
        // a ClassCastException.
        listener = (OnWebViewClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new MyWebView(getActivity(), null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(Define.URL_HOST)) {
                    view.loadUrl(url);
                    return true;
                }
                Map<String, String> mapRequest = CRequest.URLRequest(url);
                // A refersh key wins over method. For URL_HOST plus
                // "/flow.php?method=orderPay&order_id=1001", the map holds method and order_id, so
                // callMethod gets the view, the full url and the map.
                if (mapRequest.containsKey("refersh")) {
                    view.loadUrl(url);
                } else if (mapRequest.containsKey("method")) {
                    listener.callMethod(view, url, mapRequest);
                } else {
                    listener.openActivity(view, url, mapRequest);
                }
                // The method returns true for every url, so the web view never loads a link by
                // itself; every load goes through this method.
                return true;
            }
        });
        return webView;
    }
}
