/*
 * Stand-in for Umeng push's click handler base class: a tapped push that carries a link goes to openUrl.
 */
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {
    public void handleMessage(Context context, UMessage msg) {
        if (!TextUtils.isEmpty(msg.url)) {
            openUrl(context, msg);
        }
    }

    public void openUrl(Context context, UMessage msg) {
    }
}
