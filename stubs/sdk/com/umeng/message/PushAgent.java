/*
 * Stand-in for Umeng push's PushAgent (the served push SDK lacks the members the app calls): only those members.
 * No push service can be reached here; it keeps the app's on/off state in the app's preferences and the click
 * handler that a tapped push is handed to.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

public class PushAgent {
    private static UmengNotificationClickHandler notificationClickHandler;
    private final SharedPreferences preferences;

    private PushAgent(Context context) {
        preferences = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public static PushAgent getInstance(Context context) {
        return new PushAgent(context);
    }

    public void onAppStart() {
    }

    public boolean isEnabled() {
        return preferences.getBoolean("enabled", false);
    }

    public void enable() {
        preferences.edit().putBoolean("enabled", true).apply();
    }

    public void disable() {
        preferences.edit().putBoolean("enabled", false).apply();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setMergeNotificaiton(boolean merge) {
    }
}
