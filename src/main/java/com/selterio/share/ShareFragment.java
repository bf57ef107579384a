/*
 * Lets the user share server-supplied content to Sina, WeChat, WeChat Moments or QQ through the
 * social SDK controller. A tap on one of four image buttons first checks connectivity. It then
 * fetches the share URL, title and text while a progress dialog shows. On success those values go
 * into fields and become the controller's defaults; the platform that matches the tapped button
 * then gets its own content object, and postShare runs. The root view is inflated once and reused,
 * so it is detached from its parent when the view is destroyed.
 */
package com.selterio.share;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.fragment.HomeFragment;
import com.selterio.net.ServerRequestHelper;
import com.selterio.pojo.SharePara;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.apache.log4j.Logger;

public class ShareFragment extends HomeFragment implements View.OnClickListener {

	/**
	 * Passed to the QQ single-sign-on handler built in setQQContent.
	 */
	public final static String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public final static String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * Shared by setWXContent and setCircleContent; both build a WeChat handler from them.
	 */
	public final static String WX_APP_ID = "YOUR_WX_APP_ID";
	public final static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/**
	 * Local drawable used as the image for every platform and for the controller default.
	 */
	private final static int SHARE_IMG = R.drawable.ic_launcher;

	private final Logger log = Logger.getLogger(getClass());
	/**
	 * One controller per fragment instance; each share sets its content on it, then posts through
	 * it.
	 */
	private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.  .jhw");

	/**
	 * Null until the first successful share response, and overwritten by each later one.
	 */
	private String mUrl;
	private String mTitle;
	private String mContent;

	private ImageView btnSina;// 新浪
	private ImageView btnWeixin;// 微信
	private ImageView btnPengyouquan;// 微信朋友圈
	private ImageView btnQq;// QQ

	/**
	 * Kept across view recreation so onCreateView can return the same inflated layout.
	 */
	View rootView;

	/**
	 * Needs rootView to be inflated already; every button sends its taps to onClick.
	 */
	private void findViews() {
		btnSina = (ImageView) rootView.findViewById(R.id.btn_sina);
		btnWeixin = (ImageView) rootView.findViewById(R.id.btn_weixin);
		btnPengyouquan = (ImageView) rootView.findViewById(R.id.btn_pengyouquan);
		btnQq = (ImageView) rootView.findViewById(R.id.btn_qq);

		btnSina.setOnClickListener(this);
		btnWeixin.setOnClickListener(this);
		btnPengyouquan.setOnClickListener(this);
		btnQq.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		if (CommonUtil.isConnect()) {
			getShare(v);
		} else {
			CommonUtil.showToast(R.string.current_no_network);
		}
	}

	/**
	 * The tapped view is captured so the callback can pick the platform once the response arrives.
	 * Each tap's request goes on the app's shared Volley queue.
	 */
	private void getShare(final View v) {
		// The dialog is dismissed on both the success path and the error path.
		getPDM().setMessageAndShow("分享中..");
		// making request
		ServerRequestHelper.getShare(RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue(),

		new Response.Listener<SharePara>() {
			@Override
			public void onResponse(final SharePara response) {
				getPDM().dismiss();
				if (response.status) {
					mUrl = response.share_url;
					mTitle = response.share_title;
					mContent = response.share_content;
					// Sets the controller defaults first, then the platform-specific media
					// overrides them for the chosen platform.
					initShareContent();

					// Compares by identity against the stored buttons; if the view matches none of
					// them, content is set but nothing is posted.
					if (v == btnSina) {
						share(SHARE_MEDIA.SINA);
					} else if (v == btnWeixin) {
						share(SHARE_MEDIA.WEIXIN);
					} else if (v == btnPengyouquan) {
						share(SHARE_MEDIA.WEIXIN_CIRCLE);
					} else if (v == btnQq) {
						share(SHARE_MEDIA.QQ);
					}

				} else {
					CommonUtil.showToast(response.msg);
				}
			}
		}, new ErrorToastListener(getActivity()) {
			@Override
			public void onErrorResponse(final VolleyError error) {
				// The parent error listener runs, then the dialog is closed so it does not stay up
				// after a failure.
				super.onErrorResponse(error);
				getPDM().dismiss();
			}
		});
	}

	/**
	 * Returns the same controller instance that share posts through.
	 */
	public UMSocialService getUMController() {
		return mController;
	}

