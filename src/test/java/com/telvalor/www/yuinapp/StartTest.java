/*
 * Covers the tab shell Main2Activity. A launcher start opens WelcomeActivity and builds four tabs,
 * each a WebActivity subclass that loads its Define URL. The welcome screen closes at 1.5 s, and
 * the quiet update check shows neither a dialog nor a toast. Other cases cover picking a tab by
 * radio button or by changetab link, the two-press back, and how a token saved by saveUser is
 * stored, reused on the next start and dropped by logout and updatePassword.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.telvalor.www.yuinapp.activity.CartActivity;
import com.telvalor.www.yuinapp.activity.CategoryActivity;
import com.telvalor.www.yuinapp.activity.CommonActivity;
import com.telvalor.www.yuinapp.activity.HomeActivity;
import com.telvalor.www.yuinapp.activity.Main2Activity;
import com.telvalor.www.yuinapp.activity.MyselfActivity;
import com.telvalor.www.yuinapp.activity.WebActivity;
import com.telvalor.www.yuinapp.activity.WelcomeActivity;
import com.telvalor.www.yuinapp.comment.Define;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The tab shell: the start, the tabs, back, and the token kept between starts. */
public class StartTest extends AppTestBase {

    private Intent tabIntent(Main2Activity main, int tab) {
        TabHost host = main.getTabHost();
        // Tab tags are consecutive string resources starting at main_tab_0, so adding tab to the
        // id picks the tag; this relies on those ids being generated in order.
        return shadowOf(shadowOf(host).getSpecByTag(main.getString(R.string.main_tab_0 + tab))).getContentAsIntent();
    }

    @Test
    public void launcherBuildsFourTabsShowsWelcomeAndChecksUpdateQuietly() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class, launcher).setup().get();
        // Launching the shell starts the welcome screen on top of itself.
        Intent welcome = started(main);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        // Both arrays are ordered by tab index, so entry i pairs a tab's class with its URL.
        Class<? extends WebActivity>[] tabs = new Class[]{HomeActivity.class, CategoryActivity.class, CartActivity.class, MyselfActivity.class};
        String[] urls = {Define.getHome(), Define.getHot(), Define.getCart(), Define.getMySelf()};
        for (int i = 0; i < 4; i++) {
            Intent intent = tabIntent(main, i);
            assertEquals(tabs[i].getName(), intent.getComponent().getClassName());
            // A tab's content is only an intent, so each one is launched by hand to see which URL
            // its web view loads.
            assertEquals(urls[i], loaded(Robolectric.buildActivity(tabs[i], intent).setup().get().webView));
        }
        WelcomeActivity welcomeScreen = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        // Steps of 1400 ms and then 100 ms bracket the welcome delay: the screen is still open at
        // 1.4 s and finishing by 1.5 s.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertFalse(welcomeScreen.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(welcomeScreen.isFinishing());
        // Gives the background update check time to answer. With ShopServer at versionCode 1, no
        // dialog and no toast show that the check stays silent.
        Thread.sleep(500);
        idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void radioTapAndChangetabSelectTheirTab() {
        ActivityController<Main2Activity> controller = Robolectric.buildActivity(Main2Activity.class).setup();
        Main2Activity main = controller.get();
        // Radio ids are one above the tab tags: button main_tab_4 selects tag main_tab_3, and
        // below, tag main_tab_2 checks button main_tab_3.
        main.findViewById(R.id.main_tab_4).performClick();
        assertEquals(main.getString(R.string.main_tab_3), main.getTabHost().getCurrentTabTag());
        CommonActivity page = open(CommonActivity.class, url("/goods.php?id=1"));
        click(page, url("/goods.php?method=changetab&tab=tab_2"));
        // The changetab link starts Main2Activity, and that intent is delivered to the already
        // running shell through newIntent.
        controller.newIntent(started(page));
        assertEquals(main.getString(R.string.main_tab_2), main.getTabHost().getCurrentTabTag());
        assertEquals(R.id.main_tab_3, ((RadioGroup) main.findViewById(R.id.main_tab_group)).getCheckedRadioButtonId());
    }

    @Test
    public void backOnceHintsAndTwiceLeaves() {
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // The first back press only shows the hint toast, and the second moves the task to the
        // back instead of finishing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次返回键回到桌面", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(main).isTaskMovedToBack());
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(shadowOf(main).isTaskMovedToBack());
    }

    @Test
    public void savedUserTokenServesTheNextStart() {
        CommonActivity login = open(CommonActivity.class, Define.getLogin());
        click(login, url("/user.php?method=saveUser&userToken=tk42"));
        // saveUser answers the login screen's opener with refersh=1 and closes the login screen.
        assertEquals("1", shadowOf(login).getResultIntent().getStringExtra("refersh"));
        assertTrue(login.isFinishing());
        // Clearing the in-memory token makes the next start read it back from storage, which shows
        // that it was saved.
        Define.Token = "";
        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        // This is the home URL with the restored token appended.
        assertEquals(url("/index.php?dropdown=1&userToken=tk42"),
                loaded(Robolectric.buildActivity(HomeActivity.class, tabIntent(main, 0)).setup().get().webView));
    }

    @Test
    public void logoutAndUpdatePasswordDropTheToken() {
        click(open(CommonActivity.class, Define.getLogin()), url("/user.php?method=saveUser&userToken=tk42"));
        MyselfActivity me = Robolectric.buildActivity(MyselfActivity.class).setup().get();
        click(me, url("/user.php?method=logout"));
        assertEquals("", Define.Token);
        // logout keeps the preference key but stores an empty string, whereas updatePassword
        // removes the key altogether, as checked below.
        assertEquals("", app.getSharedPreferences("yuinapp", 0).getString("userToken", null));
        click(open(CommonActivity.class, Define.getLogin()), url("/user.php?method=saveUser&userToken=tk43"));
        CommonActivity password = open(CommonActivity.class, url("/user.php?act=password"));
        // updatePassword also sends the user back to the shell, passing its tab parameter as the
        // data extra.
        click(password, url("/user.php?method=updatePassword&tab=tab_3"));
        assertEquals("", Define.Token);
        assertFalse(app.getSharedPreferences("yuinapp", 0).contains("userToken"));
        Intent back = started(password);
        assertEquals(Main2Activity.class.getName(), back.getComponent().getClassName());
        assertEquals("tab_3", back.getStringExtra("data"));
    }
}
