/*
 * Drives the order cashier screen through its payment paths with Robolectric. Alipay and WeChat
 * are made present by registering packages with their names in the shadow package manager.
 * Alipay's answer is chosen through a static field that is reset after each test, and WeChat's
 * answer is replayed through its SDK into WXPayEntryActivity. The checks look at the dialogs and
 * toasts shown, the order string handed to Alipay, the intent sent to WeChat and the result the
 * screen returns.
 */
package com.telvalor.www.yuinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.telvalor.www.yuinapp.activity.OrderActivity;
import com.telvalor.www.yuinapp.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Order pay through Alipay and WeChat Pay, and the app's registration with WeChat. */
public class PayTest extends AppTestBase {

    /** WeChat's signing certificate, as the WeChat SDK checks it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836"
            + "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c"
            + "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603"
            + "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365"
            + "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433"
            + "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713"
            + "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043"
            + "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263"
            + "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a"
            + "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6"
            + "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302"
            + "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458"
            + "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9"
            + "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914"
            + "99";

    /** Sets the result status that the Alipay stand-in answers; it answers unpaid (6001) of itself. */
    private static void alipayAnswers(String status) {
        // Static state outlives a single test, so unpaid() puts the default back after every test.
        ReflectionHelpers.setStaticField(PayTask.class, "resultStatus", status);
    }

    @After
    public void unpaid() {
        alipayAnswers("6001");
    }

