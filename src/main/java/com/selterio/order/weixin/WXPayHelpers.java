package com.selterio.order.weixin;

import android.app.Activity;

import com.selterio.pojo.PayResult;
import com.selterio.share.ShareFragment;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.UUID;

/**
 * 微信支付：结果由 WXPayEntryActivity 接收
 */
public class WXPayHelpers {

    private IWXAPI api;

    public WXPayHelpers(Activity activity) {
        api = WXAPIFactory.createWXAPI(activity, ShareFragment.WX_APP_ID);
        // The app id is registered before any request is sent.
        api.registerApp(ShareFragment.WX_APP_ID);
    }

    /**
     * Sends the pay request built from the server's reply: paymentNo is the merchant number and tn
     * the prepay id. The reply carries no sign, so none is set.
     */
    public void wxpay(PayResult r) {
        PayReq req = new PayReq();
        req.appId = ShareFragment.WX_APP_ID;
        req.partnerId = r.paymentNo;
        req.prepayId = r.tn;
        req.packageValue = "Sign=WXPay";
        // This is a UUID without dashes, so 32 hex characters.
        req.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // The timestamp is in seconds, not milliseconds.
        req.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        // The result does not come back here. It arrives in WXPayEntryActivity.onResp.
        api.sendReq(req);
    }
}
