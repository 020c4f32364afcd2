/*
 * Stand-in for Alipay's PayTask (Alipay's SDK is not served). It is billing, so it answers unpaid: result status
 * 6001 (the payer left). Only a test's own call to answer(...) sets another result status.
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

    /** For tests only: the result status that the next payments answer. */
    public static void answer(String status) {
        resultStatus = status;
    }

    /** For tests only: the order string of the last payment. */
    public static String lastOrderInfo() {
        return lastOrderInfo;
    }
}
