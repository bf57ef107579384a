/*
 * Shows the details of one order and offers the action that fits its current status. onCreate
 * calls getOrderInfo, which reads the order passed in the intent and asks the server for its full
 * detail by orderId. Only a successful reply runs findViews, which binds the views, fills them and
 * attaches the click listeners. A chain of comparisons on orderStatusNameCN runs twice: findViews
 * uses it to set labels, step icons and visibility, and buttonSet uses it to pick the action for
 * the left button, so the two chains must be kept in step. Cancel and confirm actions report back
 * through server calls that end with a toast and this screen finishing.
 */
package com.selterio.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.OrderRequestHelper;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.OrderInfo;
import com.mineren.jhw.R;

public class OrderInfoActivity extends BaseActivity implements View.OnClickListener {

	private ImageView back;
	private View mCommentView;
	private TextView mCommentTv,mTvScroll;
	private RatingBar mRatingBar;
	private LinearLayout showimage, move;

	private ImageView yycg, cgsl, smfw, wcfw;
	private TextView number, ordertime, paymoney, servicetype, yuytime,
			personname, persontel, serviceaddress, startaddress, endaddress,
			manname,realAmount,couponAmount;
	private TextView type;
	private Button okleft, okright, okcerten, manphone;
	private LinearLayout serviceMan;
	/**
	 * Taken from the order in the intent, not from the detail reply, so it keeps the value the
	 * calling screen had.
	 */
	private boolean hasComment;

	/**
	 * Starts as the intent's copy and is replaced by the server's detail once the request
	 * succeeds.
	 */
	private OrderInfo orderInfo;