    /**
     * Registers a package with the shadow package manager so that lookups by its name succeed,
     * such as AlipayUtil's getPackageInfo check. The metadata and signatures are there for the
     * WeChat checks to inspect.
     */
    private void install(String packageName, Bundle metaData, Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.signatures = signatures;
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void installWechat() {
        Bundle meta = new Bundle();
        // These values let the app's WeChat support check pass: wxpayNeedsWechat shows the
        // unsupported toast before install and the pay request after it.
        meta.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        meta.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.pay.PayEntry");
        install("com.tencent.mm", meta, new Signature(WECHAT_CERT));
    }

    private OrderActivity cashier() {
        // Every order test starts on this page for order 1001, which is the order the shop knows.
        return open(OrderActivity.class, url("/flow.php?step=cashier&order_id=1001"));
    }

    /** Waits for the result dialog with this text. */
    private void resultDialog(String text) throws Exception {
        // Reads the text of the first child of the dialog's custom panel, so the result dialog's
        // message is expected in a custom view rather than in the standard message field.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && text.equals(((TextView) ((ViewGroup)
                ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.custom)).getChildAt(0)).getText().toString()));
    }

    @Test
    public void alipayPaysTheKnownOrderAndOkAnswersRefersh() throws Exception {
        // The metadata is null because the Alipay check only looks the package up by name.
        install("com.eg.android.AlipayGphone", null);
        alipayAnswers("9000");
        OrderActivity order = cashier();
        // method=orderPay in the link sends it to the screen's pay flow, and paymethod picks
        // Alipay.
        click(order, url("/flow.php?method=orderPay&paymethod=alipay&order_id=1001"));
        resultDialog("支付成功");
        String orderInfo = ReflectionHelpers.getStaticField(PayTask.class, "lastOrderInfo");
        // AlipayUtil builds the pairs in this order, so out_trade_no must sit right before
        // subject, and total_fee right before notify_url.
        assertTrue(orderInfo.contains("out_trade_no=\"1001\"&subject=\"商城订单1001\""));
        assertTrue(orderInfo.contains("total_fee=\"0.01\"&notify_url=\"" + url("/onlinepay/alipay/notify_url.php")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the success dialog returns refersh set to "1" and closes the screen.
        assertEquals("1", shadowOf(order).getResultIntent().getStringExtra("refersh"));
        assertTrue(order.isFinishing());
    }

    @Test
    public void alipayResultCodes() throws Exception {
        OrderActivity order = cashier();
        // what 1 is AlipayUtil's SDK_PAY_FLAG. Sending raw result strings straight to the handler
        // tests the status mapping without going through the pay flow.
        order.mHandler.obtainMessage(1, "resultStatus={8000};memo={};result={}").sendToTarget();
        // 8000 shows a dialog rather than a toast, so the toast count below counts only the
        // answers for 6002 and 4000.
        resultDialog("支付结果确认中");
        order.mHandler.obtainMessage(1, "resultStatus={6002};memo={};result={}").sendToTarget();
        idle();
        assertEquals(order.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        order.mHandler.obtainMessage(1, "resultStatus={4000};memo={};result={}").sendToTarget();
        idle();
        assertEquals(order.getString(R.string.pay_fail), ShadowToast.getTextOfLatestToast());
        // 6001, the unpaid default, shows no toast, so the count stays at two.
        order.mHandler.obtainMessage(1, "resultStatus={6001};memo={};result={}").sendToTarget();
        idle();
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void unknownOrderToastsAndMissingAlipayShowsInfo() throws Exception {
        OrderActivity order = cashier();
        // Order 999 is unknown to the shop; the toast comes only after the shop's answer, hence
        // the wait.
        click(order, url("/flow.php?method=orderPay&paymethod=alipay&order_id=999"));
        idleUntil(() -> "订单不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Alipay is not installed in this test, so paying the known order ends in the info dialog
        // rather than a payment.
        click(order, url("/flow.php?method=orderPay&paymethod=alipay&order_id=1001"));
        idleUntil(() -> order.getSupportFragmentManager().findFragmentByTag("info") != null);
        assertTrue(((DialogFragment) order.getSupportFragmentManager().findFragmentByTag("info")).getDialog().isShowing());
    }

    @Test
    public void cashierWithoutUrlClosesAndIsDestroyed() {
        // Built without an intent, the screen has no url extra and finishes during create; destroy
        // must then still run without error.
        ActivityController<OrderActivity> cashier = Robolectric.buildActivity(OrderActivity.class).create();
        assertTrue(cashier.get().isFinishing());
        cashier.destroy();
    }

    @Test
    public void wxpayNeedsWechatThenSendsTheServersRequest() throws Exception {
        OrderActivity order = cashier();
        click(order, url("/flow.php?method=orderPay&paymethod=wxpay&order_id=1001"));
        // Without WeChat, the unsupported toast appears right after the click, before any request
        // reaches the shop.
        assertEquals(order.getString(R.string.error_wx_pay_unsupport), ShadowToast.getTextOfLatestToast());
        installWechat();
        click(order, url("/flow.php?method=orderPay&paymethod=wxpay&order_id=1001"));
        // The pay request to WeChat starts only after the shop answers on another thread, hence
        // the wait.
        idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent toWechat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWechat.getComponent().getPackageName());
        PayReq req = new PayReq();
        req.fromBundle(toWechat.getExtras());
        // The request fields come from the shop's answer: the fixed package value, a prepay id
        // beginning with wx, and a 32-character sign.
        assertEquals("Sign=WXPay", req.packageValue);
        assertTrue(req.prepayId.startsWith("wx"));
        assertEquals(32, req.sign.length());
    }

    /** WeChat's part: it answers a pay request by starting the app's WXPayEntryActivity. */
    private void wechatAnswers(int errCode) {
        // Builds the pay answer WeChat would send and delivers it through the SDK's own sender,
        // aimed at WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // The recorded start intent gets the token extra that an answer from WeChat carries, and
        // then starts the real entry activity, which must finish straight away.
        Intent answer = shadowOf(app).getNextStartedActivity().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get().isFinishing());
    }

    @Test
    public void wechatAnswersReachTheOrder() throws Exception {
        OrderActivity order = cashier();
        // Each answer reaches the open order screen as a broadcast: -1 gives the failure dialog
        // and 0 gives the success one.
        wechatAnswers(-1);
        resultDialog("支付失败");
        wechatAnswers(0);
        resultDialog("支付成功");
    }

    @Test
    public void appRegistersWithWechatWhenWechatRefreshes() {
        installWechat();
        // Idling lets the app handle this action. The register broadcast it sends in reply is then
        // among the recorded broadcasts.
        app.sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        idle();
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(
                intent -> "com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(intent.getAction())));
    }
}
