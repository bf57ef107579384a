// Stand-in for the Umeng social SDK's platform list (the platforms the app shares to).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QQ
}
