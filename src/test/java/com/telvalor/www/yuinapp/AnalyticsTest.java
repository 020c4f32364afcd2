package com.telvalor.www.yuinapp;

import android.content.SharedPreferences;

import com.telvalor.www.yuinapp.activity.Main2Activity;
import com.telvalor.www.yuinapp.utils.UmentUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Umeng analytics keeps the context of its first call for the life of the process, so this class runs alone in
 * its own test JVM (surefire forks one a class).
 */
public class AnalyticsTest extends AppTestBase {

    @Test
    public void umengProfileFollowsLoginAndLogout() throws Exception {
        Robolectric.buildActivity(Main2Activity.class).setup();
        SharedPreferences profile = app.getSharedPreferences("mobclick_agent_user_" + app.getPackageName(), 0);
        UmentUtils.userLogin("u1");
        idleUntil(() -> "u1".equals(profile.getString("au_u", null)));
        UmentUtils.userLogout();
        idleUntil(() -> !profile.contains("au_u"));
    }
}
