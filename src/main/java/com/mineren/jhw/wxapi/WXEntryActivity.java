/*
 * Passes each response it receives unchanged to the inherited callback activity's handling.
 */
package com.mineren.jhw.wxapi;

import com.tencent.mm.sdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity{  

    @Override
    public void onResp(BaseResp resp) { 
    	super.onResp(resp);
    }   
}
