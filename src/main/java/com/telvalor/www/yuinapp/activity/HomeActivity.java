/*
 * Home tab screen. It loads Define.getHome() and then watches touches on the web view, turning
 * pull-to-refresh off while the current gesture has moved more sideways than up or down.
 */
package com.telvalor.www.yuinapp.activity;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.telvalor.www.yuinapp.comment.Define;

public class HomeActivity extends WebActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestlUrl = Define.getHome();
        doWebViewLoadUrl();
        webView.setOnTouchListener(new View.OnTouchListener() {
            // Running totals for one gesture. They are reset on each ACTION_DOWN.
            float xDistance, yDistance, xLast, yLast;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xDistance = yDistance = 0f;
                        xLast = event.getX();
                        yLast = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        final float curX = event.getX();
                        final float curY = event.getY();

                        // Adds up the size of every step, so back-and-forth motion counts in full.
                        // For example, x steps of +10 and -10 with 5 px of y give 20 against 5,
                        // which turns refresh off.
                        xDistance += Math.abs(curX - xLast);
                        yDistance += Math.abs(curY - yLast);
                        xLast = curX;
                        yLast = curY;

                        if (xDistance > yDistance) {
                            swipeRefreshLayout.setEnabled(false);
                        } else {
                            swipeRefreshLayout.setEnabled(true);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // 手势被取消时恢复
                        swipeRefreshLayout.setEnabled(true);
                        break;
                }
                // Returns false so the web view still receives every event and keeps scrolling.
                return false;
            }
        });
    }
}
