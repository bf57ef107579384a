/*
 * Loads an order and then the user's account balance, and shows a payment screen that splits the
 * order amount between chosen coupons, account balance and a third-party channel. Control runs
 * onCreate → init (order detail request) → getPerson (balance request) → findViews and setInfo, so
 * views exist only after both requests succeed. The fields couponAmount, userUseableAmount,
 * userAccountPay and needToPay are shared state: setPayInfoShow recomputes them whenever coupons
 * or the balance checkbox change, and getPayInfo reads them when paying. Submitting leads to a
 * third-party payment, an SMS code step (sendCode → inputCode → complePay) or straight to
 * payFinish.
 */
package com.selterio.order;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.selterio.application.JHWApplication;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.BaseActivity;
import com.selterio.net.OrderRequestHelper;
import com.selterio.net.PersonRequestHelper;
import com.selterio.order.alipay.AlipayHelpers;
import com.selterio.order.chinapay.ChinaPay;
import com.selterio.order.weixin.WXPayHelpers;
import com.selterio.person.MyMoneyActivity;
import com.selterio.pojo.AccountAmountResult;
import com.selterio.pojo.ApiConstants;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.CouponInfo;
import com.selterio.pojo.OrderInfo;
import com.selterio.pojo.PayInfo;
import com.selterio.pojo.PayResult;
import com.mineren.jhw.R;
import com.mineren.jhw.wxapi.WXPayEntryActivity;
import com.umeng.socialize.utils.Log;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Handles its own clicks through onClick; the views it listens to are wired in findViews.
 */
public class YuyuePayActivity extends BaseActivity implements View.OnClickListener {

	/**预约支付或再次支付*/
	public static final String EXTRA_IS_RECHARGE = "isRecharge";
	/**
	 * onActivityResult sends this code to setCoupon and every other code to showPayResult.
	 */
	private static final int REQUEST_COUPON = 20;

	/**
	 * Read from EXTRA_IS_RECHARGE; it picks the screen title and whether yuyuePay calls
	 * chargeAgain or pay.
	 */
	private boolean isRepay;
	/**
	 * Taken from the "orderId" extra; it loads the order details and is passed to the coupon
	 * picker as the order number.
	 */
	private String orderId;

	/**
	 * Set only when the order detail response has status true; yuyuePay refuses to pay while it is
	 * null.
	 */
	OrderInfo orderInfo;
	private Button ok;
	private ScrollView mScrollView;
	private TextView title, orderName, orderPrice, orderCount, mTvBlance;
	private TextView yuyuePrice, myMoney, tvNeedToPay, tvUserAccountPay, tvCouponPay;

	private boolean isOne() {
		return false;
	}

	private RadioButton btnWxpay;
	private RadioButton btnUnionpay;
	private RadioGroup rgThrid;
	private CheckBox isyes;
	private LinearLayout thirdContainer, llNeedContainer, llUserAccount;
	private RelativeLayout rlUserAccount;

