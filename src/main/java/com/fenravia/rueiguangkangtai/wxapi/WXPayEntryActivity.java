/*
 * Receives the payment result that WeChat delivers by intent. onCreate, or onNewIntent when the
 * activity is reused, hands the intent to the SDK's IWXAPI, which calls back onResp. onResp posts
 * the response on RxBus and closes the screen. The screen also closes when the SDK does not handle
 * the intent.
 */
package com.fenravia.rueiguangkangtai.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.blankj.rxbus.RxBus;
import com.seldato.blood.base.Constants;
import com.seldato.blood.event.WXPayResultEvent;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页：WeChat opens it after a payment; the result goes to RechargePayActivity as a WXPayResultEvent.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The API object must exist before either handleIntent call, and onNewIntent reuses this
        // same object.
        api = WXAPIFactory.createWXAPI(this, Constants.APPID_WXPAY);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent() calls return the newest delivery instead of the one
        // that started the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        RxBus.getDefault().post(new WXPayResultEvent(resp));
        finish();
    }
}
