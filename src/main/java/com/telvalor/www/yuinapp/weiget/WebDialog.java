/*
 * Full-screen dialog in the CustomDialog_fill style that holds a JavaScript-enabled WebView from
 * the dialog_web layout, and loadUrl forwards to that WebView. The constructor calls initView, so
 * webView is set before loadUrl can be used.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;
import android.webkit.WebView;

import com.telvalor.www.yuinapp.R;

public class WebDialog extends Dialog{

    WebView webView;
    public WebDialog(Context context) {
        super(context, R.style.CustomDialog_fill);
        initView();
    }

    public void loadUrl(String requestUrl){
        webView.loadUrl(requestUrl);
    }

    public void initView(){
        this.setContentView(R.layout.dialog_web);
        // Called after setContentView and stretches the dialog window to match its parent in both
        // directions.
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        webView = (WebView) this.findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
