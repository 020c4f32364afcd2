/*
 * Loads a web page given in the intent and, when the page asks for it, pays for the order through
 * Alipay or WeChat Pay. orderPay reads the request map that WebActivity parsed from the URL and
 * shows a waiting dialog. It then picks callAlipay or callWxpay by the "paymethod" value. Each of
 * these fetches pay parameters from the server with AQuery and hands them to the payment SDK.
 * Alipay results come back to mHandler through AlipayUtil, and WeChat results through the
 * broadcast registered in onCreate. isWaitPay blocks a second payment while one is running, and
 * each early failure path in callAlipay and callWxpay hides the dialog and sets it back to true.
 */
package com.telvalor.www.yuinapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvalor.www.yuinapp.R;
import com.telvalor.www.yuinapp.comment.Config;
import com.telvalor.www.yuinapp.comment.Define;
import com.telvalor.www.yuinapp.utils.Log;
import com.telvalor.www.yuinapp.utils.alipayutil.AlipayUtil;
import com.telvalor.www.yuinapp.utils.alipayutil.PayResult;
import com.telvalor.www.yuinapp.weiget.InfoDialog;
import com.telvalor.www.yuinapp.weiget.LoadingDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 订单相关
 */
public class OrderActivity extends WebActivity {
    /**
     * 微信支付结果消息标识
     */
    public final int WXPAY_PAY_FLAG = 10000;

