package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.telvalor.www.yuinapp.activity.WebActivity;
import com.telvalor.www.yuinapp.comment.Define;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import shop.ShopServer;

/** What the tests share: the shop stand-in (started before Define is read), web screens and the main looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;

    @Before
    public void startShop() throws Exception {
        ShopServer.start();
        Define.Token = "";
        app = RuntimeEnvironment.getApplication();
    }

    static String url(String path) {
        return Define.URL_HOST + path;
    }

    static <T extends WebActivity> T open(Class<T> screen, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", url);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** A tap on a link of the screen's page. */
    static void click(WebActivity screen, String url) {
        shadowOf(screen.webView).getWebViewClient().shouldOverrideUrlLoading(screen.webView, url);
        idle();
    }

    static String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (answers from the shop come from other threads). */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
