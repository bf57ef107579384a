// Stand-in for the WeChat SDK's response base class: errCode 0 is success, -2 user cancelled.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;

    public abstract int getType();
}
