/*
 * Starts a UnionPay payment for a transaction number tn through UPPayAssistEx, using the SDK's
 * PayActivity and the fixed mode held in mMode.
 */
package com.selterio.order.chinapay;

import android.app.Activity;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

/**
 * <p> 类描述：银联支付：为客户端定制化UI，为外观 <br/>
 */
public class ChinaPay {

    private Activity mActivity;
    private final String mMode ="01";							//支付模式

    public ChinaPay(Activity act) {
        mActivity = act;
    }

    public void startPay(String tn) {
        UPPayAssistEx.startPayByJAR(mActivity, PayActivity.class, null, null, tn, mMode);
    }
}
