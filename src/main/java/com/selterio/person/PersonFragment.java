/*
 * Shows the user's profile (avatar, name and unused coupon count) above a menu of rows that open
 * other screens, web pages, an update check or a phone call. The root view is inflated once and
 * kept: onDestroyView detaches it so the next onCreateView can return the same view. Profile data
 * is fetched on the app's shared Volley queue into a static field that every instance shares, and
 * setData copies it into the widgets. Rows that need a session send the user to LoginActivity with
 * request code 1, and a RESULT_OK return triggers a fresh fetch.
 */
package com.selterio.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;
import com.selterio.activity.WebViewActivity;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ImageUtil;
import com.selterio.data.StringUtil;
import com.selterio.fragment.HomeFragment;
import com.selterio.jhw.LoginActivity;
import com.selterio.net.NetHelpers;
import com.selterio.net.PersonRequestHelper;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.UserCenterResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.selterio.widget.RoundImageView;
import com.mineren.jhw.R;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 个人信息类
 */
public class PersonFragment extends HomeFragment implements View.OnClickListener {
	/**
	 * Cached root view; null until the first onCreateView, then reused for the life of the
	 * fragment instance.
	 */
	View rootView;
	private RoundImageView head;
	private TextView personInfo;
	private LinearLayout balance;
	private LinearLayout myMoney;
	private TextView coupon;
	private LinearLayout priceList;
	private LinearLayout help;
	private LinearLayout aboutUs;
	private LinearLayout opinion;
	private LinearLayout service;
	private LinearLayout update;
	private LinearLayout agreement;
	private LinearLayout personInfoContainer;

