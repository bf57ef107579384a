// Stand-in for the Umeng social SDK's configuration: finds the sign-in handler waiting for a result.
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {

    public UMSsoHandler getSsoHandler(int requestCode) {
        // No sign-in is ever started here, so no handler waits for an activity result.
        return null;
    }
}
