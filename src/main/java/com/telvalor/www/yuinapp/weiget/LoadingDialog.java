/*
 * A progress dialog built in code, with a spinner and the message side by side in one vertically
 * centred row.
 */
package com.telvalor.www.yuinapp.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和提示文字
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        // The title feature has to be requested before setContentView is called below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Touches outside the dialog do not close it, but the back key still can, because the
        // dialog stays cancelable.
        setCanceledOnTouchOutside(false);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(30, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        setContentView(layout);
    }
}