	/**
	 * Static, so the last loaded profile outlives this instance; null until the first response
	 * arrives.
	 */
	private static UserCenterResult userCenterResult;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflating only once means findViews, and with it every listener registration, runs a
		// single time per instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.personfragment, container, false);
			findViews();
		}

		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Android throws when adding a view that already has a parent, so the cached root must be
		// detached here before onCreateView returns it again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		parent.removeView(rootView);
	}

	/**
	 * Assigned on every init call from the shared singleton.
	 */
	private RequestQueue requestQueue;

	/**
	 * Each call requests the user center info on the app's shared queue; the response replaces
	 * the shared result and refreshes the widgets. The error listener is null, so a failed request
	 * leaves the old data on screen.
	 */
	private void init() {
		requestQueue = RequestQueueSingleton.getInstance(JHWApplication.getInstance()).getRequestQueue();
		PersonRequestHelper.getUserCenterInfo(requestQueue, new Response.Listener<UserCenterResult>() {
			@Override
			public void onResponse(UserCenterResult result) {
				userCenterResult = result;
				setData();
			}
		}, null);

		// This check runs right after the request is queued, before any response, so it can only
		// redraw previously loaded data when no session id is present.
		if (userCenterResult != null) {
			if (StringUtil.isEmptyString(NetHelpers.getSessionId()))
				// 没有session,刷新个人信息页面
				setData();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 登录返回
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				init();
			}
		}
	}

	private void findViews() {
		head = (RoundImageView) rootView.findViewById(R.id.head);
		personInfo = (TextView) rootView.findViewById(R.id.personInfo);
		balance = (LinearLayout) rootView.findViewById(R.id.balance);
		myMoney = (LinearLayout) rootView.findViewById(R.id.myMoney);
		coupon = (TextView) rootView.findViewById(R.id.coupon);
		priceList = (LinearLayout) rootView.findViewById(R.id.priceList);
		help = (LinearLayout) rootView.findViewById(R.id.help);
		aboutUs = (LinearLayout) rootView.findViewById(R.id.aboutUs);
		opinion = (LinearLayout) rootView.findViewById(R.id.opinion);
		service = (LinearLayout) rootView.findViewById(R.id.service);
		update = (LinearLayout) rootView.findViewById(R.id.update);
		agreement = (LinearLayout) rootView.findViewById(R.id.agreement);
		personInfoContainer = (LinearLayout) rootView.findViewById(R.id.person_info_container);

		head.setOnClickListener(this);
		personInfo.setOnClickListener(this);
		balance.setOnClickListener(this);
		myMoney.setOnClickListener(this);
		priceList.setOnClickListener(this);
		help.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		opinion.setOnClickListener(this);
		service.setOnClickListener(this);
		personInfoContainer.setOnClickListener(this);
		update.setOnClickListener(this);
		agreement.setOnClickListener(this);
	}

	private void setData() {
		// A null result or a false status leaves the widgets as they were.
		if (userCenterResult != null && userCenterResult.status) {
			ImageLoader imageLoader = RequestQueueSingleton.getInstance(this.getActivity()).getImageLoader();
			// With no portrait URL the avatar keeps its current drawable; head_mo serves as both
			// the placeholder and the error image.
			if (!StringUtil.isEmptyString(userCenterResult.portrait))
				imageLoader.get(userCenterResult.portrait,
						ImageLoader.getImageListener(head, R.drawable.head_mo, R.drawable.head_mo));
			personInfo.setText(userCenterResult.userName);
			// The count is concatenated with a suffix meaning "unused", so a coupon value of 3
			// shows "3张未使用".
			coupon.setText(userCenterResult.coupon + "张未使用");
		}
	}

	@Override
	public void onClick(View v) {
		// myMoney, head, personInfo/person_info_container, balance and opinion require a session
		// and otherwise open login; the remaining rows work without one.
		switch (v.getId()) {
		case R.id.myMoney:
			if (isLogin()) {
				Intent intent = new Intent(this.getActivity(), MyMoneyActivity.class);
				intent.putExtra(MyMoneyActivity.EXTRA_TYPE, ApiConstants.TYPE_COUPON_ALL);
				startActivity(intent);
			} else
				login();
			break;
		case R.id.head:
			if (isLogin()) {
				Intent intent = new Intent(this.getActivity(), ShowImage.class);
				// The avatar currently on screen, whether loaded or the placeholder, is converted
				// to a bitmap and passed under the key "image".
				intent.putExtra("image", ImageUtil.drawable2Bitmap(head.getDrawable()));
				startActivity(intent);
			} else
				login();
			break;
		case R.id.person_info_container:
		case R.id.personInfo:
			if (isLogin()) {
				Intent intent = new Intent(this.getActivity(), PersonInfoActivity.class);
				startActivity(intent);
			} else
				login();
			break;
		case R.id.balance:
			if (isLogin()) {
				Intent intent = new Intent(this.getActivity(), BalanceActivity.class);
				startActivity(intent);
			} else
				login();
			break;
		case R.id.priceList:
			startWebviewActivity("价格表", "file:///android_asset/jiage.html");
			break;
		case R.id.help:
			startWebviewActivity("使用帮助", "http://static.app-site.example/aboutApp/userHelp.htm");
			break;
		case R.id.aboutUs:
			startWebviewActivity("关于我们", "http://static.app-site.example/aboutApp/aboutUs.htm");
			// Each value from 0 to 3 adds a build label (old or new server, test or release) to
			// the version toast; 3 shows the plain version, and any other value shows no toast.
			switch (NetHelpers.isDebuger()) {
			case 0:
				CommonUtil.showToast("当前版本: V" + CommonUtil.getVersionName() + " (旧服务器测试版)");
				break;
			case 1:
				CommonUtil.showToast("当前版本: V" + CommonUtil.getVersionName() + " (新服务器测试版)");
				break;
			case 2:
				CommonUtil.showToast("当前版本: V" + CommonUtil.getVersionName() + " (旧服务器正式版)");
				break;
			case 3:
				CommonUtil.showToast("当前版本: V" + CommonUtil.getVersionName());
				break;
			}
			break;
		case R.id.agreement:
			startWebviewActivity("用户协议", "http://static.app-site.example/aboutApp/userAgreement.htm");
			break;
		case R.id.opinion:
			if (isLogin()) {
				startActivity(new Intent(this.getActivity(), OpinionActivity.class));
			} else {
				login();
			}
			break;
		case R.id.update:
			updateApp();
			break;
		case R.id.service:
			CommonUtil.callPhone(getActivity());
			break;
		}
	}

	private void updateApp() {
		getPDM().setMessageAndShow("正在检查更新");
		// The listener is registered on the agent before forceUpdate so it is in place when the
		// result returns.
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
				// The progress dialog is dismissed for every status, including ones with no
				// matching case below.
				getPDM().dismiss();
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
					break;
				case 1: // has no update
					CommonUtil.showToast("没有更新");
					break;
				case 2: // none wifi
					CommonUtil.showToast("没有wifi连接， 只在wifi下更新");
					break;
				case 3: // time out
					CommonUtil.showToast("连接超时");
					break;
				}
				// Clearing the listener after one callback stops later update checks from calling
				// back into this fragment.
				UmengUpdateAgent.setUpdateListener(null);
			}
		});
		UmengUpdateAgent.forceUpdate(getActivity());
	}

	private void startWebviewActivity(String title, String url) {
		Intent intent = new Intent(this.getActivity(), WebViewActivity.class);
		// WebViewActivity reads these two extra keys, so both names must stay in step with it.
		intent.putExtra("extraTitle", title);
		intent.putExtra("extraUrl", url);
		startActivity(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches on resume only when a session exists and a profile was loaded before; a first
		// load is left to onShow or the login result.
		if (!StringUtil.isEmptyString(NetHelpers.getSessionId()) && userCenterResult != null) {
			init();
		}
	}

	private boolean isLogin() {
		// Being logged in means only that the session id is non-empty.
		return !StringUtil.isEmptyString(NetHelpers.getSessionId());
	}

	private void login() {
		Intent intent = new Intent(this.getActivity(), LoginActivity.class);
		// Request code 1 routes the login result to onActivityResult, which refetches the profile
		// on RESULT_OK.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onShow() {
		// Each time onShow runs with a session, the profile is requested again; without a session
		// nothing is fetched or redrawn.
		if (isLogin()) {
			init();
		}
	}

	@Override
	public String getName() {
		return "PersonFragment";
	}

}
