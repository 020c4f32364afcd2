/*
 * Wraps the private preferences file named yuinapp. getInstance builds a new wrapper on each call,
 * but every wrapper reads and writes the same file.
 */
package com.telvalor.www.yuinapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class SharePreferenceHelp {
    private final SharedPreferences preferences;

    private SharePreferenceHelp(Context context) {
        preferences = context.getSharedPreferences("yuinapp", Context.MODE_PRIVATE);
    }

    public static SharePreferenceHelp getInstance(Context context) {
        return new SharePreferenceHelp(context);
    }

    public String getStringValue(String key) {
        // A missing key reads as the empty string.
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // apply updates the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
