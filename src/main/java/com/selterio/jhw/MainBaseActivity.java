/*
 * Base screen for this app's activities: it gives each subclass helpers for login checks, weekend
 * detection, address prompts, order submission and message dialogs. It also ties every lifecycle
 * pass to the push and analytics SDKs, recording page start and end only when the subclass returns
 * a non-empty tag. A per-activity Volley queue is created on first use and has all its requests
 * cancelled and the queue stopped in onDestroy. The progress dialog manager is cached the first
 * time getPDM runs, and from then on onResume and onPause forward to it.
 */
package com.selterio.jhw;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.common.ProgressDialogManager;
import com.selterio.data.StringUtil;
import com.selterio.net.NetHelpers;
import com.selterio.net.ServerRequestHelper;
import com.selterio.order.YuyuePayActivity;
import com.selterio.person.AddAddressActivity;
import com.selterio.pojo.CommitOrderInfo;
import com.selterio.pojo.OrderIdResult;
import com.selterio.volleytest.RequestQueueSingleton;
import com.umeng.analytics.MobclickAgent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.log4j.Logger;

public abstract class MainBaseActivity extends FragmentActivity {

	private ProgressDialogManager pdm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Fragment state is dropped under both the support-library key and the platform key, so on
		// recreation the fragment manager restores no fragments and the activity builds them anew.
		super.onSaveInstanceState(outState);
		String FRAGMENTS_TAG = "android:support:fragments";
		outState.remove(FRAGMENTS_TAG);
		FRAGMENTS_TAG = "android:fragments";
		outState.remove(FRAGMENTS_TAG);
	}

	/****
	 * 日期是否在周末
	 * 
	 * @param time
	 *            2016/10/10 09:00
	 * @return
	 */
	public  boolean getTimeType(String time) {
		if (!StringUtil.isEmptyString(time)) {

			// The pattern expects the javadoc's form (year/month/day, a space, then hour:minute).
			// "kk" reads hours as 1 to 24. A string that fails to parse is logged, and the method
			// returns false.
			DateFormat sdf = new SimpleDateFormat("yyyy/MM/dd kk:mm");
			try {
				Date bdate = sdf.parse(time);
				Calendar cal = Calendar.getInstance();
				cal.setTime(bdate);
				// Both weekend days return true. Weekdays, and null or empty input, fall through
				// to false.
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY
						|| cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					return true;
				}
			} catch (Exception e) {
				Logger.getLogger(getClass()).error("getTimeType", e);
			}

		}
		return false;
	}
	
	
	protected void isCreateAddress(final Activity activity){
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("您还没有创建联系人地址");
		dialog.setMessage("是否创建联系人地址");
		// The negative button, labelled "是", opens the address form with type 0 and request code
		// 2, and the result comes back to this activity's onActivityResult. The positive button,
		// "否", only closes the dialog.
		dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent=new Intent(activity,AddAddressActivity.class);
				intent.putExtra("type", 0);
				startActivityForResult(intent, 2);
				
				
			}
		});
		dialog.setPositiveButton("否", null);
		dialog.show();
	}
	
	
	private RequestQueue mRequestQueue;
	public RequestQueue getRequestQueue(){
		// The queue is created lazily, so onDestroy has something to stop only if some caller
		// asked for it.
		if(mRequestQueue==null){
			mRequestQueue=Volley.newRequestQueue(this);
		}
		return mRequestQueue;
	}
	

	/**
	 * 检查登录状态
	 * 
	 * @param needToLogin
	 *            是否需要跳转到登录界面
	 * @return true - 已登录 false- 未登录
	 */
	public boolean checkLoginState(boolean needToLogin) {
		// Login is judged only by whether a session ID is stored. With needToLogin set, the login
		// screen opens and false is still returned at once.
		if (StringUtil.isEmptyString(NetHelpers.getSessionId())) {
			if (needToLogin) {
				startActivity(new Intent(this, LoginActivity.class));
			}
			return false;
		}
		return true;
	}
	
	/**
	 * If the server accepts the order, the pay screen opens with its order ID and this activity
	 * finishes. A rejection shows the server's message in a dialog. A network error ends in a
	 * toast through ErrorToastListener.
	 */
	public void BaseCommitOrder(CommitOrderInfo commitOrderInfo, final Activity activity) {

		getPDM().setMessageAndShow("正在预约");
		// The app's shared queue is separate from getRequestQueue(), so the cancelAll in onDestroy
		// does not reach this order request.
		RequestQueue requestQueue = RequestQueueSingleton.getInstance(activity).getRequestQueue();
		ServerRequestHelper.commitOrder(commitOrderInfo, requestQueue,
				new Response.Listener<OrderIdResult>() {

					@Override
					public void onResponse(OrderIdResult response) {
						getPDM().dismiss();
						if (response.status) {
							Intent intent = new Intent();
							intent.setClass(activity, YuyuePayActivity.class);
							intent.putExtra("orderId", response.orderId);
							startActivity(intent);
							finish();
						} else {
							showDialog(response.msg);
						}
					}
				}, new ErrorToastListener(MainBaseActivity.this, "预约失败"));
	}
	
	public void showDialog(String msg) {
		// If building or showing the dialog throws, the same message is shown as a toast instead.
		try {

			final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setMessage(msg);
			dialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			dialog.show();
		} catch (Exception e) {
			
			CommonUtil.showToast(msg);
		}
	}

	public void onBackClick(View v) {
		onBackPressed();
	}

	// 每个Activity都应该有的
	public ProgressDialogManager getPDM() {
		// The manager is fetched again on each call and cached in pdm, which is what lets onResume
		// and onPause reach it.
		pdm = ProgressDialogManager.getInstance(this);
		return pdm;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// 友盟
		JPushInterface.onResume(this);
		MobclickAgent.onResume(this);
		// A page is timed only when the subclass returns a non-empty tag, and onPause ends it
		// under the same tag.
		if (!StringUtil.isEmptyString(getStatisTag())) {
			MobclickAgent.onPageStart(getStatisTag());
		}
		if (pdm != null) {
			pdm.onResume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 友盟
		JPushInterface.onPause(this);
		MobclickAgent.onPause(this);
		if (!StringUtil.isEmptyString(getStatisTag())) {
			MobclickAgent.onPageEnd(getStatisTag());
		}

		if (pdm != null) {
			pdm.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRequestQueue!=null){
			// The filter returns true for every request, so all pending requests on this
			// activity's own queue are cancelled before it stops.
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {
				
				@Override
				public boolean apply(Request<?> request) {
					
					return true;
				}
			});
			mRequestQueue.stop();
		}
	}

	/**
	 * Subclasses return the analytics page name, or an empty value to skip page timing.
	 */
	protected abstract String getStatisTag();

	@Override
	public void finish() {
		super.finish();
	}

}
