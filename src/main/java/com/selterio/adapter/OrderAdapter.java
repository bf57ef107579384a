/*
 * Binds each OrderInfo to a row of the orderlist layout, choosing which address block,
 * service-person block and action buttons to show from the order's Chinese status label,
 * orderStatusNameCN. getView reuses the ViewHolder kept in the row's tag and, at the end of every
 * bind, calls buttonClick so the click listeners match the label just drawn. Cancel and confirm
 * requests go through OrderRequestHelper on the shared Volley queue while MainActivity's progress
 * dialog is shown. Payment, rating and calling the service person open other activities.
 */
package com.selterio.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.selterio.common.CommonUtil;
import com.selterio.common.ErrorToastListener;
import com.selterio.data.StringUtil;
import com.selterio.jhw.MainActivity;
import com.selterio.net.OrderRequestHelper;
import com.selterio.order.PayAgainActivity;
import com.selterio.order.PingJiaActivity;
import com.selterio.order.YuyuePayActivity;
import com.selterio.pojo.CommonResult;
import com.selterio.pojo.OrderInfo;
import com.selterio.volleytest.RequestQueueSingleton;
import com.mineren.jhw.R;

import java.util.ArrayList;

/**
 * List adapter for order rows; a successful cancel or confirm updates the order's status fields in
 * place, then redraws.
 */
public class OrderAdapter extends BaseAdapter {
	/**
	 * Shared with the caller; the adapter reads and rewrites entries but never adds or removes
	 * any, so getCount follows whatever the caller puts in it.
	 */
	ArrayList<OrderInfo> orderList;
	/**
	 * Must be a MainActivity whenever a cancel or confirm runs, since both cast it to reach
	 * getPDM.
	 */
	Activity activity;

	public OrderAdapter(Activity activity, ArrayList<OrderInfo> orderList) {
		this.activity = activity;
		this.orderList = orderList;
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an entry's id changes when entries before it are
		// added or removed.
		return position;
	}

	/**
	 * Caches one row's views and holds that row's actions; as an inner class it reads orderList
	 * and activity from the enclosing adapter.
	 */
	class ViewHolder {
		TextView item, type;
		LinearLayout move;
		TextView startaddress;
		TextView endaddress;
		TextView time;
		LinearLayout nomove;
		TextView address;
		LinearLayout serviceMan;
		TextView manname;
		Button manphone;
		TextView money;
		Button btn_lanse_left, btn_huangse_right;

		public ViewHolder(View rootView) {
			this.item = (TextView) rootView.findViewById(R.id.item);
			this.type = (TextView) rootView.findViewById(R.id.type);
			this.move = (LinearLayout) rootView.findViewById(R.id.move);

			this.startaddress = (TextView) rootView
					.findViewById(R.id.startaddress);
			this.endaddress = (TextView) rootView.findViewById(R.id.endaddress);
			this.time = (TextView) rootView.findViewById(R.id.time);
			this.nomove = (LinearLayout) rootView.findViewById(R.id.nomove);
			this.address = (TextView) rootView.findViewById(R.id.address);
			this.serviceMan = (LinearLayout) rootView
					.findViewById(R.id.serviceMan);
			this.manname = (TextView) rootView.findViewById(R.id.manname);
			this.manphone = (Button) rootView.findViewById(R.id.manphone);
			this.money = (TextView) rootView.findViewById(R.id.money);
			this.btn_lanse_left = (Button) rootView
					.findViewById(R.id.btn_lanse_left);
			this.btn_huangse_right = (Button) rootView
					.findViewById(R.id.btn_huangse_right);
		}