    /**
     * Built in onCreate with mHandler, which handles its SDK_PAY_FLAG and SDK_CHECK_FLAG messages.
     */
    private AlipayUtil aliPayUtil;
    private IWXAPI iwxapi;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Created on the first orderPay call and reused after that; onResume hides it when the user
     * comes back from the payment app.
     */
    private LoadingDialog loadingDialog = null;
    /**
     * True means a new payment may start; orderPay clears it before calling an SDK, and mHandler
     * or a failure path sets it again.
     */
    private boolean isWaitPay = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a "url" extra nothing is loaded and the back press closes the screen; both
        // branches still call super.onCreate first, as an Activity must.
        if (getIntent().hasExtra("url")) {
            super.onCreate(savedInstanceState);
            // ctx and requestlUrl are fields that doWebViewLoadUrl and doWebViewRefersh read, so
            // they must be set before the call below.
            ctx = this;
            requestlUrl = getIntent().getExtras().getString("url");
            doWebViewLoadUrl();
            // 添加支付宝支付支付工具
            aliPayUtil = new AlipayUtil(this, mHandler);
            // 添加微信支付支付工具
            iwxapi = WXAPIFactory.createWXAPI(this, Config.Configurable.APP_ID, false);
            // Turns the WeChat result broadcast into a WXPAY_PAY_FLAG message carrying the int
            // "data" extra, so results from both SDKs are handled in one place on mHandler.
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Message msg = new Message();
                    msg.what = WXPAY_PAY_FLAG;
                    msg.obj = intent.getExtras().getInt("data");
                    mHandler.sendMessage(msg);
                }
            };
            // The action must match the one used by whatever broadcasts the WeChat result; the
            // receiver is removed in onDestroy.
            IntentFilter filter = new IntentFilter("wxpay.broadcast.action");
            // 注册Broadcast Receiver
            registerReceiver(broadcastReceiver, filter);
        } else {
            super.onCreate(savedInstanceState);
            this.onBackPressed();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // On the first start loadingDialog is still null; after a payment was started, coming back
        // here hides the dialog and reopens isWaitPay so the user can try again.
        if (null != loadingDialog) {
            loadingDialog.hide();
            isWaitPay = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // super.onPause in WebActivity clears isLoading first, so for order-pay pages this
        // assignment is the one that holds.
        if (isOrderPay) {
            isLoading = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the activity started without a "url" extra, because the receiver is only
        // created in that branch.
        if (null != broadcastReceiver) {
            unregisterReceiver(broadcastReceiver);
        }
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starts a payment only when the parsed request holds "method" and isWaitPay is true; for
     * example, a double tap calls this twice, but only the first call shows the dialog and reaches
     * an SDK.
     */
    public void orderPay() {
        if (null != mapRequest && mapRequest.containsKey("method")) {
            if (null == loadingDialog) {
                loadingDialog = new LoadingDialog(ctx, getString(R.string.info_waiting));
            }
            if (isWaitPay) {
                isWaitPay = false;
                loadingDialog.show();
                if (mapRequest.get("paymethod").equals("wxpay")) {
                    callWxpay(mapRequest);
                } else if (mapRequest.get("paymethod").equals("alipay")) {
                    callAlipay(mapRequest);
                }
            }
        }
    }

    //支付宝支付
    public void callAlipay(Map<String, String> mapRequest) {
        // Posts the order_id and user token to Define.getOrderInfo; on return_code "SUCCESS" the
        // seven fields go to aliPayUtil.pay, whose result later reaches mHandler. A missing field
        // throws a JSONException, which the catch handles.
        AQuery aq = new AQuery(this);
        final Map<String, String> params = new HashMap<>();
        params.put("user_token", Define.Token);
        params.put("order_id", mapRequest.get("order_id"));
        params.put("platform", "android");
        params.put("type", "alipay");
        aq.ajax(Define.getOrderInfo(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                Log.i(TAG, status.getMessage());
                try {
                    if (null != json && TextUtils.equals(json.getString("return_code"), "SUCCESS")) {
                        Log.e("get server pay params:", json.toString());
                        String partner = json.getString("partner");

                        String seller = json.getString("seller_account_name");
                        String subject = json.getString("subject");
                        String body = json.getString("body");
                        String total_fee = json.getString("total_fee");
                        String out_trade_no = json.getString("out_trade_no");
                        String notify_url = json.getString("notify_url");
                        // 完整的符合支付宝参数规范的订单信息
                        aliPayUtil.pay(partner, seller, subject, body, total_fee, out_trade_no, notify_url);
                    } else {
                        // When json is null this line throws and the catch below handles it;
                        // otherwise the server's return_msg is shown as the toast.
                        String msg = json.getString("return_msg");
                        Log.d("PAY_GET", "返回错误" + json.getString("return_msg"));
                        if (null != loadingDialog) {
                            loadingDialog.hide();
                            isWaitPay = true;
                        }
                        Toast.makeText(OrderActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    if (null != loadingDialog) {
                        loadingDialog.hide();
                        isWaitPay = true;
                    }
                    Log.e("PAY_GET", "异常：" + e.getMessage());
                    Toast.makeText(OrderActivity.this, ctx.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                    // Ends WebActivity's loading state: it clears isLoading and stops the spinner
                    // and loading dialog.
                    OrderActivity.this.onWebviewLoadFinsh();
                }

            }

        });
    }

    //微信支付
    public void callWxpay(Map<String, String> mapRequest) {
        // 检测是否安装应用
        boolean isInstalled = iwxapi.isWXAppInstalled();
        // If WeChat is not installed, the guard is released and a toast is shown, with no server
        // call.
        if (!isInstalled) {
            if (null != loadingDialog) {
                loadingDialog.hide();
                isWaitPay = true;
            }
            Toast.makeText(ctx, R.string.error_wx_pay_unsupport, Toast.LENGTH_SHORT).show();
        } else {
            // 检测微信安装应用是否支持付款功能
            boolean wxPaySupported = false;
            // Payment also needs the installed WeChat to report an API level of at least
            // PAY_SUPPORTED_SDK_INT; otherwise the same release-and-toast path runs.
            if (iwxapi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                wxPaySupported = true;
            }
            if (!wxPaySupported) {
                if (null != loadingDialog) {
                    loadingDialog.hide();
                    isWaitPay = true;
                }
                Toast.makeText(ctx, R.string.error_tip_uninstalled_weixin, Toast.LENGTH_SHORT).show();

            } else {
                // Counted as a Umeng event only once both SDK checks have passed.
                MobclickAgent.onEventValue(this, "callWxpay", null, 1);
                AQuery aq = new AQuery(this);
                final Map<String, String> params = new HashMap<>();
                params.put("user_token", Define.Token);
                params.put("order_id", mapRequest.get("order_id"));
                params.put("platform", "android");
                params.put("type", "wxpay");
                // Same parameters as the Alipay call except "type", but sent to Define.getPayInfo.
                aq.ajax(Define.getPayInfo(), params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject json, AjaxStatus status) {
                        Log.i(TAG, status.getMessage());
                        try {
                            if (null != json && TextUtils.equals(json.getString("return_code"), "SUCCESS")) {
                                Log.e("get server pay params:", json.toString());
                                PayReq req = new PayReq();
                                req.appId = json.getString("appid");
                                req.partnerId = json.getString("partnerid");
                                req.prepayId = json.getString("prepayid");
                                req.nonceStr = json.getString("noncestr");
                                req.timeStamp = json.getString("timestamp");
                                req.packageValue = json.getString("package");
                                req.sign = json.getString("sign");
                                req.extData = "android wxpay"; // optional
                                // The app id is registered right before sendReq; the result
                                // returns later through the broadcast as a WXPAY_PAY_FLAG message.
                                iwxapi.registerApp(Config.Configurable.APP_ID);
                                iwxapi.sendReq(req);

                            } else {
                                Log.d("PAY_GET", "返回错误" + json.getString("return_msg"));
                                if (null != loadingDialog) {
                                    loadingDialog.hide();
                                    isWaitPay = true;
                                }
                                Toast.makeText(OrderActivity.this, ctx.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            if (null != loadingDialog) {
                                loadingDialog.hide();
                                isWaitPay = true;
                            }
                            Log.e("PAY_GET", "异常：" + e.getMessage());
                            Toast.makeText(OrderActivity.this, ctx.getString(R.string.error_server), Toast.LENGTH_SHORT).show();
                            OrderActivity.this.onWebviewLoadFinsh();
                        }
                    }
                });
            }


        }

    }

    // 完成支付（支付宝、微信mHandler）

    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Each result first reopens the guard; only the success branches close it again, so a
            // further orderPay call does nothing until onResume or a failure path reopens it.
            isWaitPay = true;
            switch (msg.what) {
                // msg.obj is the raw Alipay result string. "9000" shows the success dialog, and
                // "8000" shows the confirming dialog. "6001" shows nothing, "6002" shows a network
                // toast, and any other status shows the pay_fail toast.
                case AlipayUtil.SDK_PAY_FLAG: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess(ctx, ctx.getString(R.string.orderpay_success));
                        isWaitPay = false;
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            paySuccess(ctx, ctx.getString(R.string.orderpay_comfirming));
                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            if (!TextUtils.equals(resultStatus, "6001")) {
                                if (TextUtils.equals(resultStatus, "6002")) {
                                    Toast.makeText(ctx, R.string.error_network, Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(ctx, R.string.pay_fail, Toast.LENGTH_SHORT).show();
                                }
                            }

                        }
                    }
                    break;
                }
                // msg.obj is a boolean here; false shows an info dialog with the
                // alipay_uninstalled text, and true does nothing.
                case AlipayUtil.SDK_CHECK_FLAG: {
                    boolean isInstalled = (boolean) msg.obj;
                    if (!isInstalled) {

                        InfoDialog.newInstance(ctx.getString(R.string.info_tips), getString(R.string.alipay_uninstalled), false).show(getSupportFragmentManager(), "info");
                    }
                    break;
                }
                // code is the int from the broadcast. 0 shows the success dialog and closes the
                // guard, -1 shows orderpay_error, and 800 shows error_server. Any other code shows
                // nothing.
                case WXPAY_PAY_FLAG:
                    int code = (int) msg.obj;
                    switch (code) {
                        case -1:
                            paySuccess(ctx, ctx.getString(R.string.orderpay_error));
                            break;
                        case 0:
                            //成功
                            paySuccess(ctx, ctx.getString(R.string.orderpay_success));
                            isWaitPay = false;
                            break;
                        case 800:
                            paySuccess(ctx, ctx.getString(R.string.error_server));
                            break;

                    }
                    break;
                default:
                    break;
            }
            // Returning false lets the Handler call its own handleMessage too, which does nothing
            // for a plain Handler.
            return false;
        }
    });


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Puts the "url" extra that onCreate needs before it loads anything, plus a "title" extra.
     */
    public static Intent newIntent(Context context, String title, String requestUrl) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("url", requestUrl);
        intent.putExtra("title", title);
        return intent;
    }

    //提示支付结果
    public void paySuccess(Context context, String content) {
        // Shows every payment outcome message, not only success; the dialog can't be cancelled, so
        // its only way out is the confirm button, which calls backAndRefersh.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        TextView tv = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_text, null);
        tv.setText(content);
        // Makes links inside the message text clickable.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        builder.setTitle(context.getString(R.string.info_tips))
                .setView(tv);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                backAndRefersh();

            }
        });
        AlertDialog alertDialog = builder.create();
        if (!alertDialog.isShowing()) {
            alertDialog.show();
        }

    }
}
