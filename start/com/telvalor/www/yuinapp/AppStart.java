/*
 * Starts ShopServer and walks through a launcher start of the app under Robolectric, printing what
 * it sees instead of asserting. It reports whether the welcome screen has closed after 1.5 s of
 * main-looper time, the URL each of the four tabs loads, and a PNG of the shell's window. Activity
 * classes are taken by name from the started intents, so the walk follows whatever the app
 * actually starts.
 */
package com.telvalor.www.yuinapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import com.telvalor.www.yuinapp.activity.Main2Activity;
import com.telvalor.www.yuinapp.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import shop.ShopServer;

/**
 * The start, not a test: runs the app under Robolectric the way the launcher does, against the shop stand-in.
 * mvn -q test -Dtest=AppStart (its folder, start/, is a test source folder; surefire runs it only when named)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Prints the value returned by ShopServer.start() so the run shows what the app is talking
        // to.
        System.out.println("shop stand-in: " + ShopServer.start());
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, launcher).setup().get();
        Intent welcome = shadowOf(main).getNextStartedActivity();
        // The welcome class is loaded from the intent's component name, so whichever activity the
        // shell started is the one built.
        android.app.Activity welcomeScreen = Robolectric.buildActivity(Class.forName(welcome.getComponent().getClassName())
                .asSubclass(android.app.Activity.class), welcome).setup().get();
        // Advances the main looper by 1.5 s of virtual time with no real waiting, enough for the
        // welcome delay seen in StartTest.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        System.out.println("welcome screen closed: " + welcomeScreen.isFinishing());
        TabHost host = main.getTabHost();
        for (int i = 0; i < 4; i++) {
            // Tab tags are consecutive string resources, so main_tab_0 + i gives tab i's tag.
            String tag = main.getString(R.string.main_tab_0 + i);
            Intent intent = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
            WebActivity tab = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(WebActivity.class), intent).setup().get();
            System.out.println(tag + ": " + shadowOf(tab.webView).getLastLoadedUrl());
        }
        // The tab shell showing its home tab (Robolectric's web view draws no page).
        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
        // is 0; NATIVE graphics mode makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file lands in target/ under the directory the build runs from;
        // PNG is lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("home screen: target/home.png");
    }
}
