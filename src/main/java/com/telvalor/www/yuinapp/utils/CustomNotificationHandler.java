/*
 * When a tapped push carries a url, Umeng calls openUrl, which starts PushWebActivity with the
 * message's title and url.
 */
package com.telvalor.www.yuinapp.utils;

import android.content.Context;
import android.content.Intent;

import com.telvalor.www.yuinapp.activity.PushWebActivity;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 推送点击：带链接的推送在 PushWebActivity 中打开
 */
public class CustomNotificationHandler extends UmengNotificationClickHandler {
    @Override
    public void openUrl(Context context, UMessage msg) {
        Intent intent = PushWebActivity.newIntent(context, msg.title, msg.url);
        // The given context need not be an activity, and starting an activity from such a context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
