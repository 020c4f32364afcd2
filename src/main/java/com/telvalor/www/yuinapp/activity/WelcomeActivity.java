/*
 * A splash screen: it inflates the guide layout, sets the welcome image as its background, and
 * after 1500 ms finishes with the activity_open and activity_close animations. It starts no other
 * activity itself.
 */
package com.telvalor.www.yuinapp.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.telvalor.www.yuinapp.R;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.fragment_app_guid, null);

        setContentView(view);
        findViewById(R.id.bg_img).setBackgroundResource(R.drawable.img_welcome);
        // Created on the main thread, so run executes on the UI thread once the delay has passed.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                overridePendingTransition(R.anim.activity_open, R.anim.activity_close);
                finish();
            }
        }, 1500);
    }

}
