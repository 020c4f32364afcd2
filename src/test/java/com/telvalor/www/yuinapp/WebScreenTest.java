/*
 * Exercises how web screens route links. method= links call a screen's own methods, and shop links
 * open new screens with userToken appended, while other hosts load in place. opt= values pick
 * in-place loading or special screens. It also checks what the dropdown, topbar and cache flags
 * switch, the network-error page, reloading after a child returns, bridge methods such as
 * webDialog and clearCache, CRequest's query parsing and TestWebViewActivity.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvalor.www.yuinapp.activity.CommonActivity;
import com.telvalor.www.yuinapp.activity.OrderActivity;
import com.telvalor.www.yuinapp.activity.SettingsActivity;
import com.telvalor.www.yuinapp.activity.TestWebViewActivity;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.fragment.SettingFragment;
import com.telvalor.www.yuinapp.utils.CRequest;
import com.telvalor.www.yuinapp.weiget.WebDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Web screens: how links are routed, what the page URL switches, and the bridge methods. */
public class WebScreenTest extends AppTestBase {
    /**
     * The asset page shown when loading fails; clicking it reloads the screen's own URL instead of
     * navigating.
     */
    private static final String ERROR_PAGE = "file:///android_asset/network-error.html";

    @Test
    public void methodLinkCallsOnlyTheScreensOwnMethods() {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=1"));
        // The msg value is percent-encoded UTF-8 and must be toasted decoded.
        click(screen, url("/goods.php?method=toast&msg=%E5%B7%B2%E6%94%B6%E8%97%8F"));
        assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
        // finish is not one of the screen's bridge methods, so nothing happens; goback is one, and
        // it closes the screen.
        click(screen, url("/goods.php?method=finish"));
        assertFalse(screen.isFinishing());
        click(screen, url("/goods.php?method=goback"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void shopLinksOpenScreensOtherLinksLoadInPlace() {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=1"));
        click(screen, url("/goods.php?id=2"));
        Intent opened = started(screen);
        assertEquals(CommonActivity.class.getName(), opened.getComponent().getClassName());
        // The new screen gets the link with userToken appended, empty here.
        assertEquals(url("/goods.php?id=2&userToken="), opened.getStringExtra("url"));
        click(screen, url("/flow.php?opt=ispay&order_id=1001"));
        assertEquals(OrderActivity.class.getName(), started(screen).getComponent().getClassName());
        // A refersh parameter keeps the link in this screen instead of opening a new one.
        click(screen, url("/goods.php?id=3&refersh=1"));
        assertEquals(url("/goods.php?id=3&refersh=1"), loaded(screen.webView));
        click(screen, "https://other.example/page");
        assertEquals("https://other.example/page", loaded(screen.webView));
        click(screen, ERROR_PAGE);
        assertEquals(url("/goods.php?id=1"), loaded(screen.webView));
        assertNull(started(screen));
    }

    @Test
    public void pageUrlSwitchesPullToRefreshToolbarAndCache() {
        CommonActivity plain = open(CommonActivity.class, url("/goods.php?id=1"));
        // Without dropdown=1 pull-to-refresh is off, and without topbar=1 the toolbar is hidden.
        assertFalse(plain.swipeRefreshLayout.isEnabled());
        assertEquals(View.GONE, plain.findViewById(R.id.toolbar).getVisibility());
        CommonActivity full = open(CommonActivity.class, url("/index.php?c=catolog&dropdown=1&topbar=1"));
        assertTrue(full.swipeRefreshLayout.isEnabled());
        assertEquals(View.VISIBLE, full.findViewById(R.id.topbar_line).getVisibility());
        assertTrue((full.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // For cache mode, the catolog page and a cache=1 page read the cache first, while c=goods
        // without cache=1 bypasses it.
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, full.webView.getSettings().getCacheMode());
        CommonActivity cached = open(CommonActivity.class, url("/goods.php?c=goods&cache=1"));
        assertEquals(WebSettings.LOAD_CACHE_ELSE_NETWORK, cached.webView.getSettings().getCacheMode());
        CommonActivity fresh = open(CommonActivity.class, url("/goods.php?c=goods"));
        assertEquals(WebSettings.LOAD_NO_CACHE, fresh.webView.getSettings().getCacheMode());
    }

    @Test
    public void lostHostOrOfflineShowsTheErrorPage() {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=1"));
        // A host lookup failure replaces the page with the error asset.
        shadowOf(screen.webView).getWebViewClient().onReceivedError(screen.webView, WebViewClient.ERROR_HOST_LOOKUP, "", url("/goods.php?id=1"));
        assertEquals(ERROR_PAGE, loaded(screen.webView));
        // With no active network, a newly opened screen loads the error page.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(ERROR_PAGE, loaded(open(CommonActivity.class, url("/goods.php?id=2")).webView));
    }

    @Test
    public void openActivityOptions() {
        CommonActivity screen = open(CommonActivity.class, url("/flow.php?step=1"));
        // selfopen loads the link in this screen with the token appended and shows the loading
        // dialog instead of starting a screen.
        click(screen, url("/flow.php?opt=selfopen&step=2"));
        assertEquals(url("/flow.php?opt=selfopen&step=2&userToken="), loaded(screen.webView));
        assertTrue(screen.mLoadingDialog.isShowing());
        assertNull(started(screen));
        click(screen, url("/user.php?act=setting&opt=settings"));
        // opt=settings opens a screen whose URL also carries plat, version, bundle and the push
        // state, which is pushEnabled=0 here because push is off.
        assertEquals(url("/user.php?act=setting&opt=settings&userToken=&plat=android&version=1.0&bundle=1&pushEnabled=0"),
                started(screen).getStringExtra("url"));
        // A uri parameter is decoded and routed as the link itself, so the ispay URL inside
        // reaches OrderActivity unchanged and keeps its own userToken.
        click(screen, url("/goods.php?uri=" + Uri.encode(url("/flow.php?opt=ispay&order_id=1001&userToken=tk"))));
        Intent pay = started(screen);
        assertEquals(OrderActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(url("/flow.php?opt=ispay&order_id=1001&userToken=tk"), pay.getStringExtra("url"));
    }

    @Test
    public void sameUrlOrChildsRefershReloadsThePage() {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=1&userToken="));
        // Blanking the view lets the next assertion show a real reload rather than the first load.
        screen.webView.loadUrl("about:blank");
        // The clicked URL differs from the opened one only by the empty userToken, so it counts as
        // the same page and reloads in place.
        click(screen, url("/goods.php?id=1"));
        assertEquals(url("/goods.php?id=1&userToken="), loaded(screen.webView));
        assertNull(started(screen));
        click(screen, url("/goods.php?id=2"));
        Intent child = started(screen);
        screen.webView.loadUrl("about:blank");
        // A child answering with refersh=1 makes this screen reload its own URL.
        shadowOf(screen).receiveResult(child, Activity.RESULT_OK, new Intent().putExtra("refersh", "1"));
        assertEquals(url("/goods.php?id=1&userToken="), loaded(screen.webView));
    }

    @Test
    public void bridgeMethods() {
        CommonActivity screen = open(CommonActivity.class, url("/user.php?act=help"));
        // webDialog shows the decoded req URL in a WebDialog's web view.
        click(screen, url("/user.php?method=webDialog&req=" + Uri.encode(url("/article.php?id=7"))));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof WebDialog && dialog.isShowing());
        assertEquals(url("/article.php?id=7"), loaded((WebView) dialog.findViewById(R.id.web_view)));
        // A directory is used so that its removal shows clearCache deletes directories too; mkdir
        // returns false if it already exists, so leftovers from an earlier run fail the test here.
        File cache = new File(Define.getCacheDir(screen), "page.cache");
        cache.getParentFile().mkdirs();
        assertTrue(cache.mkdir());
        click(screen, url("/user.php?method=clearCache"));
        assertEquals(screen.getString(R.string.tip_cache_clear), ShadowToast.getTextOfLatestToast());
        assertFalse(cache.exists());
        screen.webView.loadUrl("about:blank");
        // refersh reloads the screen's current page URL.
        click(screen, url("/user.php?method=refersh"));
        assertEquals(url("/user.php?act=help"), loaded(screen.webView));
        click(screen, url("/user.php?method=setting"));
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started(screen)).setup().get();
        assertTrue(settings.getFragmentManager().findFragmentById(android.R.id.content) instanceof SettingFragment);
        // backAndRefersh hands refersh=1 to the opener and finishes, the same signal
        // sameUrlOrChildsRefershReloadsThePage shows causing a reload.
        click(screen, url("/user.php?method=backAndRefersh"));
        assertEquals("1", shadowOf(screen).getResultIntent().getStringExtra("refersh"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void urlRequestKeepsCaseAndEncodedValues() {
        // Values stay as written, with case kept and no percent-decoding. A key with no = maps to
        // an empty string, and only the first = splits, so msg is a=b.
        Map<String, String> params = CRequest.URLRequest(url("/g.php?userToken=AbC&imgUrl=http%3A%2F%2Fx&refersh&msg=a=b"));
        assertEquals("AbC", params.get("userToken"));
        assertEquals("http%3A%2F%2Fx", params.get("imgUrl"));
        assertEquals("", params.get("refersh"));
        assertEquals("a=b", params.get("msg"));
        // A URL without a query gives an empty map.
        assertTrue(CRequest.URLRequest(url("/g.php")).isEmpty());
    }

    @Test
    public void testWebViewLoadsItsUrlAndReloadsOnPull() {
        TestWebViewActivity test = Robolectric.buildActivity(TestWebViewActivity.class,
                TestWebViewActivity.newIntent(app, "", url("/goods.php?id=4"))).setup().get();
        // The activity uses the com.tencent.smtt.sdk WebView; its getView() is cast to the
        // platform WebView so Robolectric's shadow can read loads and reloads.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) test.findViewById(R.id.web_view)).getView();
        assertEquals(url("/goods.php?id=4"), loaded(view));
        // Pull-to-refresh calls reload exactly once rather than loading the URL again.
        test.onRefresh();
        assertEquals(1, shadowOf(view).getReloadInvocations());
    }
}