	/**
	 * 需要第三方支付的金额
	 */
	private BigDecimal needToPay;
	/**
	 * 账户可用余额
	 */
	private BigDecimal userUseableAmount;
	/**
	 * 使用余额支付的金额
	 */
	private BigDecimal userAccountPay;
	/** 优惠金额 */
	private BigDecimal couponAmount;
	/** 已选红包 */
	private ArrayList<CouponInfo> coupons;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled coupon picker leaves the current coupon
		// selection unchanged.
		if (resultCode == Activity.RESULT_OK)
			switch (requestCode) {
			case REQUEST_COUPON:// 选择红包
				// Kept in the field so that reopening the picker passes the same selection back.
				coupons = data.getParcelableArrayListExtra("data");
				setCoupon(coupons);
				break;
			// Any other request code is taken as a payment control result.
			default:
				showPayResult(data);
				break;
			}

	}

	// The payment control's pay_result extra is success, fail or cancel. Any other value shows an empty toast.
	public static void showPayResult(Intent data) {
		// No intent means no toast at all.
		if (data == null)
			return;
		String msg = "";
		/*
		 * 由控件返回的支付结果。成功：success，失败：fail，取消：cancel
		 */
		String payResult = data.getExtras().getString("pay_result");
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功！";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
		}
		CommonUtil.showToast(msg);
	}

	protected void onResume() {
		super.onResume();
	}

	// 设置选中的红包并更新支付信息
	private void setCoupon(ArrayList<CouponInfo> coupons) {
		if (coupons == null || coupons.size() == 0) {
			couponAmount = BigDecimal.ZERO;
			// A null id list makes getCouponIdMap return null, so no coupon ids are sent.
			couponIdList = null;
			// 红包设置为不使用
			mTvBlance.setText(null);
		} else {
			// Sums amounts and collects ids, e.g. coupons of 5 and 10 give couponAmount 15, two
			// ids and the label "已使用2张".
			couponAmount = BigDecimal.ZERO;
			couponIdList = new ArrayList<String>(coupons.size());
			for (CouponInfo coupon : coupons) {
				couponAmount = couponAmount.add(coupon.amount);
				couponIdList.add(coupon.id);
			}
			mTvBlance.setText(String.format("已使用%d张", coupons.size()));
		}
		setPayInfoShow();
	}

	// 计算并显示红包、余额及第三方需支付的金额
	private void setPayInfoShow() {
		// 减去优惠价
		BigDecimal payAmount = orderInfo.amount;
		if (couponAmount != null) {
			payAmount = payAmount.subtract(couponAmount);
			tvCouponPay.setText(String.valueOf(couponAmount.doubleValue()));
		} else {
			tvCouponPay.setText("0.0");
		}

		// 是否使用了账户余额
		if (isyes.isChecked()) {
			// 账户可用余额大于支付金额，则只使用账户余额支付，无需第三方支付
			if (userUseableAmount.compareTo(payAmount) > 0) {
				needToPay = BigDecimal.ZERO;
				userAccountPay = payAmount;
			} else {
				userAccountPay = userUseableAmount;
				needToPay = payAmount.subtract(userUseableAmount);
			}

		} else {
			userAccountPay = BigDecimal.ZERO;
			needToPay = payAmount;
		}

		// Coupons larger than the order make payAmount negative, e.g. 10 − 15 = −5; needToPay is
		// clamped to 0.
		if (needToPay.compareTo(BigDecimal.ZERO) < 0) {
			needToPay = BigDecimal.ZERO;
		}

		// With the balance checked and payAmount −5, any usable balance is above it, so
		// userAccountPay would be −5; it is clamped to 0 here.
		if (userAccountPay.compareTo(BigDecimal.ZERO) < 0) {
			userAccountPay = BigDecimal.ZERO;
		}

		tvUserAccountPay.setText(String.valueOf(userAccountPay.doubleValue()));
		tvNeedToPay.setText(String.valueOf(needToPay.doubleValue()));

		// 如果使用红包抵消了全部金额，则账户余额行不显示
		if (couponAmount != null && userAccountPay.compareTo(BigDecimal.ZERO) <= 0 && needToPay.compareTo(BigDecimal.ZERO) <= 0) {
			rlUserAccount.setVisibility(View.GONE);
		} else {
			rlUserAccount.setVisibility(View.VISIBLE);
		}
		// The outer container follows the row, so both hide or show together.
		llUserAccount.setVisibility(rlUserAccount.getVisibility());

		// Must run after needToPay is final, because it decides the third-party section from it.
		thirdContainerShow();
	}

	private void setInfo() {
		if (couponAmount == null) {
			needToPay = orderInfo.amount;
		}
		orderName.setText(orderInfo.content);
		orderCount.setText(String.valueOf(orderInfo.quantity));

		orderPrice.setText(String.valueOf(orderInfo.amount.doubleValue()));
		myMoney.setText(String.valueOf(userUseableAmount.doubleValue()));
		yuyuePrice.setText(String.valueOf(orderInfo.amount.doubleValue()));
		// Shows the order's own couponAmount, or a blank label when it is 0, until the user picks
		// coupons.
		mTvBlance.setText(orderInfo.couponAmount.doubleValue() == 0 ? null : String.valueOf(orderInfo.couponAmount.doubleValue()));
		// setPayInfoShow needs userUseableAmount and the views, both of which exist once getPerson
		// succeeds.
		setPayInfoShow();
	}

	private void thirdContainerShow() {
		// The third-party choice is shown only when something is left to pay after coupons and
		// balance.
		if (needToPay.compareTo(BigDecimal.ZERO) > 0) {
			thirdContainer.setVisibility(View.VISIBLE);
			// The scroll is queued on the view so it runs after the visibility change is applied,
			// bringing the payment options into sight.
			mScrollView.post(new Runnable() {

				@Override
				public void run() {
					mScrollView.fullScroll(View.FOCUS_DOWN);
				}
			});

		} else
			thirdContainer.setVisibility(View.GONE);

		if (isOne()) {
			thirdContainer.setVisibility(View.VISIBLE);
		}
		// The outer third-party container mirrors the inner one.
		llNeedContainer.setVisibility(thirdContainer.getVisibility());

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yuyuepay);

		isRepay = getIntent().getBooleanExtra(EXTRA_IS_RECHARGE, false);
		orderId = getIntent().getStringExtra("orderId");
		init();
	}

	private void init() {
		// The progress message stays up through both the order and the balance requests; getPerson
		// dismisses it.
		getPDM().setMessageAndShow("正在加载订单信息");
		OrderRequestHelper.getOrderDetail(orderId, getRequestQueue(), new Response.Listener<OrderInfo>() {
			@Override
			public void onResponse(OrderInfo response) {
				// A false status ends the chain here, so the balance is never requested and views
				// are never looked up.
				if (response.status) {
					orderInfo = response;
					getPerson();
				} else {
					getPDM().dismiss();
					showDialog(response.msg);
				}
			}
		}, new ErrorToastListener(this, "订单加载失败"));
	}

	// 获取账户余额
	private void getPerson() {
		PersonRequestHelper.getUserAmount(getRequestQueue(), new Response.Listener<AccountAmountResult>() {
			@Override
			public void onResponse(AccountAmountResult response) {
				getPDM().dismiss();
				if (response.status) {
					// Usable balance is the total minus the frozen part, e.g. 120 − 20 = 100.
					userUseableAmount = response.amount.subtract(response.frozenAmount);
					// Views are found only now, so setInfo and every later UI update depend on
					// this succeeding.
					findViews();
					setInfo();
				} else {
					showDialog(response.msg);
				}
			}
		}, new ErrorToastListener(this, "个人信息加载失败"));
		if (userUseableAmount != null) {
			setInfo();
		}
	}

	private void startOrderDetail() {
		Intent intent = new Intent(this, OrderInfoActivity.class);
		// Passes the loaded OrderInfo under "order" for the detail screen.
		intent.putExtra("order", orderInfo);
		startActivity(intent);
	}

	private void findViews() {
		mScrollView = (ScrollView) findViewById(R.id.scrollView);
		title = (TextView) findViewById(R.id.title);
		orderName = (TextView) findViewById(R.id.tv_content);
		orderPrice = (TextView) findViewById(R.id.tv_amount);
		orderCount = (TextView) findViewById(R.id.tv_count);
		yuyuePrice = (TextView) findViewById(R.id.yuyuePrice);
		mTvBlance = (TextView) findViewById(R.id.blance_tv);
		rlUserAccount = (RelativeLayout) findViewById(R.id.rl_user_account);
		llUserAccount = (LinearLayout) findViewById(R.id.ll_user_account_container);

		myMoney = (TextView) findViewById(R.id.myMoney);

		isyes = (CheckBox) findViewById(R.id.isyes);
		tvNeedToPay = (TextView) findViewById(R.id.needtopay);
		tvUserAccountPay = (TextView) findViewById(R.id.tv_user_account_pay);
		tvCouponPay = (TextView) findViewById(R.id.tv_coupon_pay);

		ok = (Button) findViewById(R.id.ok);

		btnWxpay = (RadioButton) findViewById(R.id.btn_wxpay);
		btnUnionpay = (RadioButton) findViewById(R.id.btn_unionpay);
		thirdContainer = (LinearLayout) findViewById(R.id.third_part_container);
		rgThrid = (RadioGroup) findViewById(R.id.rg_thrid);
		llNeedContainer = (LinearLayout) findViewById(R.id.ll_third_container);

		// Same screen, two titles: repaying an order or paying a reservation.
		if (isRepay) {
			title.setText("再次支付");
		} else {
			title.setText("预约支付");
		}

		ok.setOnClickListener(this);
		findViewById(R.id.blance).setOnClickListener(this);
		// Tapping the whole balance row flips the checkbox in onClick, which fires the listener
		// below.
		rlUserAccount.setOnClickListener(this);
		btnWxpay.setOnClickListener(this);
		btnUnionpay.setOnClickListener(this);

		// Any change to the balance checkbox recomputes the split and the visible amounts.
		isyes.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				setPayInfoShow();
			}
		});
	}

	// 事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			yuyuePay();
			break;
		case R.id.btn_unionpay:
			// Selecting union pay switches the choice back to the alipay button and tells the user
			// it is not supported.
			rgThrid.check(R.id.btn_alipay);
			CommonUtil.showToast("银联支付暂不支持");
			break;
		case R.id.blance: {
			Intent selectCouponIntent = new Intent(YuyuePayActivity.this, MyMoneyActivity.class);
			// Opens the picker in selection mode, listing unused coupons for this order, with the
			// current choice when there is one; the result comes back under REQUEST_COUPON.
			selectCouponIntent.putExtra(MyMoneyActivity.EXTRA_SELECTEDABLE, true);
			selectCouponIntent.putExtra(MyMoneyActivity.EXTRA_TYPE, ApiConstants.TYPE_COUPON_UNUSED);
			selectCouponIntent.putExtra(MyMoneyActivity.EXTRA_ORDER_NO, orderId);
			if (coupons != null) {
				selectCouponIntent.putParcelableArrayListExtra(MyMoneyActivity.EXTRA_SELECTED_LIST, coupons);
			}
			startActivityForResult(selectCouponIntent, REQUEST_COUPON);
		}
			break;
		case R.id.rl_user_account:
			isyes.setChecked(!isyes.isChecked());
			break;
		}
	}

	private void startThirdPay(PayResult payResult) {
		// Wraps payFinish so a successful third-party payment ends the screen the same way as
		// other paths.
		OnPayFinish payFinish = new OnPayFinish() {
			@Override
			public void onPaySuccess() {
				payFinish();
			}
		};
		startThirdPay(this, payResult, payFinish);
	}

	/**
	 * Dispatches on the paymentType the server returned. The Alipay helper gets the callback
	 * directly, the WeChat callback is registered on WXPayEntryActivity before launching, and
	 * ChinaPay gets only payResult.tn and no callback. Any other type does nothing.
	 */
	public static void startThirdPay(Activity activity, PayResult payResult, OnPayFinish payFinish) {
		if (StringUtil.isEqualsString(payResult.paymentType, ApiConstants.TYPE_RECHARGE_ALIPAY)) {
			AlipayHelpers helper = new AlipayHelpers(activity, payFinish);
			helper.aliPay(payResult);
		} else if (StringUtil.isEqualsString(payResult.paymentType, ApiConstants.TYPE_RECHARGE_WEIXIN)) {
			WXPayEntryActivity.setOnPayFinish(payFinish);
			WXPayHelpers helper = new WXPayHelpers(activity);
			helper.wxpay(payResult);
		} else if (StringUtil.isEqualsString(payResult.paymentType, ApiConstants.TYPE_RECHARGE_UNION)) {
			new ChinaPay(activity).startPay(payResult.tn);
		}
	}

	// 三方支付方式根据选项判断
	private String getThridPartType() {
		String type = "";
		switch (rgThrid.getCheckedRadioButtonId()) {
		case R.id.btn_alipay:
			type = ApiConstants.TYPE_RECHARGE_ALIPAY;
			break;
		case R.id.btn_wxpay:
			type = ApiConstants.TYPE_RECHARGE_WEIXIN;
			break;
		case R.id.btn_unionpay:
			type = ApiConstants.TYPE_RECHARGE_UNION;
			break;
		// When no button is checked, alipay is used.
		default:
			type = ApiConstants.TYPE_RECHARGE_ALIPAY;
			break;
		}

		return type;
	}

	/**
	 * Null means no coupons are used; setCoupon rebuilds it from each new selection.
	 */
	private List<String> couponIdList;

	// 红包list->map
	private HashMap<String, String> getCouponIdMap() {
		HashMap<String, String> couponIdMap;

		if (couponIdList == null) {
			couponIdMap = null;
		} else {
			couponIdMap = new HashMap<String, String>();
			String format = "CouponIdList[%d]";
			// Keys are indexed, e.g. two ids give "CouponIdList[0]" → first id and
			// "CouponIdList[1]" → second id.
			for (int i = 0; i < couponIdList.size(); i++) {
				couponIdMap.put(String.format(format, i), couponIdList.get(i));
			}
		}

		return couponIdMap;
	}

	// 封装PayInfo
	private PayInfo getPayInfo() {
		// Reads the split computed by the last setPayInfoShow, so the amounts sent match what the
		// screen shows.
		PayInfo payInfo = new PayInfo();
		payInfo.isPayByAccount = isyes.isChecked();
		// Coupon ids are not carried here; they go to the request separately as the map from
		// getCouponIdMap.
		payInfo.couponIdStr = null;
		payInfo.totalAmount = orderInfo.amount;
		if (isOne()) {
			payInfo.useAccountAmount = needToPay.subtract(BigDecimal.valueOf(0.01));
			payInfo.thridPartPayAmount = BigDecimal.valueOf(0.01);
		} else {
			payInfo.useAccountAmount = userAccountPay;
			payInfo.thridPartPayAmount = needToPay;
		}
		payInfo.orderId = orderInfo.orderId;
		payInfo.thridPartType = getThridPartType();
		return payInfo;
	}

	/** 提交支付 */
	private void yuyuePay() {
		// Guards against tapping before the order has loaded.
		if (orderInfo == null) {
			CommonUtil.showToast("订单信息未获取，无法支付");
		} else {
			PayInfo payInfo = getPayInfo();
			getPDM().setMessageAndShow("正在提交请求");
			Response.Listener<PayResult> listener = new Response.Listener<PayResult>() {

				@Override
				public void onResponse(PayResult response) {
					Log.e("response", response.toString());
					getPDM().dismiss();
					if (response.status) {
						// Set on any accepted submission so the application knows the order list
						// has changed.
						JHWApplication.getInstance().orderListChanged = true;
						// Kept for complePay if this payment needs an SMS code.
						transactionNo = response.transationNo;
						// Third-party payment takes priority; otherwise the server decides between
						// an SMS code step and finishing at once.
						if (response.needThirdPartPay) {
							startThirdPay(response);

						} else {
							if (response.needMsgVerify) {
								sendCode(true);
							} else {
								payFinish();
							}
						}

					} else {
						showDialog(response.msg);
					}
				}
			};
			// Both calls take the same payInfo, coupon map and listener and differ only in
			// endpoint.
			if (isRepay) {
				OrderRequestHelper.chargeAgain(payInfo, getCouponIdMap(), getRequestQueue(), listener, new ErrorToastListener(this, "支付失败"));
			} else {
				OrderRequestHelper.pay(payInfo, getCouponIdMap(), getRequestQueue(), listener, new ErrorToastListener(this, "支付失败"));
			}
		}
	}

	private void payFinish() {
		// Reached from the third-party success callback, from a direct success and from a
		// completed SMS code step.
		CommonUtil.showToast("支付成功");
		startOrderDetail();
		// The result is set before finishing so the calling screen sees RESULT_OK.
		setResult(Activity.RESULT_OK);
		finish();

	}

	/** 交易流水号，短信验证完成支付时使用 */
	private String transactionNo;

	// 验证码
	private void inputCode() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle("请输入收到的验证码");
		final EditText editText = new EditText(this);
		editText.setHint("请输入您收到的验证码");
		dialog.setView(editText);
		dialog.setPositiveButton("确定支付", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String code = editText.getText().toString();
				// An empty code marks the field with an error and sends no request.
				if (StringUtil.isEmptyString(code)) {
					editText.setError(StringUtil.getError("请输入验证码"));// EditText的setError方法会给出一个提示小箭头指向它
					editText.requestFocus();
				} else {
					getPDM().setMessageAndShow("正在完成支付");
					// Completes the pending payment using the transactionNo saved from the pay
					// response and the typed code.
					OrderRequestHelper.complePay(transactionNo, code, getRequestQueue(), new Response.Listener<CommonResult>() {
						@Override
						public void onResponse(CommonResult response) {
							getPDM().dismiss();
							if (response.status) {
								payFinish();
							} else {
								// A failed verification shows the server message, and payFinish is
								// not called.
								CommonUtil.showToast(response.msg);
							}
						}
					}, new ErrorToastListener(YuyuePayActivity.this, "完成支付失败"));
				}

			}
		});
		dialog.setNeutralButton("重发", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Resend requests a new code; on success sendCode opens a fresh input dialog.
				sendCode(false);

			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}

	private void sendCode(final boolean showInputDialog) {
		getPDM().setMessageAndShow("正在请求发送验证码");
		OrderRequestHelper.sendCode2Pay(getRequestQueue(), new Response.Listener<CommonResult>() {
			@Override
			public void onResponse(CommonResult response) {
				getPDM().dismiss();
				// The code input dialog opens only after the server confirms the code was sent.
				if (response.status) {
					inputCode();
				} else {
					showDialog(response.msg);
				}
			}
		}, new ErrorToastListener(this, "验证码发送失败"));
	}

	@Override
	protected String getStatisTag() {
		return "支付";
	}
}
