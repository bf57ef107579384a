// Stand-in for the UnionPay plugin's pay screen: answers RESULT_OK with pay_result "cancel" unless
// setPayResult set another result, then closes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {

    private static String sPayResult = "cancel";

    public static void setPayResult(String payResult) {
        sPayResult = payResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra("pay_result", sPayResult));
        finish();
    }
}
