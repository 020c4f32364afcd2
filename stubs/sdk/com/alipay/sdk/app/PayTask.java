/*
 * Stand-in for Alipay's PayTask (Alipay's SDK is not served). It is billing, so it answers unpaid: result status
 * 6001 (the payer left). It holds no member that sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String resultStatus = "6001";
    private static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        lastOrderInfo = orderInfo;
        return "resultStatus={" + resultStatus + "};memo={};result={}";
    }
}
