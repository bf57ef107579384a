// Stand-in for the Umeng social SDK's share service: no platform account is signed in here, so a
// share ends with -101 (not authorised) unless setShareResultCode set another code.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.EnumMap;
import java.util.Map;

public class UMSocialService {

    private static int sShareResultCode = -101;

    private final SocializeConfig mConfig = new SocializeConfig();
    private final Map<SHARE_MEDIA, BaseShareContent> mShareMedia =
            new EnumMap<SHARE_MEDIA, BaseShareContent>(SHARE_MEDIA.class);
    private String mShareContent;
    private String mAppWebSite;
    private UMImage mShareImage;

    public static void setShareResultCode(int code) {
        sShareResultCode = code;
    }

    public SocializeConfig getConfig() {
        return mConfig;
    }

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setAppWebSite(String url) {
        mAppWebSite = url;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }

    // Platform content replaces the general content for its own platform.
    public void setShareMedia(BaseShareContent media) {
        mShareMedia.put(media.getTargetPlatform(), media);
    }

    public void postShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        BaseShareContent media = mShareMedia.get(platform);
        final SocializeEntity entity = new SocializeEntity(media != null ? media.getShareContent() : mShareContent);
        // The code is read when the share starts, so a later setShareResultCode changes only later
        // shares. No platform is reached, unlike Umeng's SDK; the listener gets onComplete on the
        // next main-looper turn.
        final int code = sShareResultCode;
        listener.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, code, entity);
            }
        });
    }
}
