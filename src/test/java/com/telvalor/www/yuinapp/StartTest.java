package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TabHost;

import com.telvalor.www.yuinapp.activity.CartActivity;
import com.telvalor.www.yuinapp.activity.CategoryActivity;
import com.telvalor.www.yuinapp.activity.HomeActivity;
import com.telvalor.www.yuinapp.activity.Main2Activity;
import com.telvalor.www.yuinapp.activity.MyselfActivity;
import com.telvalor.www.yuinapp.activity.WebActivity;
import com.telvalor.www.yuinapp.activity.WelcomeActivity;
import com.telvalor.www.yuinapp.comment.Define;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import shop.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void shop() throws Exception {
        ShopServer.start();
    }

    @Test
    public void launcherBuildsFourTabsAndShowsWelcome() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, launcher).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        TabHost host = main.getTabHost();
        Class<? extends WebActivity>[] tabs = new Class[]{HomeActivity.class, CategoryActivity.class, CartActivity.class, MyselfActivity.class};
        String[] urls = {Define.getHome(), Define.getHot(), Define.getCart(), Define.getMySelf()};
        for (int i = 0; i < 4; i++) {
            Intent intent = shadowOf(shadowOf(host).getSpecByTag(main.getString(R.string.main_tab_0 + i))).getContentAsIntent();
            assertEquals(tabs[i].getName(), intent.getComponent().getClassName());
            WebActivity tab = Robolectric.buildActivity(tabs[i], intent).setup().get();
            assertEquals(urls[i], shadowOf(tab.webView).getLastLoadedUrl());
        }
        System.out.println("HOST " + Define.URL_HOST);
    }
}