	private RequestQueue requestQueue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.orderinfo);
		// Views are not bound here; they are bound only when the detail request succeeds.
		getOrderInfo();
	}

	private void getOrderInfo() {
		// The "order" extra must be present and hold an OrderInfo, or this cast or the field reads
		// below fail.
		orderInfo = (OrderInfo) getIntent().getExtras().get("order");
		hasComment = orderInfo.hasComment ;
		getPDM().setMessageAndShow("正在获取订单详情");
		OrderRequestHelper.getOrderDetail(orderInfo.orderId, getRequestQueue(),
				new Response.Listener<OrderInfo>() {

					@Override
					public void onResponse(OrderInfo response) {
						getPDM().dismiss();
						// On a false status the dialog is closed but no views are filled and no
						// listeners are set, so the buttons do nothing.
						if (response.status) {
							OrderInfoActivity.this.orderInfo = response;
							findViews();
						}
					}
				}, new ErrorToastListener(this, "获取订单信息失败"));
	}

	private void findViews() {
		mCommentView = findViewById(R.id.serviceCommenView);
		mCommentTv = (TextView)findViewById(R.id.serviceCommen);
		mRatingBar = (RatingBar)findViewById(R.id.service_ratingBar);
		mTvScroll = (TextView)findViewById(R.id.service_scroll);
		
		back = (ImageView) findViewById(R.id.back);
		showimage = (LinearLayout) findViewById(R.id.showimage);
		yycg = (ImageView) findViewById(R.id.yycg);
		cgsl = (ImageView) findViewById(R.id.cgsl);
		smfw = (ImageView) findViewById(R.id.smfw);
		wcfw = (ImageView) findViewById(R.id.wcfw);

		type = (TextView) findViewById(R.id.type);
		realAmount = (TextView)findViewById(R.id.realAmount);
		couponAmount = (TextView)findViewById(R.id.couponAmount);
		number = (TextView) findViewById(R.id.number);
		ordertime = (TextView) findViewById(R.id.ordertime);
		paymoney = (TextView) findViewById(R.id.paymoney);
		servicetype = (TextView) findViewById(R.id.servicetype);
		yuytime = (TextView) findViewById(R.id.yuytime);
		personname = (TextView) findViewById(R.id.personname);
		persontel = (TextView) findViewById(R.id.persontel);
		serviceaddress = (TextView) findViewById(R.id.serviceaddress);
		okleft = (Button) findViewById(R.id.okleft);
		okright = (Button) findViewById(R.id.okright);
		okcerten = (Button) findViewById(R.id.okcerten);
		move = (LinearLayout) findViewById(R.id.move);

		startaddress = (TextView) findViewById(R.id.startaddress);
		endaddress = (TextView) findViewById(R.id.endaddress);

		manname = (TextView) findViewById(R.id.manname);
		manphone = (Button) findViewById(R.id.manphone);

		type.setText(orderInfo.orderStatusNameCN);
		number.setText(orderInfo.orderId);
		servicetype.setText(orderInfo.content);
		// The address is plain concatenation of city, area and street, with no separator.
		serviceaddress.setText(orderInfo.city + orderInfo.area
				+ orderInfo.street);
		// A non-empty fromArea shows the move block, fills both ends of the move, and replaces the
		// service address with the origin.
		if (!StringUtil.isEmptyString(orderInfo.fromArea)) {
			move.setVisibility(View.VISIBLE);
			startaddress.setText(orderInfo.fromArea + orderInfo.fromStreet);
			endaddress.setText(orderInfo.toArea + orderInfo.toStreet);
			serviceaddress.setText(orderInfo.fromArea + orderInfo.fromStreet);
		}
		ordertime.setText(orderInfo.orderTime);
		// The double is turned into text with its decimal part, so an amount of 128 shows as
		// "128.0".
		paymoney.setText(orderInfo.amount.doubleValue() + "");

		yuytime.setText(orderInfo.serverTime);

		personname.setText(orderInfo.contactName);
		persontel.setText(orderInfo.contactPhone);
		// When the coupon or real amount is null, its view keeps whatever text the layout gives
		// it.
		if(orderInfo.couponAmount != null){
			couponAmount.setText(orderInfo.couponAmount.doubleValue()+"");
		}
		if(orderInfo.realAmount != null){
			realAmount.setText(orderInfo.realAmount.doubleValue()+"");
		}
		// Each branch lights a leading run of the four step icons and sets up the left button. For
		// example, "已派单" lights three icons and labels the button for cancelling. A status that
		// matches no branch, such as "已过期", keeps the layout's defaults.
		if (orderInfo.orderStatusNameCN.equals("已完成")) {
			if(hasComment){
				okleft.setText("已评价");
				mCommentView.setVisibility(View.VISIBLE);
				mCommentTv.setText(orderInfo.commentContent);
				// The rating goes into the bar as progress and is also shown as text, so a rating
				// of 4 shows as "4分".
				mRatingBar.setProgress(orderInfo.overallRating);
				mTvScroll.setText(orderInfo.overallRating+"分");
			}else{
				mCommentView.setVisibility(View.GONE);
				okleft.setText("评价");
			}
			okleft.setVisibility(View.VISIBLE);
			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			smfw.setImageResource(R.drawable.jin_03);
			wcfw.setImageResource(R.drawable.jin_04);
		} else if (orderInfo.orderStatusNameCN.equals("已接单")) {
			okleft.setText("取消订单");
			okleft.setVisibility(View.VISIBLE);

			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
		} else if (orderInfo.orderStatusNameCN.equals("已过期")) {
		} else if (orderInfo.orderStatusNameCN.equals("待支付")) {
			showimage.setVisibility(View.GONE);
			okleft.setText("支付");
			okleft.setVisibility(View.VISIBLE);

		} else if (orderInfo.orderStatusNameCN.equals("已支付")) {
			yycg.setImageResource(R.drawable.jin_01);
			okleft.setText("取消订单");
			okleft.setVisibility(View.VISIBLE);
		} else if (orderInfo.orderStatusNameCN.equals("派单待确认")) {
			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			okleft.setVisibility(View.GONE);
		} else if (orderInfo.orderStatusNameCN.equals("已派单")) {
			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			smfw.setImageResource(R.drawable.jin_03);
			okleft.setText("取消订单");
			okleft.setVisibility(View.VISIBLE);
		} else if (orderInfo.orderStatusNameCN.equals("已上门服务")) {
			okleft.setVisibility(View.GONE);
			okcerten.setVisibility(View.GONE);
			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			smfw.setImageResource(R.drawable.jin_03);
		} else if (orderInfo.orderStatusNameCN.equals("确认完成")) {
			// Only this branch fills in the service worker's name and phone, and only this branch
			// shows okright.
			manname.setText(orderInfo.waiter);
			manphone.setText(orderInfo.waiterPhone);
			okleft.setVisibility(View.GONE);
			okright.setText("确认服务");
			okright.setVisibility(View.VISIBLE);
			okcerten.setText("取消订单");
			okcerten.setVisibility(View.GONE);
			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			smfw.setImageResource(R.drawable.jin_03);
			wcfw.setImageResource(R.drawable.jin_04);
		} else if (orderInfo.orderStatusNameCN.equals("用户取消")) {
			showimage.setVisibility(View.GONE);
			okleft.setVisibility(View.GONE);

			okleft.setVisibility(View.VISIBLE);
			((ViewGroup) okleft.getParent()).setVisibility(View.GONE);
		} else if (orderInfo.orderStatusNameCN.equals("申请取消")) {
			okleft.setText("确认服务");
			okleft.setVisibility(View.VISIBLE);

			yycg.setImageResource(R.drawable.jin_01);
			cgsl.setImageResource(R.drawable.jin_02);
			smfw.setImageResource(R.drawable.jin_03);
		} else if (orderInfo.orderStatusNameCN.equals("订单取消")) {
			okleft.setVisibility(View.GONE);
			showimage.setVisibility(View.GONE);
		}
		// Listeners are attached only here, after a successful load; back is not given a listener
		// in this method.
		okcerten.setOnClickListener(this);
		okleft.setOnClickListener(this);
		okright.setOnClickListener(this);
	}

	private void buttonSet() {
		if (orderInfo.orderStatusNameCN.equals("已完成")) {
			pingJia();
		} else if (orderInfo.orderStatusNameCN.equals("已接单")) {
			showCancleDiaolog();
		} else if (orderInfo.orderStatusNameCN.equals("已过期")) {

		} else if (orderInfo.orderStatusNameCN.equals("待支付")) {
			yuyuePay();
		} else if (orderInfo.orderStatusNameCN.equals("已支付")) {
			showCancleDiaolog();
		} else if (orderInfo.orderStatusNameCN.equals("已派单")) {
			showCancleDiaolog();
		} else if (orderInfo.orderStatusNameCN.equals("已上门服务")) {

		} else if (orderInfo.orderStatusNameCN.equals("确认完成")) {

		} else if (orderInfo.orderStatusNameCN.equals("用户取消")) {

		} else if (orderInfo.orderStatusNameCN.equals("申请取消")) {

			// For "申请取消" the left button confirms completion at once, without the dialog that
			// okright shows.
			completedOrder();
		} else if (orderInfo.orderStatusNameCN.equals("订单取消")) {

		}
	}

	private void showCancleDiaolog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("是否取消订单？");
		// Confirming is wired to the negative button and declining to the positive one. "是"
		// cancels the order, while "否" only closes the dialog.
		dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				CancelOrder();
			}
		});
		dialog.setPositiveButton("否", null);
		dialog.show();
	}

	/**
	 * Passes isRecharge as true, while yuyuePay passes false under YuyuePayActivity's own key.
	 * Both close this screen.
	 */
	public void payAagin() {
		Intent intent = new Intent(OrderInfoActivity.this,
				PayAgainActivity.class);
		intent.putExtra("orderId", orderInfo.orderId);
		intent.putExtra("isRecharge", true);
		startActivity(intent);
		finish();
	}

	private void pingJia() {
		Intent intent = new Intent(OrderInfoActivity.this,
				PingJiaActivity.class);
		// Hands the full detail object on, then finishes, so going back skips this screen.
		intent.putExtra("order", orderInfo);
		startActivity(intent);
		finish();
	}

	public void yuyuePay() {
		Intent intent = new Intent(OrderInfoActivity.this,
				YuyuePayActivity.class);
		intent.putExtra("orderId", orderInfo.orderId);
		intent.putExtra(YuyuePayActivity.EXTRA_IS_RECHARGE, false);
		startActivity(intent);
		finish();
	}

	// 确认完成
	private void showCompleteDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("是否确认服务");
		// The confirm action sits on the neutral button and the decline on the positive one.
		dialog.setNeutralButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				completedOrder();
			}
		});
		dialog.setPositiveButton("否", null);
		dialog.show();
	}

	/**
	 * Uses the screen's queue from getRequestQueue, which onDestroy stops.
	 */
	private void completedOrder() {
		getPDM().setMessageAndShow("正在确认服务");
		requestQueue = getRequestQueue();
		OrderRequestHelper.completedOrder(orderInfo.orderId, requestQueue,
				new Response.Listener<CommonResult>() {

					@Override
					public void onResponse(CommonResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("确认成功");
							// Before the rating screen opens, the application instance is marked
							// so that it records the order list as changed.
							JHWApplication.getInstance().orderListChanged = true;
							pingJia();
						}
					}

				}, new ErrorToastListener(this, "服务确认失败"));
	}

	private void CancelOrder() {
		getPDM().setMessageAndShow("正在取消订单");
		requestQueue = getRequestQueue();
		// Sends the cancel request for this orderId. When the status is true it shows a toast,
		// marks the order list as changed, and finishes with RESULT_OK for a caller that asked for
		// a result.
		OrderRequestHelper.cancelOrder(orderInfo.orderId, requestQueue,
				new Response.Listener<CommonResult>() {

					@Override
					public void onResponse(CommonResult response) {
						getPDM().dismiss();
						if (response.status) {
							CommonUtil.showToast("订单取消成功");
							JHWApplication.getInstance().orderListChanged = true;
							setResult(RESULT_OK);
							finish();

						}
					}
				}, new ErrorToastListener(this, "订单取消失败"));
	}

	@Override
	public void onClick(View v) {
		// Every action except back needs order data; back is let through so the screen can still
		// be left.
		if(orderInfo == null && v.getId() != R.id.back){
			CommonUtil.showToast("订单信息未获取，无法操作");
			return ;
		}
		switch (v.getId()) {
		case R.id.back:
			onBackPressed();
			break;
		case R.id.okleft:
			buttonSet();
			break;
		case R.id.okright:
			showCompleteDialog();
			break;
		case R.id.okcerten:
			// Unlike the left button, this button cancels at once, with no confirmation dialog.
			CancelOrder();
			break;
		default:
			break;
		}
	}

	@Override
	protected String getStatisTag() {
		return "定单详情";
	}
}