	/**
	 * Sets platform-specific media, then posts; a platform outside these four posts with only
	 * initShareContent's defaults.
	 */
	private void share(final SHARE_MEDIA platform) {

		if (platform == SHARE_MEDIA.WEIXIN) {// 微信分享
			setWXContent();
		} else if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {// 微信朋友圈
			setCircleContent();
		} else if (platform == SHARE_MEDIA.QQ) {// qq
			setQQContent();
		} else if (platform == SHARE_MEDIA.SINA) {// sina
			setSinaContent();
		}

		mController.postShare(getActivity(), platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {}

			@Override
			public void onComplete(final SHARE_MEDIA platform, final int eCode, final SocializeEntity entity) {
				// Code 200 counts as success. Code -101 adds an authorization message to the
				// failure toast. Any other code leaves the detail empty but still logs the code
				// and the shared content.
				if (eCode == 200) {
					CommonUtil.showToast("分享成功");
				} else {
					String eMsg = "";
					if (eCode == -101) {
						eMsg = "没有授权";
					}
					CommonUtil.showToast("分享失败, " + eMsg);
					log.error("分享失败[" + eCode + "]" + eMsg + "  --- 分享内容：" + entity.getShareContent());
				}
			}
		});
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflates only on the first call; later calls return the retained view.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.sharefragment, container, false);
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		((ViewGroup) rootView.getParent()).removeView(rootView);
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs after each view creation, so listeners are attached again to the reused buttons.
		findViews();
	}

	private void initShareHandler() {
	}

	private void setQQContent() {
		// Builds and registers a new handler on every QQ share, with the current URL as its
		// target.
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(getActivity(), QQ_APP_ID, QQ_APP_KEY);
		qqSsoHandler.addToSocialSDK();
		qqSsoHandler.setTargetUrl(mUrl);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setTitle(mTitle);// 设置分享标题
		qqShareContent.setShareContent(mContent);// 设置分享内容
		qqShareContent.setTargetUrl(mUrl);
		qqShareContent.setAppWebSite(mUrl);
		UMImage localImage = new UMImage(getActivity(), SHARE_IMG);
		qqShareContent.setShareImage(localImage);
		mController.setShareMedia(qqShareContent);

	}

	private void setWXContent() {
		UMWXHandler wxHandler = new UMWXHandler(getActivity(), WX_APP_ID, WX_APP_SECRET);
		// Turns off the SDK's compression toast for WeChat shares.
		wxHandler.showCompressToast(false);
		wxHandler.addToSocialSDK();
		wxHandler.setTargetUrl(mUrl);

		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setTitle(mTitle);
		weixinContent.setTargetUrl(mUrl);
		weixinContent.setShareContent(mContent);
		weixinContent.setAppWebSite(mUrl);
		UMImage localImage = new UMImage(getActivity(), SHARE_IMG);
		weixinContent.setShareImage(localImage);
		mController.setShareMedia(weixinContent);

	}

	private void setCircleContent() {
		UMWXHandler wxCircleHandler = new UMWXHandler(getActivity(), WX_APP_ID, WX_APP_SECRET);
		// setToCircle(true) points this WeChat handler at Moments instead of a chat.
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.showCompressToast(false);
		wxCircleHandler.addToSocialSDK();
		wxCircleHandler.setTargetUrl(mUrl);

		CircleShareContent circleMedia = new CircleShareContent();
		circleMedia.setTargetUrl(mUrl);
		circleMedia.setTitle(mTitle);
		circleMedia.setShareContent(mContent);
		circleMedia.setAppWebSite(mUrl);
		UMImage localImage = new UMImage(getActivity(), SHARE_IMG);
		circleMedia.setShareImage(localImage);
		mController.setShareMedia(circleMedia);

	}

	private void setSinaContent() {
		SinaShareContent sinaContent = new SinaShareContent();
		sinaContent.setTargetUrl(mUrl);
		sinaContent.setTitle(mTitle);
		sinaContent.setAppWebSite(mUrl);
		// Sina gets the URL in its text: content "Hi" and URL "u" produce "Hi : u".
		sinaContent.setShareContent(mContent + " : " + mUrl);
		UMImage localImage = new UMImage(getActivity(), SHARE_IMG);
		sinaContent.setShareImage(localImage);
		mController.setShareMedia(sinaContent);

	}

	private void initShareContent() {
		// Defaults on the controller, used by any platform that gets no media of its own.
		mController.setShareContent(mContent);
		mController.setAppWebSite(mUrl);
		UMImage localImage = new UMImage(getActivity(), SHARE_IMG);// 本地图片资源
		mController.setShareImage(localImage);

	}

	@Override
	public String getName() {
		// A fixed identifier returned to HomeFragment callers.
		return "ShareFragment";
	}

	@Override
	public void onShow() {
	}

}
