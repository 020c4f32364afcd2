/*
 * Has no screen of its own. onCreate lets the WeChat API parse the start intent, which dispatches
 * the answer to onResp, and then finishes at once.
 */
package com.telvalor.www.yuinapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telvalor.www.yuinapp.comment.Config;

/**
 * 微信支付结果：以广播 wxpay.broadcast.action（data = errCode）转给 OrderActivity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WXAPIFactory.createWXAPI(this, Config.Configurable.APP_ID);
        api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only pay answers are forwarded. In the tests, errCode 0 leads the order screen to show
        // 支付成功 and -1 leads it to show 支付失败.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent("wxpay.broadcast.action");
            intent.putExtra("data", resp.errCode);
            sendBroadcast(intent);
        }
    }
}