		/**
		 * The confirming choice sits on the negative button; the positive button has no listener
		 * and only closes the dialog.
		 */
		private void showCancleDiaolog(final int position) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle("是否取消订单？");
			dialog.setNegativeButton("是", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					CancelOrder(position);
				}
			});
			dialog.setPositiveButton("否", null);
			dialog.show();
		}

		/**
		 * Shows the progress dialog, then asks the server to cancel the order at position. On
		 * status true the entry gets orderStatus TryCancel and label 订单取消, which getView draws
		 * with no buttons and no service person; on status false only a failure toast shows and
		 * the entry stays as it was. Network errors go to ErrorToastListener.
		 */
		public void CancelOrder(final int position) {
			((MainActivity) activity).getPDM().setMessageAndShow("正在取消订单");
			// Each call reuses the app's shared Volley queue.
			RequestQueue requestQueue = RequestQueueSingleton.getInstance(activity).getRequestQueue();
			OrderRequestHelper.cancelOrder(orderList.get(position).orderId,
					requestQueue, new Response.Listener<CommonResult>() {
						@Override
						public void onResponse(CommonResult response) {
							((MainActivity) activity).getPDM().dismiss();
							if (response.status) {
								CommonUtil.showToast("取消订单成功");
								orderList.get(position).orderStatus = "TryCancel";
								orderList.get(position).orderStatusNameCN = "订单取消";
								OrderAdapter.this.notifyDataSetChanged();
							} else {
								CommonUtil.showToast("取消订单失败");
							}
						}
					}, new ErrorToastListener(activity, "取消订单失败"));
		}

		/**
		 * Same flow as CancelOrder, but success sets orderStatus Complete and label 已完成, so the
		 * redrawn row shows the service person and the rating button.
		 */
		public void completedOrder(final int position) {
			((MainActivity) activity).getPDM().setMessageAndShow("正在确认服务");
			RequestQueue requestQueue = RequestQueueSingleton.getInstance(activity).getRequestQueue();
			OrderRequestHelper.completedOrder(orderList.get(position).orderId,
					requestQueue, new Response.Listener<CommonResult>() {
						@Override
						public void onResponse(CommonResult response) {
							((MainActivity) activity).getPDM().dismiss();
							if (response.status) {
								CommonUtil.showToast("服务确认成功");
								orderList.get(position).orderStatus = "Complete";
								orderList.get(position).orderStatusNameCN = "已完成";
								OrderAdapter.this.notifyDataSetChanged();
							} else {
								CommonUtil.showToast("服务确认失败");
							}
						}
					}, new ErrorToastListener(activity, "服务确认失败"));
		}

		public void yuyuePay(final int position) {
			Intent intent = new Intent(activity, YuyuePayActivity.class);
			intent.putExtra("orderId", orderList.get(position).orderId);
			intent.putExtra(YuyuePayActivity.EXTRA_IS_RECHARGE, false);
			activity.startActivity(intent);
		}

		/**
		 * Passes the recharge flag under the literal key isRecharge, set to true.
		 */
		public void payAagin(final int position) {
			Intent intent = new Intent(activity, PayAgainActivity.class);
			intent.putExtra("orderId", orderList.get(position).orderId);
			intent.putExtra("isRecharge", true);
			activity.startActivity(intent);
		}

		private void pingJia(final int position) {
			Intent intent = new Intent(activity, PingJiaActivity.class);
			// Passes the whole OrderInfo, so OrderInfo must be Serializable or Parcelable for this
			// putExtra overload to compile.
			intent.putExtra("order", orderList.get(position));
			activity.startActivity(intent);
		}

		/**
		 * Runs on every bind and replaces the listeners left from the row's previous position. The
		 * label is read once here, so a status change reaches the listeners only after the row is
		 * bound again.
		 */
		public void buttonClick(final int position) {
			final String type = orderList.get(position).orderStatusNameCN;

			btn_lanse_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// getView shows the left button only for 待支付, so that is the only label
					// handled.
					if (type.equals("待支付")) {
						showCancleDiaolog(position);
					}
				}
			});

			btn_huangse_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Follows the right button text set in getView: 评价 opens rating, 支付 opens
					// payment, and the labels drawn as 取消订单 ask to cancel. A rated 已完成 order has
					// the button disabled, so its click never gets here.
					if (type.equals("已完成")) {
						pingJia(position);
					} else if (type.equals("已接单")) {
						showCancleDiaolog(position);
					} else if (type.equals("已过期")) {
						// expired orders have no action
					} else if (type.equals("待支付")) {
						yuyuePay(position);
					} else if (type.equals("已支付")) {
						showCancleDiaolog(position);
					} else if (type.equals("已派单")) {
						showCancleDiaolog(position);
					} else if (type.equals("用户取消")) {
						showCancleDiaolog(position);
					}
				}
			});

			manphone.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A null phone does nothing; an empty string still starts the call intent with
					// a bare tel: URI.
					if (orderList.get(position).waiterPhone != null) {
						// ACTION_CALL dials without showing the dialer, which Android allows only
						// when the app holds the call-phone permission.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + orderList.get(position).waiterPhone));
						activity.startActivity(intent);
					}
				}
			});

		}
	}

	/**
	 * Because row views are recycled, every branch must reset the visibility and text it relies
	 * on. Any unlisted label keeps whatever the recycled row last showed.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflating with a null parent means the XML root's layout_ attributes are not applied.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(
					R.layout.orderlist, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// orderStatusNameCN must be non-null, since every branch below and buttonClick call equals
		// on it.
		final String type = orderList.get(position).orderStatusNameCN;
		vh.item.setText(orderList.get(position).content);
		final OrderInfo info = orderList.get(position);
		// Area 非空
		if (!StringUtil.isEmptyString(orderList.get(position).fromArea)) {
			// A non-empty fromArea marks a two-address order: the move block shows start and end,
			// and the single-address nomove block is hidden.
			vh.nomove.setVisibility(View.GONE);
			vh.move.setVisibility(View.VISIBLE);
			// A null area or street shows as the text "null" rather than throwing.
			vh.startaddress.setText(orderList.get(position).fromArea + orderList.get(position).fromStreet);
			// Area and street are joined with no separator, so area A and street B show as AB.
			vh.endaddress.setText(orderList.get(position).toArea + orderList.get(position).toStreet);

		} else {
			vh.nomove.setVisibility(View.VISIBLE);
			vh.move.setVisibility(View.GONE);
			// Single-address orders join city, area and street the same way.
			vh.address.setText(info.city + info.area + info.street);
		}
		vh.time.setText(info.serverTime);
		// intValue drops any fraction, so an amount of 12.9 shows as 12; a null amount throws
		// here.
		vh.money.setText(info.amount.intValue() + "");
		vh.type.setText(type);
		// Reset because the 已完成 branch disables the button for rated orders, and a recycled row
		// would otherwise stay disabled.
		vh.btn_huangse_right.setEnabled(true);
		if (type.equals("已完成")) {
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setVisibility(View.VISIBLE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.VISIBLE);
			vh.manname.setText(orderList.get(position).waiter);
			// A rated order shows 已评价 on a disabled button, so a second rating cannot start from
			// this row.
			if (info.hasComment) {
				vh.btn_huangse_right.setEnabled(false);
				vh.btn_huangse_right.setText("已评价");
			} else {
				vh.btn_huangse_right.setText("评价");
			}
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_bg_pay_cancel);
		} else if (type.equals("已接单")) {
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setVisibility(View.VISIBLE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("取消订单");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_cancel_selector);
		} else if (type.equals("已派单")) {
			vh.serviceMan.setVisibility(View.VISIBLE);
			vh.manname.setText(orderList.get(position).waiter);
			vh.btn_huangse_right.setVisibility(View.VISIBLE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("取消订单");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_cancel_selector);
		} else if (type.equals("已过期")) {
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
		} else if (type.equals("待支付")) {
			vh.btn_lanse_left.setVisibility(View.VISIBLE);
			vh.btn_lanse_left.setText("取消订单");
			vh.btn_lanse_left.setBackgroundResource(R.drawable.btn_cancel_selector);
			vh.btn_huangse_right.setVisibility(View.VISIBLE);
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("支付");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_bg_pay_cancel);
		} else if (type.equals("已支付")) {
			vh.btn_huangse_right.setVisibility(View.VISIBLE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("取消订单");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_cancel_selector);
		} else if (type.equals("派单待确认")) {
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("取消订单");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_cancel_selector);
		} else if (type.equals("已上门服务")) {
			vh.serviceMan.setVisibility(View.VISIBLE);
			vh.manname.setText(orderList.get(position).waiter);
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
		} else if (type.equals("确认完成")) {
			vh.serviceMan.setVisibility(View.VISIBLE);
			vh.manname.setText(orderList.get(position).waiter);
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("取消订单");
			vh.btn_huangse_right.setBackgroundResource(R.drawable.btn_cancel_selector);
			vh.btn_lanse_left.setVisibility(View.GONE);
		} else if (type.equals("用户取消")) {
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
		} else if (type.equals("申请取消")) {
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
			vh.btn_huangse_right.setText("确认服务");
		} else if (type.equals("订单取消")) {
			vh.btn_huangse_right.setVisibility(View.GONE);
			vh.btn_lanse_left.setVisibility(View.GONE);
			vh.serviceMan.setVisibility(View.GONE);
		}
		// Color and selected state follow the right button's final text: for 待支付 the text is 支付,
		// giving white text and selected false; for 已接单 it is 取消订单, giving black text and selected
		// true.
		if (StringUtil.isEqualsString("取消订单", vh.btn_huangse_right.getText()
				.toString())) {
			vh.btn_huangse_right.setTextColor(Color.BLACK);
			vh.btn_huangse_right.setSelected(true);
		} else {
			vh.btn_huangse_right.setTextColor(Color.WHITE);
			vh.btn_huangse_right.setSelected(false);
		}
		// Listeners are bound last, once the label for this position is final.
		vh.buttonClick(position);
		return convertView;
	}
}
