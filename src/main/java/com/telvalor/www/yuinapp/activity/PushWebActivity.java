/*
 * Adds only an intent factory to CommonActivity: newIntent puts the "url" and "title" extras for a
 * PushWebActivity.
 */
package com.telvalor.www.yuinapp.activity;

import android.content.Context;
import android.content.Intent;

public class PushWebActivity extends CommonActivity {

    public static Intent newIntent(Context context, String title, String requestUrl) {
        Intent intent = new Intent(context, PushWebActivity.class);
        intent.putExtra("url", requestUrl);
        intent.putExtra("title", title);
        return intent;
    }
}
