// Stand-in for the Alipay SDK's pay call: answers resultStatus 6001 (user cancelled) unless
// setResultStatus set another status.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static String sResultStatus = "6001";

    public static void setResultStatus(String resultStatus) {
        sResultStatus = resultStatus;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String payInfo) {
        return "resultStatus={" + sResultStatus + "};memo={};result={}";
    }
}
