/*
 * Checks sharing and push from web pages. A share method link shows MyShareDialog, and doShare
 * first fetches share info from the shop. A pushManger link flips Umeng's PushAgent on and off,
 * and a tapped notification opens its URL in PushWebActivity.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;

import com.telvalor.www.yuinapp.activity.CommonActivity;
import com.telvalor.www.yuinapp.activity.PushWebActivity;
import com.telvalor.www.yuinapp.weiget.MyShareDialog;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Share and push. */
public class ShareAndPushTest extends AppTestBase {

    private MyShareDialog shareDialog(CommonActivity screen) {
        // Found by the tag it is shown under; the assertion fails early if the dialog is not
        // showing, and a missing fragment throws instead.
        MyShareDialog dialog = (MyShareDialog) screen.getSupportFragmentManager().findFragmentByTag("MyShareDialog");
        assertTrue(dialog.getDialog().isShowing());
        return dialog;
    }

    @Test
    public void shareOffersThreePlatformsAndToastsTheOutcome() {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=1"));
        // Title, image and link are each Uri-encoded, so their own ? and & stay inside a single
        // parameter value.
        click(screen, url("/goods.php?method=share&title=" + Uri.encode("好物") + "&imgUrl="
                + Uri.encode(url("/images/1.png")) + "&link=" + Uri.encode(url("/goods.php?id=1"))));
        // The platform grid is the first child of the AppCompat dialog's custom panel.
        ViewGroup custom = shareDialog(screen).getDialog().findViewById(android.support.v7.appcompat.R.id.custom);
        GridView grid = (GridView) custom.getChildAt(0);
        assertEquals(3, grid.getAdapter().getCount());
        // Taps the second platform. The Platform class in use answers every share through onError,
        // so the failure toast is the expected outcome.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        idle();
        assertEquals("分享失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void doShareAsksTheShopForThePagesShareInfo() throws Exception {
        CommonActivity screen = open(CommonActivity.class, url("/goods.php?id=9"));
        click(screen, url("/goods.php?method=doShare"));
        // shareInfo is filled only after the shop answers, so the test waits; the answer carries
        // the title and the page's own URL.
        idleUntil(() -> screen.shareInfo != null);
        assertEquals("商城好物", screen.shareInfo.get("shareTitle"));
        assertEquals(url("/goods.php?id=9"), screen.shareInfo.get("shareUrl"));
        // Lets the dialog, shown after the info arrives, come up before it is looked up.
        idle();
        shareDialog(screen);
    }

    @Test
    public void pushMangerTogglesPushAndTappedPushOpensItsLink() {
        CommonActivity screen = open(CommonActivity.class, url("/user.php?act=setting"));
        click(screen, url("/user.php?method=pushManger"));
        PushAgent agent = PushAgent.getInstance(app);
        assertTrue(agent.isEnabled());
        UMessage message = new UMessage();
        message.title = "上新";
        message.url = url("/goods.php?id=8");
        // The click handler is held in a static PushAgent field; it is read by reflection so a
        // user's tap on a notification can be simulated.
        UmengNotificationClickHandler handler = ReflectionHelpers.getStaticField(PushAgent.class, "notificationClickHandler");
        handler.handleMessage(app, message);
        Intent push = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(PushWebActivity.class.getName(), push.getComponent().getClassName());
        assertEquals(message.url, loaded(Robolectric.buildActivity(PushWebActivity.class, push).setup().get().webView));
        // A second pushManger click turns push back off.
        click(screen, url("/user.php?method=pushManger"));
        assertFalse(agent.isEnabled());
    }
}
