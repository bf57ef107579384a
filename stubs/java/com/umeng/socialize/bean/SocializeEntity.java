// Stand-in for the Umeng social SDK's record of one share: the text that was posted.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mShareContent;

    public SocializeEntity(String shareContent) {
        mShareContent = shareContent;
    }

    public String getShareContent() {
        return mShareContent;
    }
}
