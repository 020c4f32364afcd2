/*
 * Static helpers over the Umeng MobclickAgent analytics API. They sign a user profile in and out,
 * report a plain event by its ID, and report a purchase event with order, payment method and
 * result attributes. The class also holds event ID string constants.
 */
package com.telvalor.www.yuinapp.utils;

import android.content.Context;
import android.os.Build;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmentUtils {
    //user_register
    public static final String E_USER_REGIST = "user_regitst";
    //忘记密码
    public static final String E_FORGETPASSWORD = "forget_password";
    //测试用事件ID
    public static final String E_TEST_EVENT = "test_event";

    public static void userLogin(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void userLogout() {
        MobclickAgent.onProfileSignOff();
    }

    /**
     * 基本统计点击事件 ,直接调用此方法统计某个事件
     */
    public static void clickEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * 社会化分享
     */
    public static void socialEvent() {
    }

    /**
     * 集成支付消耗统计
     * @param context 上下文
     * @param orderToken 订单标识
     * @param payMethod 支付方式
     * @param payResult 支付结果
     */
    public static void purchase(Context context, String orderToken,String payMethod,String payResult) {
        // The purchase event is sent only on API level 22 (LOLLIPOP_MR1) or higher; on older
        // devices the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("orderToken", orderToken);
            map.put("payMethod", payMethod);
            map.put("payResult", payResult);
            // Reported under the fixed event ID "purchase", with the three arguments as attribute
            // key/value pairs.
            MobclickAgent.onEvent(context, "purchase", map);
        }
    }


}
