/*
 * Event wrapping the payment SDK's BaseResp in a public field, so subscribers can read that
 * response object.
 */
package com.seldato.blood.event;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXPayResultEvent {

    public BaseResp resp;

    public WXPayResultEvent(BaseResp resp) {
        this.resp = resp;
    }
}
