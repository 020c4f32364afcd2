/*
 * Starts an Alipay payment and reports back through the caller's handler. If the Alipay package is
 * not installed, pay answers SDK_CHECK_FLAG with Boolean false and stops. Otherwise it builds the
 * order string, runs PayTask on a new thread and posts the raw result as SDK_PAY_FLAG.
 */
package com.telvalor.www.yuinapp.utils.alipayutil;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：结果以 what=1（结果串）发给 handler；未安装支付宝时发 what=2（false）
 */
public class AlipayUtil {
    public static final int SDK_PAY_FLAG = 1;
    public static final int SDK_CHECK_FLAG = 2;
    private static final String ALIPAY_PACKAGE = "com.eg.android.AlipayGphone";

    private final Activity activity;
    private final Handler handler;

    public AlipayUtil(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    public void pay(String partner, String seller, String subject, String body, String total_fee,
                    String out_trade_no, String notify_url) {
        try {
            activity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            handler.obtainMessage(SDK_CHECK_FLAG, false).sendToTarget();
            return;
        }
        // Each value is wrapped in double quotes and the pairs are joined by &. For example, order
        // 1001 with subject 商城订单1001 yields out_trade_no="1001"&subject="商城订单1001" in the middle
        // of the string.
        final String orderInfo = "partner=\"" + partner + "\"&seller_id=\"" + seller
                + "\"&out_trade_no=\"" + out_trade_no + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + total_fee + "\"&notify_url=\"" + notify_url
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        new Thread(new Runnable() {
            @Override
            public void run() {
                // PayTask.pay blocks until Alipay answers, hence the worker thread; the handler
                // then delivers the result on its own thread.
                String result = new PayTask(activity).pay(orderInfo, true);
                handler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
            }
        }).start();
    }
}
