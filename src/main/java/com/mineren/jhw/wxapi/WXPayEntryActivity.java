/*
 * Receives the result of a WeChat payment. The SDK object created in onCreate reads the launching
 * intent and calls onResp; for a reused instance, onNewIntent hands it the new intent instead. A
 * successful pay result goes to the static OnPayFinish listener, a cancel or a failure shows a
 * toast, and the activity then closes.
 */
package com.mineren.jhw.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selterio.common.CommonUtil;
import com.selterio.order.OnPayFinish;
import com.selterio.share.ShareFragment;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 接收微信支付结果
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Static, so the paying screen can set it before this activity exists; it stays set after this
     * activity finishes.
     */
    private static OnPayFinish mOnPayFinish;
    private IWXAPI api;

    /** Set by the paying screen before it sends the request. */
    public static void setOnPayFinish(OnPayFinish l) {
        mOnPayFinish = l;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ShareFragment.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Updates getIntent so that it matches the intent just handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // 0 成功，-2 用户取消，其他为失败
            if (resp.errCode == 0) {
                if (mOnPayFinish != null)
                    mOnPayFinish.onPaySuccess();
            } else if (resp.errCode == -2) {
                CommonUtil.showToast("用户取消了支付");
            } else {
                CommonUtil.showToast("支付失败");
            }
        }
        // Finishes after every response, whether it is a pay result or not, so this screen never
        // stays open.
        finish();
    }
}
