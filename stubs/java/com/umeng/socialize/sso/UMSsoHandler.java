// Stand-in for the Umeng social SDK's platform sign-in handler.
package com.umeng.socialize.sso;

import android.content.Intent;

public abstract class UMSsoHandler {

    private String mTargetUrl;

    public void addToSocialSDK() {
        // Sign-in is never started here, so the handler needs no registration.
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        // No sign-in is in flight, so there is nothing to complete.
    }
}
