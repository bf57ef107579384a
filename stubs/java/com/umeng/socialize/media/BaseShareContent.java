// Stand-in for the Umeng social SDK's per-platform share content.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Only the share text is ever read back. Title, link, website and image are stored but go nowhere,
 * unlike in Umeng's SDK.
 */
public abstract class BaseShareContent {

    private String mTitle;
    private String mShareContent;
    private String mTargetUrl;
    private String mAppWebSite;
    private UMImage mShareImage;

    public abstract SHARE_MEDIA getTargetPlatform();

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public String getShareContent() {
        return mShareContent;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setAppWebSite(String url) {
        mAppWebSite = url;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }
}
